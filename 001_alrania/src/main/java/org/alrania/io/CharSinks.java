/*
 * Supplies two CharSinks: one whose writers drop all characters through Commons IO NullWriter, and
 * one that writes to standard output.
 */
package org.alrania.io;

import com.google.common.io.CharSink;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

import org.apache.commons.io.output.NullWriter;

/**
 * Utility methods for working with {@link CharSink}s.
 */
public final class CharSinks {

  public static CharSink devNull() {
    return new CharSink() {

      @Override
      public Writer openStream() throws IOException {
        return new NullWriter();
      }

      @Override
      public String toString() {
        return "/dev/null";
      }
    };
  }
  
  public static CharSink sysOut() {
    return new CharSink() {
      @Override
      public Writer openStream() throws IOException {
        // Each openStream call wraps System.out in a new PrintWriter with autoflush on, so every
        // println is flushed at once.
        return new PrintWriter(System.out, true);
      }
    };
  }

  private CharSinks() {
  }
}
