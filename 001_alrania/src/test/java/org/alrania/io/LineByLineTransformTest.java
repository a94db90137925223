/*
 * Checks that a line transform applies its rule to each input line and joins the results with the
 * platform line separator.
 */
package org.alrania.io;

import static org.junit.Assert.assertEquals;

import com.google.common.base.Charsets;

import org.junit.Test;

public class LineByLineTransformTest {

  /**
   * The subclass supplies only the rule for a single line.
   */
  private static final LineByLineTransform UPPER = new LineByLineTransform() {
    @Override
    protected String transformLine(String line) {
      return line.toUpperCase();
    }
  };

  @Test
  public void transformsEachLine() throws Exception {
    FileLike out = FileLike.of("", Charsets.UTF_8);
    UPPER.transform(FileLike.of("a\nb\r\nc\n", Charsets.UTF_8).asCharSource(Charsets.UTF_8), out.asCharSink(Charsets.UTF_8));
    String sep = System.getProperty("line.separator");
    // "\n" and "\r\n" endings are both split off, and the output has no separator after its last
    // line.
    assertEquals("A" + sep + "B" + sep + "C", out.readToString(Charsets.UTF_8));

    // An empty source gives empty output, which replaces the earlier content.
    UPPER.transform(FileLike.of("", Charsets.UTF_8).asCharSource(Charsets.UTF_8), out.asCharSink(Charsets.UTF_8));
    assertEquals("", out.readToString(Charsets.UTF_8));
  }
}
