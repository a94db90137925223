package org.alrania.io;

/**
 * Receives the progress of a {@link ByteTransfer}.
 */
public interface ByteTransferCallback {

  /** A callback that ignores all progress. */
  ByteTransferCallback NONE = new ByteTransferCallback() {
    @Override
    public void started() {
    }

    @Override
    public void update(long totalBytes) {
    }
  };

  /** Called once, before the streams are opened. */
  void started();

  /** Called after each chunk with the number of bytes transferred so far. */
  void update(long totalBytes);
}
