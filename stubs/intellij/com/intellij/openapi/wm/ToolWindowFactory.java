// Stand-in for the IntelliJ Platform (not the real one): fills a tool window when it opens.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

public interface ToolWindowFactory {
    void createToolWindowContent(Project project, ToolWindow toolWindow);
}
