package org.alrania.io;

import com.google.common.base.Function;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Ordering;

import java.io.File;
import java.util.Comparator;

/**
 * A library of {@link Comparator}s for files.
 */
public enum FileComparators implements Comparator<File> {

  /**
   * Folders first comparator, which orders directories before files.
   */
  FOLDERS_FIRST {
    private final Ordering<File> foldersFirst
    = Ordering.natural().onResultOf(new Function<File, Boolean>() {
      @Override
      public Boolean apply(File file) {
        // Boolean natural order puts false first, so directories sort before files; a missing file
        // counts as a file.
        return !file.isDirectory();
      }
    });

    @Override
    public int compare(File file1, File file2) {
      // isDirectory reaches the file system on every comparison.
      return ComparisonChain.start()
          .compare(file1, file2, foldersFirst) /* folders first */
          .compare(file1, file2) /* use java.io.File alphabetical order */
          .result();
    }
  }
}
