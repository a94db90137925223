package org.alrania.crypto.pgp;

import com.google.common.base.Preconditions;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A key read from a key file, armored or binary.
 */
public final class FileBasedKey extends Key {

    private final File file;

    public FileBasedKey(File file) {
        this.file = Preconditions.checkNotNull(file, "file");
    }

    @Override
    protected InputStream openKeyData() throws IOException {
        return new FileInputStream(file);
    }
}
