// Stand-in for the IntelliJ Platform (not the real one): one document per file.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FileDocumentManager {
    private final Map<String, Document> documents = new HashMap<>();

    public static FileDocumentManager getInstance() {
        return ApplicationManager.getApplication().getComponent(FileDocumentManager.class);
    }

    public synchronized Document getDocument(VirtualFile file) {
        // A folder or unreadable file throws here, where the IDE's getDocument gives null for
        // files it cannot show as text.
        return documents.computeIfAbsent(file.getPath(), path -> new Document(new File(path)));
    }

    public synchronized VirtualFile getFile(Document document) {
        for (Map.Entry<String, Document> entry : documents.entrySet()) {
            if (entry.getValue() == document) {
                return new VirtualFile(new File(entry.getKey()));
            }
        }
        return null;
    }
}
