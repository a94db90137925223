/*
 * Hands each entry of a Directory that the filter accepts to the worker, either for that one
 * directory or for the whole tree below it; FileFilters.FILES is the default filter.
 */
package org.alrania.io;

import java.io.File;
import java.io.FileFilter;

import org.alrania.system.callback.Consumer;

/**
 * Discovers matching files under a directory, optionally recursively,
 * and passes each of them to a worker.
 */
public final class MatchingFilesProcessor {

    private final FileFilter filter;
    private final Consumer<File> worker;

    public MatchingFilesProcessor(Consumer<File> worker) {
        this(FileFilters.FILES, worker);
    }

    public MatchingFilesProcessor(FileFilter filter, Consumer<File> worker) {
        this.filter = filter;
        this.worker = worker;
    }

    public void process(Directory dir) {
        for (File f : dir.listContents(filter)) {
            worker.handle(f);
        }
    }

    public void processRecursively(Directory dir) {
        // Each directory's own matches reach the worker before any of its subdirectories are
        // visited, so entries arrive in pre-order.
        process(dir);
        for (Directory subdir : dir.listDirectories()){
            if (!Directory.isLinkToAncestor(subdir.asJavaFile())) {
                processRecursively(subdir);
            }
        }
    }
}
