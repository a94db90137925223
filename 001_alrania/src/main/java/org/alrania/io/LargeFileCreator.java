/*
 * Writes 4,000,000 blocks of 1000 random bytes, 4,000,000,000 bytes in all, to one fixed output
 * path, reusing a single buffer.
 */
package org.alrania.io;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;

public class LargeFileCreator {

  // Writes about 4 GB of random bytes to a test file
  public static void main(String[] args) throws Exception {
    Random rnd = new Random();
    byte[] buf = new byte[1000];

    try (OutputStream os = Files.newOutputStream(Paths.get("Z:\\", "dev", "tmp", "pgp", "clear_text_2.txt"))) {
      // The count stays inside int range; only the byte total exceeds it.
      for (int i = 0; i < 4000000; i++) {
        rnd.nextBytes(buf);
        os.write(buf);
      }
    }
  }
}
