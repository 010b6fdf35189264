// Stand-in for the IntelliJ Platform (not the real one): a file is a java.io.File.
package com.intellij.openapi.vfs;

import com.intellij.openapi.util.io.FileUtil;

import java.io.File;

public class VirtualFile {
    private final File file;

    public VirtualFile(File file) {
        this.file = file;
    }

    public String getPath() {
        return FileUtil.toSystemIndependentName(file.getPath());
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public long getLength() {
        return file.length();
    }
}
