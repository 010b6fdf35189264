// Stand-in for the IntelliJ Platform (not the real one): a component whose state the IDE keeps.
package com.intellij.openapi.components;

public interface PersistentStateComponent<T> {
    T getState();

    void loadState(T state);
}
