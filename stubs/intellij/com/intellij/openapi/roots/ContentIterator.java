// Stand-in for the IntelliJ Platform (not the real one): visits a file; false stops the walk.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;

public interface ContentIterator {
    boolean processFile(VirtualFile file);
}
