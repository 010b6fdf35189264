// Stand-in for the IntelliJ Platform (not the real one): application components, the event thread
// and read actions.
package com.intellij.openapi.application;

import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

public class Application {
    private final Map<Class<?>, Object> components = new HashMap<>();

    /**
     * Makes each component once, with its no-argument constructor.
     */
    public synchronized <T> T getComponent(Class<T> componentClass) {
        Object component = components.get(componentClass);
        if (component == null) {
            try {
                component = componentClass.getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
            components.put(componentClass, component);
        }
        return componentClass.cast(component);
    }

    public void invokeLater(Runnable runnable) {
        SwingUtilities.invokeLater(runnable);
    }

    public void runReadAction(Runnable action) {
        action.run();
    }
}
