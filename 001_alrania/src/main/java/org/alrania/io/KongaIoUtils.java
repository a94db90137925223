package org.alrania.io;

import java.io.Closeable;

import org.apache.commons.io.IOUtils;

public final class KongaIoUtils {

  /**
   * Closes the given stream, ignoring a null argument and any IOException.
   */
  public static void close(Closeable closeable) {
    IOUtils.closeQuietly(closeable);
  }

  private KongaIoUtils() {
  }
}
