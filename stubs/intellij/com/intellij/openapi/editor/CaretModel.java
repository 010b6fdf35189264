// Stand-in for the IntelliJ Platform (not the real one): an editor's one caret.
package com.intellij.openapi.editor;

public class CaretModel {
    private final Caret caret;

    CaretModel(Document document) {
        this.caret = new Caret(document);
    }

    public Caret getPrimaryCaret() {
        return caret;
    }

    public void moveToOffset(int offset) {
        caret.offset = offset;
    }
}
