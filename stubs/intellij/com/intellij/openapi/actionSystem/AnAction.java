// Stand-in for the IntelliJ Platform (not the real one): an action the user runs.
package com.intellij.openapi.actionSystem;

public abstract class AnAction {
    public abstract void actionPerformed(AnActionEvent event);
}
