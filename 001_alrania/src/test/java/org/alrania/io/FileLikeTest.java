/*
 * Runs one read/write/append/delete sequence against FileLike backed by a file, a string and a
 * byte array, so all three must behave alike. It then covers a null array, deleting a missing file
 * and passing a directory.
 */
package org.alrania.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableList;
import com.google.common.io.LineProcessor;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileLikeTest {

  private static final Charset UTF_8 = Charsets.UTF_8;

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void readsAndWritesFilesStringsAndByteArrays() throws Exception {
    // Each pass uses one kind of backing, and the toString in the assertion message shows which
    // kind failed.
    for (FileLike like : new FileLike[] {
        FileLike.of(new File(tmp.getRoot(), "f.txt")), FileLike.of("", UTF_8), FileLike.of(new byte[0])}) {
      like.asCharSink(UTF_8).write("hello");
      assertEquals(like.toString(), "hello", like.readToString(UTF_8));
      // Both append paths extend the content instead of replacing it, which leaves exactly two
      // lines.
      like.asAppendingCharSink(UTF_8).write("\nsecond");
      like.append(" line", UTF_8);
      assertEquals(ImmutableList.of("hello", "second line"), like.readLines(UTF_8));
      // The LineProcessor overload returns the processor's own result, here a count of 2.
      assertEquals(Integer.valueOf(2), like.readLines(UTF_8, new LineCounter()));

      // A byte write replaces the earlier text entirely, and the byte append then extends it.
      like.write(new byte[] {'a'});
      like.append(new byte[] {'b'});
      assertArrayEquals(new byte[] {'a', 'b'}, like.read());
      assertFalse(like.isEmpty());

      // After delete, reading throws IOException, yet append starts the content again from empty.
      like.delete();
      assertFalse(like.canRead());
      try {
        like.read();
        fail();
      } catch (IOException expected) {
      }
      like.append("again", UTF_8);
      assertEquals("again", like.readToString(UTF_8));
    }
  }

  @Test
  public void emptyAppendLeavesDeletedArrayUnreadable() throws Exception {
    // A null array acts like a deleted one: appending zero bytes leaves it unreadable, though
    // isEmpty is true.
    FileLike bytes = FileLike.of((byte[]) null);
    bytes.append(new byte[0]);
    assertFalse(bytes.canRead());
    assertTrue(bytes.isEmpty());
  }

  @Test(expected = IOException.class)
  public void deletingAMissingFileFails() throws Exception {
    // Deleting a file that does not exist throws IOException.
    FileLike.of(new File(tmp.getRoot(), "missing")).delete();
  }

  @Test(expected = IllegalArgumentException.class)
  public void directoriesAreNoFiles() {
    // FileLike.of refuses a directory at once with IllegalArgumentException.
    FileLike.of(tmp.getRoot());
  }

  /**
   * Counts every line, and returning true keeps reading to the end.
   */
  private static final class LineCounter implements LineProcessor<Integer> {
    private int count;

    @Override
    public boolean processLine(String line) {
      count++;
      return true;
    }

    @Override
    public Integer getResult() {
      return count;
    }
  }
}
