package org.alrania.io;

import com.google.common.base.Preconditions;
import com.google.common.io.ByteSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.alrania.system.ArgCheck;

/**
 * Utility methods for working with {@link ByteSource}s.
 */
public final class ByteSources {

  /**
   * Creates a {@code ByteSource} for a web URL connection.
   * 
   * @param connection the connection
   *          
   * @return the created {@code ByteSource} instance
   */
  public static ByteSource of(final URLConnection connection) {
    // Every stream comes from this one connection object; no new connection is opened per
    // openStream call.
    Preconditions.checkNotNull(connection);
    return new ByteSource() {
      @Override
      public InputStream openStream() throws IOException {
        return connection.getInputStream();
      }
    };
  }

  /**
   * Creates a {@code ByteSource} for a URL.
   * 
   * @param url the URL
   *          
   * @return the created {@code ByteSource} instance
   */
  public static ByteSource of(URL url) {
    // Timeout 0 means no timeout is set on the connection.
    return new UrlByteSource(url, 0);
  }

  /**
   * Creates a {@code ByteSource} for a URL with the given connect
   * timeout in milliseconds.
   * 
   * @param url the URL
   * @param connectTimeoutInMillis the connect timeout in milliseconds
   * 
   * @return the created {@code ByteSource} instance
   */
  public static ByteSource of(URL url, int connectTimeoutInMillis) {
    // Non-positive values are rejected here, since UrlByteSource treats them as no timeout.
    ArgCheck.checkPositive(connectTimeoutInMillis, "timeoutInMillis");
    return new UrlByteSource(url, connectTimeoutInMillis);
  }

  private static class UrlByteSource extends ByteSource {

    private final URL url;
    private final int timeoutInMillis;

    public UrlByteSource(URL url, int timeoutInMillis) {
      this.url = Preconditions.checkNotNull(url, "url");
      this.timeoutInMillis = timeoutInMillis;
    }

    @Override
    public InputStream openStream() throws IOException {
      if (timeoutInMillis <= 0) {
        return url.openStream();
      }
      
      // Each call opens a fresh connection, so the source can be read more than once.
      URLConnection connection = url.openConnection();
      // Only the connect timeout is set; reads may still block without limit.
      connection.setConnectTimeout(timeoutInMillis);
      return connection.getInputStream();
    }

    @Override
    public String toString() {
      return "(" + url + ").openStream";
    }
  }

  private ByteSources() {
  }
}
