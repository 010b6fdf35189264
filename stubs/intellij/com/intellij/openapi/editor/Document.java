// Stand-in for the IntelliJ Platform (not the real one): a file's text, read from disk, with each
// change written back as the IDE saves documents by itself.
package com.intellij.openapi.editor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class Document {
    private final File file;
    private String text;

    public Document(File file) {
        this.file = file;
        try {
            this.text = Files.readString(file.toPath());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        try {
            Files.writeString(file.toPath(), text);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void insertString(int offset, String string) {
        setText(text.substring(0, offset) + string + text.substring(offset));
    }

    public int getLineStartOffset(int line) {
        int offset = 0;
        for (int i = 0; i < line; i++) {
            offset = text.indexOf('\n', offset) + 1;
            if (offset == 0) {
                throw new IndexOutOfBoundsException("Wrong line: " + line);
            }
        }
        return offset;
    }
}
