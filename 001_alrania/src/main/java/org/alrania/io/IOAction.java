package org.alrania.io;

import com.google.common.base.Preconditions;

import java.io.IOException;

import org.alrania.system.ArgCheck;

/**
 * IO-related stateful operation, which can be retried after errors like
 * {@code IOException} or {@code SocketException}.
 * <p/>
 *
 * @param <T> Operation result type.
 */
public abstract class IOAction<T> {
  /**
   * @param dir Directory to create.
   * @return {@code createDirectory} operation.
   */
  public static IOAction<Directory> createDirectory(Directory dir) {
    Preconditions.checkNotNull(dir, "dir");
    // The anonymous class captures dir, so each invoke() works on the same instance.
    return new IOAction<Directory>() {
      @Override
      public Directory invoke() throws IOException {
        dir.createOnDiskOrFail();
        return dir;
      }

      @Override
      public String toString() {
        return "createDirectory(" + dir + ")";
      }
    };
  }

  /**
   * @param dir Directory to delete.
   * @return {@code deleteDirectory} operation.
   */
  public static IOAction<Directory> deleteDirectory(Directory dir) {
    Preconditions.checkNotNull(dir, "dir");
    return new IOAction<Directory>() {
      @Override
      public Directory invoke() throws IOException {
        dir.forceDelete();
        return dir;
      }

      @Override
      public String toString() {
        return "deleteDirectory(" + dir + ")";
      }
    };
  }

  /**
   * Executes operation. Can be invoked multiple times.
   *
   * @return IO operation result.
   * @throws IOException If anything went wrong, subject to retry.
   */
  public abstract T invoke() throws IOException;

  /**
   * Executes operation performing limited number of retries if failed.
   *
   * @param numberOfRetries Number of retries to perform, can be zero.
   * @return IO operation result.
   * @throws IOException If operation fails after it has been retried.
   */
  public final T invokeWithRetry(int numberOfRetries) throws IOException {
    ArgCheck.checkNotNegative(numberOfRetries, "numberOfRetries");
    // numberOfRetries n allows up to n + 1 calls: 2 means 3 attempts, with no delay between them.
    // Earlier failures are dropped and only the last is rethrown.
    int attempts = numberOfRetries;
    while (attempts >= 0) {
      try {
        return invoke();
      } catch (IOException ex) {
        if (attempts == 0) {
          // No retries left
          throw ex;
        }
        attempts--;
      }
    }
    // Unreachable: the loop either returns or rethrows when attempts reaches 0.
    throw new AssertionError();
  }
}
