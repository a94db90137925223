/*
 * Keeps file-like content in memory as a byte array guarded by the instance's monitor, where a
 * null array means deleted or unreadable. Reads hand out clones and writes store copies, so
 * callers never share the live array. Sinks buffer into a ByteArrayOutputStream and replace or
 * extend the content only when the stream is closed.
 */
package org.alrania.io;

import com.google.common.base.Preconditions;
import com.google.common.io.ByteSink;
import com.google.common.io.ByteSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import javax.annotation.Nullable;

final class FileLikeByteArray extends FileLike {
    /**
     * Replaced as a whole, never changed in place, by write, append and delete, so a clone taken
     * under the lock is a consistent snapshot.
     */
    private byte[] bytes;

    /** @param bytes copied; may be {@code null} */
    public FileLikeByteArray(@Nullable byte[] bytes) {
        this.bytes = (bytes == null) ? null : bytes.clone();
    }

    @Override
    public synchronized boolean canRead() {
        return bytes != null;
    }

    @Override
    public synchronized boolean isEmpty() {
        return (bytes == null) ? true : bytes.length == 0;
    }

    @Override
    public synchronized void delete() {
        bytes = null;
    }

    @Override
    public ByteSource asByteSource() {
        return new ByteSource() {
            public InputStream openStream() throws IOException {
                // The check and the clone share one lock, so a concurrent delete cannot null the
                // array between them; a null array makes the open fail with IOException.
                synchronized (FileLikeByteArray.this) {
                    if (canRead())
                        return new ByteArrayInputStream(bytes.clone());
                }
                throw new IOException("Cannot read this FileLike.");
            }
        };
    }

    @Override
    public ByteSink asByteSink() {
        return new ByteSink() {
            public OutputStream openStream() throws IOException {
                return new ByteArrayOutputStream() {
                    @Override
                    public void close() throws IOException {
                        // Qualified so the outer write runs; an unqualified write would resolve to
                        // the stream's own inherited write and just buffer the bytes again.
                        // Nothing is stored until close, so a stream that is never closed leaves
                        // the content unchanged.
                        FileLikeByteArray.this.write(toByteArray());
                    }
                };
            }
        };
    }

    @Override
    public ByteSink asAppendingByteSink() {
        return new ByteSink() {
            public OutputStream openStream() throws IOException {
                return new ByteArrayOutputStream() {
                    @Override
                    public void close() throws IOException {
                        append(toByteArray());
                    }
                };
            }
        };
    }

    @Override
    public byte[] read() throws IOException {
        synchronized (FileLikeByteArray.this) {
            if (canRead())
                return bytes.clone();
        }
        throw new IOException("Cannot read this FileLike.");
    }

    @Override
    public String readToString(Charset charset) throws IOException {
        synchronized (FileLikeByteArray.this) {
            if (canRead())
                return new String(bytes, charset);
        }
        throw new IOException("Cannot read this FileLike.");
    }

    @Override
    public void write(byte[] bytes) throws IOException {
        byte[] copy = Preconditions.checkNotNull(bytes, "bytes").clone();
        synchronized (FileLikeByteArray.this) {
            this.bytes = copy;
        }
    }

    @Override
    public void append(byte[] toAppend) {
        Preconditions.checkNotNull(toAppend, "toAppend");

        if (toAppend.length == 0)
            return;

        synchronized (FileLikeByteArray.this) {
            // A deleted or null-backed instance is appended to as if empty
            byte[] current = (bytes == null) ? new byte[0] : bytes;
            // Example: 3 existing bytes plus 2 appended give a 5-byte array with the new bytes at
            // indices 3 and 4.
            byte[] newBytes = new byte[current.length + toAppend.length];
            System.arraycopy(current, 0, newBytes, 0, current.length);
            System.arraycopy(toAppend, 0, newBytes, current.length, toAppend.length);
            bytes = newBytes;
        }
    }
}
