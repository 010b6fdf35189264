// Stand-in for the IntelliJ Platform (not the real one): a caret is an offset in a document.
package com.intellij.openapi.editor;

public class Caret {
    private final Document document;
    int offset;

    Caret(Document document) {
        this.document = document;
    }

    public LogicalPosition getLogicalPosition() {
        String before = document.getText().substring(0, Math.min(offset, document.getText().length()));
        int lineStart = before.lastIndexOf('\n') + 1;
        return new LogicalPosition((int) before.chars().filter(c -> c == '\n').count(), before.length() - lineStart);
    }
}
