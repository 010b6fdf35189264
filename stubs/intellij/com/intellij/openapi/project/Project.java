// Stand-in for the IntelliJ Platform (not the real one): a project is one content-root folder.
package com.intellij.openapi.project;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Project {
    private final File baseDir;
    private final Map<Class<?>, Object> services = new HashMap<>();

    public Project(File baseDir) {
        this.baseDir = baseDir.toPath().toAbsolutePath().normalize().toFile();
    }

    public File getBaseDir() {
        return baseDir;
    }

    /**
     * Makes each service once, with its (Project) constructor.
     */
    public synchronized <T> T getService(Class<T> serviceClass) {
        Object service = services.get(serviceClass);
        if (service == null) {
            try {
                service = serviceClass.getConstructor(Project.class).newInstance(this);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
            services.put(serviceClass, service);
        }
        return serviceClass.cast(service);
    }
}
