/*
 * Copies bytes from an in-memory source to a sink and checks the byte count the transfer returns,
 * the order of its progress callbacks, cancellation and chunk-size checks. A recording callback
 * turns every event into one entry of a shared list, so the whole sequence can be compared at
 * once.
 */
package org.alrania.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ByteTransferTest {

  /**
   * Stores -1 for the start event, so one list of Longs keeps start and progress events in their
   * true order.
   */
  private static final class RecordingCallback implements ByteTransferCallback {
    final List<Long> events = new ArrayList<Long>();

    @Override
    public void started() {
      events.add(-1L);
    }

    @Override
    public void update(long totalBytes) {
      events.add(totalBytes);
    }
  }

  @Test
  public void copiesAndReportsRunningTotals() throws Exception {
    byte[] data = new byte[10000];
    Arrays.fill(data, (byte) 7);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    RecordingCallback callback = new RecordingCallback();

    ByteTransfer transfer = ByteTransfer.builder(FileLike.of(data).asByteSource(), FileLike.of(new byte[0]).asByteSink())
        .withCallback(callback).withChunkSize(4096).withBufferedInput().build();
    assertEquals(Long.valueOf(10000), transfer.call());
    // 10000 bytes in 4096-byte chunks report 4096, then 8192, then 10000 after the last 1808-byte
    // chunk, with the -1 start marker first.
    assertEquals(Arrays.asList(-1L, 4096L, 8192L, 10000L), callback.events);

    FileLike target = FileLike.of(new byte[0]);
    // The constructor without a callback must still copy every byte unchanged.
    new ByteTransfer(FileLike.of(data).asByteSource(), target.asByteSink()).call();
    assertArrayEquals(data, target.read());
  }

  @Test
  public void canceledTransferCopiesNothing() throws Exception {
    RecordingCallback callback = new RecordingCallback();
    FileLike target = FileLike.of(new byte[0]);
    ByteTransfer transfer = new ByteTransfer(FileLike.of(new byte[10]).asByteSource(), target.asByteSink(), callback);
    // The first cancel succeeds and a second reports false. The later call then returns 0, never
    // fires the start event and writes nothing.
    assertTrue(transfer.cancel());
    assertFalse(transfer.cancel());
    assertEquals(Long.valueOf(0), transfer.call());
    assertTrue(callback.events.isEmpty());
    assertTrue(target.isEmpty());
  }

  @Test(expected = IllegalArgumentException.class)
  public void chunkSizeMustBePositive() {
    // A zero chunk size is rejected by the builder method itself, before build is reached.
    ByteTransfer.builder(FileLike.of(new byte[0]).asByteSource(), ByteSinks.devNull()).withChunkSize(0);
  }
}
