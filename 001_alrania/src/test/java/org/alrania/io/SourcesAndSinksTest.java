/*
 * Reads a file through a URL via the byte and char source helpers and checks that the devNull
 * sinks accept writes.
 */
package org.alrania.io;

import static org.junit.Assert.assertEquals;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.google.common.io.Files;

import java.io.File;
import java.net.URL;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SourcesAndSinksTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void readsUrlsAndDiscardsToDevNull() throws Exception {
    File file = tmp.newFile("in.txt");
    Files.write("hello", file, Charsets.UTF_8);
    URL url = file.toURI().toURL();

    // The second argument is the URL timeout, which must be positive.
    assertEquals("hello", ByteSources.of(url, 1000).asCharSource(Charsets.UTF_8).read());
    assertEquals("hello", ByteSources.of(url).asCharSource(Charsets.UTF_8).read());
    // Builds a char source from an already opened URLConnection.
    assertEquals("hello", CharSources.of(url.openConnection(), Charsets.UTF_8).read());
    // asReaderSupplier adapts a Guava CharSource so CharStreams can read it.
    assertEquals("hello", CharStreams.toString(CharSources.asReaderSupplier(Files.asCharSource(file, Charsets.UTF_8))));

    // Both devNull sinks take writes without error and keep nothing.
    ByteSinks.devNull().write(new byte[] {1, 2, 3});
    CharSinks.devNull().write("ignored");
  }

  @Test(expected = IllegalArgumentException.class)
  public void urlTimeoutMustBePositive() throws Exception {
    ByteSources.of(tmp.getRoot().toURI().toURL(), 0);
  }
}
