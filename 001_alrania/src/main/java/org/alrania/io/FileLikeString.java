/*
 * Keeps file-like content in memory as a String guarded by the instance's monitor, with null
 * standing for deleted or unreadable. Byte-level access encodes and decodes through the charset
 * fixed at construction, while the char-level overrides read and store the string directly, so
 * their charset parameters are not used. Sinks buffer output and commit it through writeValue or
 * appendValue only on close.
 */
package org.alrania.io;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.io.ByteSink;
import com.google.common.io.ByteSource;
import com.google.common.io.CharSink;
import com.google.common.io.CharSource;
import com.google.common.io.CharStreams;
import com.google.common.io.LineProcessor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import javax.annotation.Nullable;

final class FileLikeString extends FileLike {
    /**
     * Null when constructed with null and after delete; canRead, isEmpty and the readers test it
     * under the same lock.
     */
    private String value;
    public final Charset charset;

    public FileLikeString(@Nullable String value, Charset charset) {
        this.value = value;
        this.charset = Preconditions.checkNotNull(charset, "charset");
    }

    @Override
    public synchronized boolean canRead() {
        return value != null;
    }

    @Override
    public synchronized boolean isEmpty() {
        // True both for a deleted value and for an empty string, so isEmpty alone cannot tell the
        // two apart; canRead can.
        return Strings.isNullOrEmpty(value);
    }

    @Override
    public synchronized void delete() {
        value = null;
    }

    @Override
    public ByteSource asByteSource() {
        return new ByteSource() {
            public InputStream openStream() throws IOException {
                synchronized (FileLikeString.this) {
                    // The check and the encoding share one lock, so a concurrent delete cannot
                    // null the value in between; each open encodes a fresh byte array.
                    if (canRead())
                        return new ByteArrayInputStream(value.getBytes(charset));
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
                        byte[] bytes = toByteArray();
                        // Bytes written through this sink are decoded with the instance charset;
                        // the String constructor replaces malformed input rather than rejecting
                        // it.
                        writeValue(new String(bytes, charset));
                    }
                };
            }
        };
    }

    private void writeValue(String string) {
        // The assert only fires when assertions are enabled; callers pass either a checkNotNull
        // result or a buffer's contents, neither of which is null.
        assert string != null;
        synchronized (FileLikeString.this) {
            this.value = string;
        }
    }

    @Override
    public ByteSink asAppendingByteSink() {
        return new ByteSink() {
            public OutputStream openStream() throws IOException {
                return new ByteArrayOutputStream() {
                    @Override
                    public void close() throws IOException {
                        byte[] bytes = toByteArray();
                        appendValue(new String(bytes, charset));
                    }
                };
            }
        };
    }

    private void appendValue(String string) {
        assert string != null;
        synchronized (FileLikeString.this) {
            // A deleted value is treated as empty, so appending "x" after delete leaves "x" rather
            // than "nullx".
            value = Strings.nullToEmpty(value) + string;
        }
    }

    @Override
    public String readToString(Charset charset) throws IOException {
        synchronized (FileLikeString.this) {
            if (canRead())
                return value;
        }
        throw new IOException("Cannot read this FileLike.");
    }

    @Override
    public CharSource asCharSource(Charset charset) {
        return new CharSource() {
            public Reader openStream() throws IOException {
                synchronized (FileLikeString.this) {
                    if (canRead())
                        return new StringReader(value);
                }
                throw new IOException("Cannot read this FileLike.");
            }
        };
    }

    @Override
    public CharSink asCharSink(Charset charset) {
        return new CharSink() {
            public Writer openStream() throws IOException {
                return new StringWriter() {
                    @Override
                    public void close() throws IOException {
                        // Characters are stored as written, with no round trip through any
                        // charset.
                        writeValue(getBuffer().toString());
                    }
                };
            }
        };
    }

    @Override
    public CharSink asAppendingCharSink(Charset charset) {
        return new CharSink() {
            public Writer openStream() throws IOException {
                return new StringWriter() {
                    @Override
                    public void close() throws IOException {
                        appendValue(getBuffer().toString());
                    }
                };
            }
        };
    }

    @Override
    public void write(String text, Charset charset) throws IOException {
        writeValue(Preconditions.checkNotNull(text, "text"));
    }

    @Override
    public void append(String text, Charset charset) throws IOException {
        appendValue(Preconditions.checkNotNull(text, "text"));
    }

    @Override
    public ImmutableList<String> readLines(Charset charset) throws IOException {
        String text = null;
        // The value is captured under the lock and split outside it, so the split does not hold
        // the monitor and a later delete does not affect lines already captured.
        synchronized (this) {
            if (canRead())
                text = this.value;
        }
        if (text != null)
            return ImmutableList.copyOf(CharStreams.readLines(new StringReader(text)));
        throw new IOException("Cannot read this FileLike.");
    }

    @Override
    public <T> T readLines(Charset charset, LineProcessor<T> callback) throws IOException {
        String text = null;
        synchronized (this) {
            if (canRead())
                text = this.value;
        }
        if (text != null)
            return CharStreams.readLines(CharStreams.newReaderSupplier(text), callback);
        throw new IOException("Cannot read this FileLike.");
    }
}
