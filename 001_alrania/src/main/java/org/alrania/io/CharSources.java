package org.alrania.io;

import com.google.common.base.Preconditions;
import com.google.common.io.CharSource;
import com.google.common.io.InputSupplier;

import java.io.IOException;
import java.io.Reader;
import java.net.URLConnection;
import java.nio.charset.Charset;

/**
 * Utility methods for working with {@link CharSource}s.
 * 
 * @see ByteSources
 */
public final class CharSources {

  /**
   * Creates a {@code CharSource} for a web URL connection.
   * 
   * @param connection the connection
   * 
   * @return the created {@code CharSource} instance
   */
  public static CharSource of(URLConnection connection, Charset charset) {
    Preconditions.checkNotNull(connection, "connection");
    Preconditions.checkNotNull(charset, "charset");
    // Bytes are decoded with charset, and all reads share the single connection object.
    return ByteSources.of(connection).asCharSource(charset);
  }

  /**
   * Adapts to Guava's older InputSupplier; each getInput opens a new reader that the caller must
   * close.
   */
  public static InputSupplier<Reader> asReaderSupplier(final CharSource charSource) {
    return new InputSupplier<Reader>() {
      @Override
      public Reader getInput() throws IOException {
        return charSource.openStream();
      }
    };
  }

  private CharSources() {
  }
}
