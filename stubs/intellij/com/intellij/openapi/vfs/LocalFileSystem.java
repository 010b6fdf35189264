// Stand-in for the IntelliJ Platform (not the real one): finds files on disk, which is always
// up to date.
package com.intellij.openapi.vfs;

import java.io.File;

public class LocalFileSystem {
    private static final LocalFileSystem instance = new LocalFileSystem();

    public static LocalFileSystem getInstance() {
        return instance;
    }

    public VirtualFile findFileByIoFile(File file) {
        return file.exists() ? new VirtualFile(file) : null;
    }

    public VirtualFile refreshAndFindFileByIoFile(File file) {
        return findFileByIoFile(file);
    }

    public VirtualFile findFileByPath(String path) {
        return findFileByIoFile(new File(path));
    }

    public VirtualFile refreshAndFindFileByPath(String path) {
        return findFileByPath(path);
    }
}
