// Stand-in for the IntelliJ Platform (not the real one): the project folder is the one content root.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class ProjectRootManager {
    private final Project project;

    public ProjectRootManager(Project project) {
        this.project = project;
    }

    public static ProjectRootManager getInstance(Project project) {
        return project.getService(ProjectRootManager.class);
    }

    public ProjectFileIndex getFileIndex() {
        return new ProjectFileIndex(project.getBaseDir());
    }

    public VirtualFile[] getContentRoots() {
        return new VirtualFile[] {new VirtualFile(project.getBaseDir())};
    }
}
