package org.alrania.io;

import com.google.common.collect.ImmutableList;
import com.google.common.io.ByteSink;
import com.google.common.io.ByteSource;
import com.google.common.io.CharSink;
import com.google.common.io.CharSource;
import com.google.common.io.CharStreams;
import com.google.common.io.InputSupplier;
import com.google.common.io.LineProcessor;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.Charset;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Common interface for {@link File}-like classes, such as {@link File} itself
 * or one of the {@link File}-free implementations.
 *
 */
@ParametersAreNonnullByDefault
public abstract class FileLike {

    /** Returns a {@link FileLike} that represents the given file. */
    public static FileLike of(File file) {
        return new FileLikeFile(file);
    }

    /** Returns a {@link FileLike} that represents the given string. */
    public static FileLike of(@Nullable String string) {
        // Uses the platform default charset, so the bytes seen through asByteSource can differ
        // between machines for non-ASCII text.
        return of(string, Charset.defaultCharset());
    }

    /** Returns a {@link FileLike} that represents the given string. */
    public static FileLike of(@Nullable String string, Charset charset) {
        return new FileLikeString(string, charset);
    }

    /** Returns a {@link FileLike} that represents the given byte array. */
    public static FileLike of(@Nullable byte[] bytes) {
        return new FileLikeByteArray(bytes);
    }

    /**
     * Returns whether the underlying resource exists and can be read.
     *
     * @see File#canRead
     */
    public abstract boolean canRead();

    /**
     * Returns whether the underlying resource is empty.
     *
     * @see File#length()
     */
    public abstract boolean isEmpty();

    /**
     * Deletes the underlying resource.
     *
     * @see File#delete()
     */
    public abstract void delete() throws IOException;

    // ------------------------------------------------------------------------
    // ByteSource, ByteSink
    // ------------------------------------------------------------------------

    public abstract ByteSource asByteSource();

    public abstract ByteSink asByteSink();

    /**
     * Writes through this sink add to the end of the existing content instead of replacing it.
     */
    public abstract ByteSink asAppendingByteSink();

    // ------------------------------------------------------------------------
    // CharSource, CharSink
    // ------------------------------------------------------------------------

    public CharSource asCharSource(Charset charset) {
        // Character views are built on the byte views, so a subclass that implements only
        // asByteSource and the byte sinks still gets character views and line reading.
        return asByteSource().asCharSource(charset);
    }

    public CharSink asCharSink(Charset charset) {
        return asByteSink().asCharSink(charset);
    }

    public CharSink asAppendingCharSink(Charset charset) {
        return asAppendingByteSink().asCharSink(charset);
    }

    // ------------------------------------------------------------------------
    // byte array related methods
    // ------------------------------------------------------------------------

    public byte[] read() throws IOException {
        return asByteSource().read();
    }

    public String readToString(Charset charset) throws IOException {
        // Reads the whole resource into memory before decoding.
        return new String(read(), charset);
    }

    public void write(byte[] bytes) throws IOException {
        asByteSink().write(bytes);
    }

    public void append(byte[] toAppend) throws IOException {
        asAppendingByteSink().write(toAppend);
    }

    public void write(String text, Charset charset) throws IOException {
        // Encoded with charset before writing; reading back with a different charset may not
        // return the same text.
        write(text.getBytes(charset));
    }

    public void append(String text, Charset charset) throws IOException {
        append(text.getBytes(charset));
    }

    // ------------------------------------------------------------------------
    // lines
    // ------------------------------------------------------------------------

    public ImmutableList<String> readLines(Charset charset) throws IOException {
        CharSource source = asCharSource(charset);
        return source.readLines();
    }

    public <T> T readLines(final Charset charset, final LineProcessor<T> callback) throws IOException {
        // Opens a fresh reader each time it is asked, so the callback always starts at the
        // beginning of the current content; CharStreams.readLines closes the reader when done.
        InputSupplier<Reader> readerSupplier = new InputSupplier<Reader>() {
            public Reader getInput() throws IOException {
                return asCharSource(charset).openStream();
            }
        };
        return CharStreams.readLines(readerSupplier, callback);
    }
}
