package org.alrania.io;

import com.google.common.base.Preconditions;
import com.google.common.io.ByteSink;
import com.google.common.io.ByteSource;
import com.google.common.io.Closer;
import com.google.common.io.CountingOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import org.alrania.system.ArgCheck;
import org.alrania.system.thread.Cancelable;

/**
 * An utility class for transferring bytes from the given input {@link ByteSource}
 * to the given output {@link ByteSink}. Both input and output stream are closed
 * by the {@link #call method}.
 * 
 * <p>Supports reporting progress of the transfer to a registered {@link ByteTransferCallback} and
 * cancellation of the transfer.
 */
public final class ByteTransfer implements Callable<Long>, Cancelable {

  /**
   * 4096 bytes per read unless the builder sets another size.
   */
  private static final int DEFAULT_CHUNK_SIZE = 0x1000;

  private final ByteSource input;
  private final ByteSink output;
  private final boolean bufferInput;
  private final boolean bufferOutput;
  /**
   * Volatile so a cancel() on another thread is seen by the copy loop.
   */
  private volatile boolean canceled;

  /**
   * Guarded by this object's monitor so cancel() sees the streams published by connect().
   */
  private InputStream inStream;
  private CountingOutputStream outStream;

  private final int chunkSize;
  private final ByteTransferCallback callback;

  /**
   * Create a transfer between the input and output using the given callback.
   * 
   * @param input the source for the transfer
   * @param output the sink for the transfer
   * @param callback the callback for the transfer
   */
  public ByteTransfer(ByteSource input, ByteSink output, ByteTransferCallback callback) {
    this(input, output, false, false, DEFAULT_CHUNK_SIZE, callback);
  }

  /**
   * Create a transfer between the input and output, which does not report
   * progress to a callback.
   * 
   * @param input the source for the transfer
   * @param output the sink for the transfer
   */
  public ByteTransfer(ByteSource input, ByteSink output) {
    this(input, output, ByteTransferCallback.NONE);
  }

  /**
   * Only the Builder checks chunkSize; the public constructors pass the default.
   */
  private ByteTransfer(ByteSource input, ByteSink output, boolean bufferInput,
      boolean bufferOutput, int chunkSize, ByteTransferCallback callback) {
    this.input = Preconditions.checkNotNull(input, "input");
    this.output = Preconditions.checkNotNull(output, "output");
    this.chunkSize = chunkSize;
    this.callback = Preconditions.checkNotNull(callback, "callback");
    this.bufferInput = bufferInput;
    this.bufferOutput = bufferOutput;
  }

  public static Builder builder(ByteSource input, ByteSink output) {
    return new Builder(input, output);
  }

  @Override
  public Long call() throws IOException {
    // Once canceled, every later call returns 0 without calling callback.started().
    if (canceled) {
      return 0L;
    }

    callback.started();

    Closer closer = Closer.create();
    try {
      connect(closer);

      // Rechecked because cancel() may arrive while the streams are opening; the closer still
      // closes them.
      if (canceled) {
        return 0L;
      }

      byte[] buf = new byte[chunkSize];
      int read;
      while (!canceled && (read = inStream.read(buf, 0, chunkSize)) != -1) {
        outStream.write(buf, 0, read);
        // The callback gets the running total, not the chunk size: 10000 bytes read in full
        // 4096-byte chunks report 4096, 8192, 10000.
        callback.update(outStream.getCount());
      }
      return outStream.getCount();

    } catch (Throwable e) {
      // Recorded so that failures from closer.close() do not replace this exception.
      throw closer.rethrow(e);
    } finally {
      closer.close();
    }
  }

  private void connect(Closer closer) throws IOException {
    // Input is registered before output is opened, so a failing output open still closes the
    // input.
    InputStream inStream = closer.register(bufferInput ? input.openBufferedStream() : input.openStream());
    synchronized (this) {
      this.inStream = inStream;
    }

    OutputStream outStream = closer.register(bufferOutput ? output.openBufferedStream() : output.openStream());
    synchronized (this) {
      this.outStream = new CountingOutputStream(outStream);
    }
  }

  @Override
  public boolean cancel() {
    if (canceled) {
      return false;
    }

    // Set before closing, so the loop stops rather than reading on; a read blocked at close time
    // may instead end call() with an IOException.
    canceled = true;
    synchronized (this) {
      if (inStream != null) {
        KongaIoUtils.close(inStream);
      }
      if (outStream != null) {
        KongaIoUtils.close(outStream);
      }
    }
    return true;  
  }

  public static final class Builder {

    private final ByteSource input;
    private final ByteSink output;
    private ByteTransferCallback callback = ByteTransferCallback.NONE;
    private int chunkSize = DEFAULT_CHUNK_SIZE;
    private boolean bufferInput;
    private boolean bufferOutput;

    public Builder(ByteSource input, ByteSink output) {
      this.input = Preconditions.checkNotNull(input, "input");
      this.output = Preconditions.checkNotNull(output, "output");
    }

    public Builder withCallback(ByteTransferCallback callback) {
      this.callback = Preconditions.checkNotNull(callback);
      return this;
    }

    public Builder withChunkSize(int chunkSize) {
      this.chunkSize = ArgCheck.checkPositive(chunkSize);
      return this;
    }

    public Builder withBufferedInput() {
      this.bufferInput = true;
      return this;
    }

    public Builder withBufferedOutput() {
      this.bufferOutput = true;
      return this;
    }

    public ByteTransfer build() {
      return new ByteTransfer(input, output, bufferInput, bufferOutput, chunkSize, callback);
    }
  }
}
