// Stand-in for the IntelliJ Platform (not the real one): a write command runs at once.
package com.intellij.openapi.command;

import com.intellij.openapi.project.Project;

public class WriteCommandAction {
    public static void runWriteCommandAction(Project project, Runnable runnable) {
        runnable.run();
    }
}
