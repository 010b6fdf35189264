// Stand-in for the IntelliJ Platform (not the real one): walks the project folder.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.stream.Stream;

public class ProjectFileIndex {
    private final File root;

    ProjectFileIndex(File root) {
        this.root = root;
    }

    public boolean iterateContent(ContentIterator iterator) {
        // Visits every file and folder, the root included, with no exclusions, unlike the IDE's
        // index, which skips excluded and ignored files.
        try (Stream<Path> paths = Files.walk(root.toPath())) {
            for (Iterator<Path> it = paths.iterator(); it.hasNext(); ) {
                if (!iterator.processFile(new VirtualFile(it.next().toFile()))) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
