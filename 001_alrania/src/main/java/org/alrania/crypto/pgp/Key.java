package org.alrania.crypto.pgp;

import com.google.common.io.Closer;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * A PGP key or key ring, armored or binary. {@link #close()} closes every stream that
 * {@link #getKeyData()} opened.
 */
public abstract class Key implements Closeable {

    private final Closer closer = Closer.create();

    /** Opens the key's data; each call starts at its beginning. */
    public final InputStream getKeyData() throws IOException {
        return closer.register(openKeyData());
    }

    protected abstract InputStream openKeyData() throws IOException;

    @Override
    public void close() throws IOException {
        closer.close();
    }
}
