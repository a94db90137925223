package org.alrania.io;

import com.google.common.io.CharSink;
import com.google.common.io.CharSource;
import com.google.common.io.CharStreams;
import com.google.common.io.LineProcessor;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Simplified API to transform each line of text in a text file.
 *
 * Subclasses implement {@link #transformLine(String)}, which is called for
 * every line passed to
 * {@link com.google.common.io.LineProcessor#processLine(String)}.
 *
 * @see com.google.common.io.LineProcessor
 */
public abstract class LineByLineTransform {

  /**
   * Reads text from {@code source}, transforms each line and writes the results
   * to {@code destination}, separating lines with the platform line separator.
   *
   * @param source Input text source.
   * @param destination Output text destination.
   * @throws IOException If any I/O-related exceptions occur.
   */
  public final void transform(CharSource source, CharSink destination) throws IOException {
    // The writer is closed after the last line, flushing all output.
    try (BufferedWriter writer = destination.openBufferedStream()) {
      CharStreams.readLines(CharSources.asReaderSupplier(source), new LineProcessor<Void>() {
        private boolean firstLine = true;

        @Override
        public boolean processLine(String line) throws IOException {
          // A separator goes before every line but the first. The output therefore has no trailing
          // newline, and an empty source gives empty output.
          if (firstLine) {
            firstLine = false;
          } else {
            writer.newLine();
          }
          // Original line terminators are not kept; only the platform separator is written.
          String transformed = transformLine(line);
          writer.write(transformed);
          // Returning true keeps reading to the end of the source.
          return true;
        }

        @Override
        public Void getResult() {
          return null;
        }
      });
    }
  }

  /**
   * For each line of text passed will return its transformation.
   *
   * @param line Text line.
   * @return transformation of input {@code line}; be it a changed value,
   *         same unchanged value or data-free string.
   * @throws IOException I/O-related exceptions.
   */
  protected abstract String transformLine(String line) throws IOException;

}
