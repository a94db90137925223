/*
 * Supplies a ByteSink whose streams discard every byte written, with each openStream call
 * returning a fresh stream; the sink and the stream both report "/dev/null" from toString.
 */
package org.alrania.io;

import com.google.common.io.ByteSink;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Utility methods for working with {@link ByteSink}s.
 */
public final class ByteSinks {

  public static ByteSink devNull() {
    return new ByteSink() {

      @Override
      public OutputStream openStream() throws IOException {
        return new DevNullOutputStream();
      }

      @Override
      public String toString() {
        return "/dev/null";
      }
    };
  }

  private static class DevNullOutputStream extends OutputStream {

    /**
     * Only the single-byte write is overridden, so OutputStream's inherited array writes loop
     * through it and discard their bytes too.
     */
    @Override
    public void write(int b) throws IOException {
      // Do nothing.
    }

    @Override
    public String toString() {
      return "/dev/null";
    }
  }

  private ByteSinks() {
  }
}
