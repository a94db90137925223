package org.alrania.io;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.io.Files;

import java.io.File;
import java.io.FileFilter;
import java.util.Collection;

/**
 * Filters for directories and files.
 *
 */
public enum FileFilters implements FileFilter {

    /** Filters out all non-files. */
    FILES {
        // Paths that do not exist, and directories, are rejected.
        public boolean accept(File file) {
            return file.isFile();
        }
    },

    /** Filters out all non-directories. */
    DIRECTORIES {
        public boolean accept(File file) {
            return file.isDirectory();
        }
    },

    /** Filters out all files without an {@code .xml} extension. */
    XML {
        // Checks the name only, so a directory named "a.xml" also passes; combine with FILES via
        // and() to require a regular file. Matching ignores case, so "A.XML" is accepted, and a
        // name without a dot has an empty extension and is rejected.
        public boolean accept(File file) {
            String extension = Files.getFileExtension(file.getName());
            return extension.equalsIgnoreCase("xml");
        }
    },
    ;

    /**
     * Returns a filter that accepts all files that match any of the supplied
     * filters.
     */
    public static FileFilter or(Collection<? extends FileFilter> parts) {
        return new OrFilter(parts);
    }

    /**
     * Parts are tried in list order and the first match ends the loop, so cheap filters belong
     * first.
     */
    private static final class OrFilter implements FileFilter {
        private final ImmutableList<FileFilter> parts;

        public OrFilter(Collection<? extends FileFilter> parts) {
            Preconditions.checkNotNull(parts, "parts");
            Preconditions.checkArgument(!parts.isEmpty(), "parts cannot be empty");
            // Copied, so later changes to the caller's collection do not affect this filter; a
            // null element fails here.
            this.parts = ImmutableList.copyOf(parts);
        }

        @Override
        public boolean accept(File file) {
            for (FileFilter part : parts) {
                if (part.accept(file))
                    return true;
            }
            return false;
        }

        @Override
        public String toString() {
            return "Any of " + parts;
        }
    }

    /**
     * Returns a filter that accepts all files that match all of the supplied
     * filters.
     */
    public static FileFilter and(Collection<? extends FileFilter> parts) {
        return new AndFilter(parts);
    }

    /**
     * Returns a filter that accepts all files that match all of the supplied
     * filters.
     */
    public static FileFilter and(FileFilter... parts) {
        // A zero-length array reaches AndFilter and is rejected there as empty.
        return new AndFilter(ImmutableList.copyOf(parts));
    }

    private static final class AndFilter implements FileFilter {
        private final ImmutableList<FileFilter> parts;

        public AndFilter(Collection<? extends FileFilter> parts) {
            Preconditions.checkNotNull(parts, "parts");
            Preconditions.checkArgument(!parts.isEmpty(), "parts cannot be empty");
            this.parts = ImmutableList.copyOf(parts);
        }

        @Override
        public boolean accept(File file) {
            // Stops at the first part that rejects the file.
            for (FileFilter part : parts) {
                if (!part.accept(file))
                    return false;
            }
            return true;
        }

        @Override
        public String toString() {
            return "All of " + parts;
        }
    }
}
