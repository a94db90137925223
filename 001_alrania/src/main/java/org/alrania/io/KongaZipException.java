package org.alrania.io;

/**
 * Generic unchecked zip-processing exception.
 * Indicates that there were errors while processing zip files.
 */
public class KongaZipException extends RuntimeException {

  public KongaZipException() {
    super();
  }

  public KongaZipException(String message) {
    super(message);
  }

  /**
   * With only a cause, the message becomes cause.toString().
   */
  public KongaZipException(Throwable cause) {
    super(cause);
  }

  public KongaZipException(String message, Throwable cause) {
    super(message, cause);
  }
}
