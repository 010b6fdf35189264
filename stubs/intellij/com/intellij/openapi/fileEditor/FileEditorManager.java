// Stand-in for the IntelliJ Platform (not the real one): one editor per opened file, the last
// opened one selected.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.HashMap;
import java.util.Map;

public class FileEditorManager {
    private final Map<String, Editor> editors = new HashMap<>();
    private Editor selectedEditor;

    public FileEditorManager(Project project) {
    }

    public static FileEditorManager getInstance(Project project) {
        return project.getService(FileEditorManager.class);
    }

    public void openFile(VirtualFile file, boolean focusEditor) {
        selectedEditor = editors.computeIfAbsent(file.getPath(),
                path -> new Editor(FileDocumentManager.getInstance().getDocument(file)));
    }

    public Editor getSelectedTextEditor() {
        return selectedEditor;
    }
}
