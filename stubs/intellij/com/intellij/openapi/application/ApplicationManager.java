// Stand-in for the IntelliJ Platform (not the real one): holds the one application.
package com.intellij.openapi.application;

public class ApplicationManager {
    private static final Application application = new Application();

    public static Application getApplication() {
        return application;
    }
}
