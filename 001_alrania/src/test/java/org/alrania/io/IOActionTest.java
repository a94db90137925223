/*
 * Drives IOAction's retry logic with an action that fails a set number of times, and runs the
 * factory actions that create and delete a directory.
 */
package org.alrania.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IOActionTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Throws on each of the first "failures" calls, naming the call number in the message, then
   * returns "done".
   */
  private static final class FailingAction extends IOAction<String> {
    private final int failures;
    int calls;

    FailingAction(int failures) {
      this.failures = failures;
    }

    @Override
    public String invoke() throws IOException {
      if (++calls <= failures) {
        throw new IOException("failure " + calls);
      }
      return "done";
    }
  }

  @Test
  public void retriesUntilTheActionSucceeds() throws Exception {
    FailingAction action = new FailingAction(2);
    // Two retries allow three attempts: two failures, then success on the third, so calls is 3.
    assertEquals("done", action.invokeWithRetry(2));
    assertEquals(3, action.calls);

    Directory dir = new Directory(tmp.getRoot(), "a", "b");
    // Zero retries means a single attempt, and that attempt creates both levels a and b.
    IOAction.createDirectory(dir).invokeWithRetry(0);
    assertTrue(dir.existsAsDirectory());
    IOAction.deleteDirectory(dir).invoke();
    assertFalse(dir.exists());
  }

  @Test
  public void rethrowsTheLastFailure() {
    FailingAction action = new FailingAction(5);
    try {
      // One retry gives two attempts, both fail, and the second failure's exception is the one
      // rethrown.
      action.invokeWithRetry(1);
      fail();
    } catch (IOException e) {
      assertEquals("failure 2", e.getMessage());
    }
  }

  @Test(expected = IllegalArgumentException.class)
  public void retriesCannotBeNegative() throws Exception {
    new FailingAction(0).invokeWithRetry(-1);
  }
}
