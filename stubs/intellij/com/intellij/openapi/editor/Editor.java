// Stand-in for the IntelliJ Platform (not the real one): a text editor on one document.
package com.intellij.openapi.editor;

public class Editor {
    private final Document document;
    private final CaretModel caretModel;

    public Editor(Document document) {
        this.document = document;
        this.caretModel = new CaretModel(document);
    }

    public Document getDocument() {
        return document;
    }

    public CaretModel getCaretModel() {
        return caretModel;
    }
}
