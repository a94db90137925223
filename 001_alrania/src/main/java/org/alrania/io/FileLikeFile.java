/*
 * Adapts a real File to FileLike by passing existence, size, deletion and byte streams to the File
 * and Guava's Files helpers; no content is held in memory.
 */
package org.alrania.io;

import com.google.common.base.Preconditions;
import com.google.common.io.ByteSink;
import com.google.common.io.ByteSource;
import com.google.common.io.FileWriteMode;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

final class FileLikeFile extends FileLike {
    private final File file;

    public FileLikeFile(File file) {
        this.file = Preconditions.checkNotNull(file, "file");
        // Directories are rejected up front because the byte and char operations cannot work on
        // them; a path that does not exist yet is accepted.
        Preconditions.checkArgument(!file.isDirectory(), file.getAbsolutePath() + " is a directory");
    }

    @Override
    public boolean canRead() {
        return file.canRead();
    }

    @Override
    public boolean isEmpty() {
        return file.length() == 0;
    }

    @Override
    public void delete() throws IOException {
        // File.delete reports failure only by returning false, so that result is turned into an
        // IOException here.
        if (!file.delete())
            throw new IOException("The file " + file.getAbsolutePath() + " could not be deleted.");
    }

    @Override
    public ByteSource asByteSource() {
        return Files.asByteSource(file);
    }

    @Override
    public ByteSink asByteSink() {
        return Files.asByteSink(file);
    }

    @Override
    public ByteSink asAppendingByteSink() {
        return Files.asByteSink(file, FileWriteMode.APPEND);
    }

    @Override
    public String readToString(Charset charset) throws IOException {
        return Files.toString(file, charset);
    }

    @Override
    public String toString() {
        return file.toString();
    }
}
