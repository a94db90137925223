package org.alrania.io;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.alrania.system.Disposable;

/**
 * Allows making changes to a file system and rolling back these changes as a
 * single operation.
 *
 */
public final class FileSystemRollback {
    private final Directory tempFolder;
    private final List<Modification> modifications = Lists.newArrayList();
    /**
     * Becomes false only when a copy for a deletion fails. After that every recording method
     * throws IllegalStateException, while rollback() and done() still work.
     */
    private boolean valid = true;

    /** Creates a rollback mechanism that stores its copies in tempFolder. */
    public FileSystemRollback(Directory tempFolder) {
        this.tempFolder = Preconditions.checkNotNull(tempFolder);
    }

    /**
     * Returns whether this instance is valid and methods may still be invoked.
     * 
     * @see #fileToBeDeleted(File)
     */
    public boolean isValid() {
        return valid;
    }

    private void checkValid() {
        Preconditions.checkState(valid, "This instance is invalid.");
    }

    /**
     * Adds a record to roll back the addition of file.
     * 
     * @see #rollback()
     */
    public void fileAdded(File file) {
        Preconditions.checkNotNull(file, "file");
        checkValid();

        modifications.add(new FileAdded(file));
    }

    /**
     * Adds a record to roll back the addition of folder.
     * 
     * @see #rollback()
     */
    public void folderAdded(Directory folder) {
        Preconditions.checkNotNull(folder, "folder");
        checkValid();

        modifications.add(new FolderAdded(folder));
    }

    /**
     * Adds to this record a file that should be rolled back, if it exists,
     * when {@link #rollback} is called. This method must be called <em>before
     * deleting</em> file.
     * 
     * @throws IOException
     *             could happen if file could not be copied to a temp folder.
     *             After this method throws, however, {@link #rollback()} will
     *             still roll back everything except file.
     */
    public void fileToBeDeleted(File file) throws IOException {
        Preconditions.checkNotNull(file, "file");
        checkValid();

        if (file.exists()) {
            try {
                // The copy is made in the constructor, so if copying fails nothing is recorded for
                // this file and earlier records stay intact for rollback.
                FileDeleted modification = new FileDeleted(file, tempFolder);
                modifications.add(modification);
            } catch (IOException e) {
                valid = false;
                throw e;
            }
        } else {
            // A missing file has nothing to restore, so only a no-op is recorded.
            modifications.add(new NoOp());
        }
    }

    /**
     * Adds to this record a folder that should be rolled back, if it exists,
     * when {@link #rollback} is called. This method must be called <em>before
     * deleting</em> folder.
     * 
     * @throws IOException
     *             could happen if folder could not be copied to a temp folder.
     *             After this method throws, however, {@link #rollback()} will
     *             still roll back everything except folder.
     */
    public void folderToBeDeleted(Directory folder) throws IOException {
        Preconditions.checkNotNull(folder, "folder");
        checkValid();

        if (folder.existsAsDirectory()) {
            try {
                FolderDeleted modification = new FolderDeleted(folder, tempFolder);
                modifications.add(modification);
            } catch (IOException e) {
                valid = false;
                throw e;
            }
        } else {
            modifications.add(new NoOp());
        }
    }

    /**
     * Rolls back all operations recorded with {@link #fileAdded(File)},
     * {@link #folderAdded(Directory)}, {@link #fileToBeDeleted(File)} and
     * {@link #folderToBeDeleted(Directory)}, in reverse order in which they
     * were added, then calls {@link #done()} to dispose of all resources being
     * held.
     */
    public void rollback() throws IOException {
        try {
            // Reverse order undoes later changes first, e.g. a file added inside an added folder
            // is removed before the folder. If one step throws, the remaining steps are skipped,
            // but the finally block still disposes every temporary copy.
            for (Modification modification : reverseOrder()) {
                modification.rollback();
            }
        } finally {
            done();
        }
    }

    private Iterable<Modification> reverseOrder() {
        // Lists.reverse returns a view, so the list is not copied.
        return Lists.reverse(modifications);
    }

    /**
     * Disposes of all resources being held, without rolling anything back.
     */
    public void done() {
        // The records are kept; only the temporary copies held by deletion records are discarded.
        for (Modification modification : reverseOrder()) {
            modification.dispose();
        }
    }

    // ------------------------------------------------------------------------
    // Modification
    // ------------------------------------------------------------------------

    private static abstract class Modification implements Disposable {
        /** Undoes the modification represented by this instance. */
        public abstract void rollback() throws IOException;

        /** Throws away any temporary files held by this instance. */
        @Override
        public void dispose() {
            // do nothing
        }
    }

    // A NoOp modification always succeeds.
    private static class NoOp extends Modification {
        private NoOp() {
        }

        @Override
        public void rollback() throws IOException {
            // do nothing
        }

        @Override
        public String toString() {
            return "no-op";
        }
    }

    private static class FileAdded extends Modification {
        private final File file;

        public FileAdded(File file) {
            this.file = file;
        }

        @Override
        public void rollback() throws IOException {
            // forceDelete also removes a directory with its contents, and throws if the file no
            // longer exists, which stops the rest of the rollback.
            FileUtils.forceDelete(file);
        }

        @Override
        public String toString() {
            return "Added file " + file;
        }
    }

    private static class FolderAdded extends Modification {
        private final Directory folder;

        public FolderAdded(Directory folder) {
            this.folder = folder;
        }

        @Override
        public void rollback() throws IOException {
            folder.delete();
        }

        @Override
        public String toString() {
            return "Added folder " + folder;
        }
    }

    private static class FileDeleted extends Modification {
        private final File original;
        private final File copy;

        public FileDeleted(File file, Directory tempFolder) throws IOException {
            this.original = file;

            // A random name keeps copies of same-named files from different folders apart in the
            // shared temp folder.
            copy = tempFolder.getFile(UUID.randomUUID().toString());
            try {
                Files.copy(file, copy);
            } catch (IOException e) {
                // Nothing records a copy that failed, so its part is removed here.
                copy.delete();
                throw e;
            }
        }

        @Override
        public void rollback() throws IOException {
            // Overwrites whatever is at the original path now.
            Files.copy(copy, original);
        }

        @Override
        public void dispose() {
            // The result of delete is ignored; a copy that cannot be deleted stays in the temp
            // folder.
            copy.delete();
        }

        @Override
        public String toString() {
            return "Deleted file " + original;
        }
    }

    private static class FolderDeleted extends Modification {
        private final Directory original;
        private final Directory copy;

        public FolderDeleted(Directory folder, Directory tempFolder) throws IOException {
            this.original = folder;

            // Random name for the same reason as in FileDeleted.
            copy = tempFolder.subDirectory(UUID.randomUUID().toString());
            try {
                folder.copyTo(copy);
            } catch (IOException e) {
                // Nothing records a copy that failed, so its part is removed here.
                copy.delete();
                throw e;
            }
        }

        @Override
        public void rollback() throws IOException {
            copy.copyTo(original);
        }

        @Override
        public void dispose() {
            copy.delete();
        }

        @Override
        public String toString() {
            return "Deleted folder " + original;
        }
    }
}
