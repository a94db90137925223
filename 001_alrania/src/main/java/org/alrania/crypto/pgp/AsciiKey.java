/*
 * Serves a PGP key from armored text kept in memory, through the stream hook that Key registers
 * and later closes.
 */
package org.alrania.crypto.pgp;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * A key given as its armored text.
 */
public final class AsciiKey extends Key {

    private final String keyText;

    public AsciiKey(String keyText) {
        this.keyText = Preconditions.checkNotNull(keyText, "keyText");
    }

    @Override
    protected InputStream openKeyData() {
        // Each call wraps the same bytes in a new stream, so every read of the key starts at its
        // first byte.
        return new ByteArrayInputStream(keyText.getBytes(Charsets.US_ASCII));
    }
}
