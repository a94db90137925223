/*
 * Checks how file filters combine with and/or, how folders sort ahead of files, and how a
 * processor hands matching files to a consumer, either for one level or for the whole tree.
 */
package org.alrania.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Ordering;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.alrania.system.callback.Consumer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileFiltersTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void filtersCombine() throws Exception {
    File xml = tmp.newFile("A.XML");
    File xmlFolder = tmp.newFolder("b.xml");
    File txt = tmp.newFile("c.txt");

    // "A.XML" passes the XML filter, so extensions match regardless of case, while the folder
    // b.xml fails the FILES half.
    FileFilter xmlFiles = FileFilters.and(FileFilters.FILES, FileFilters.XML);
    assertTrue(xmlFiles.accept(xml));
    assertFalse(xmlFiles.accept(xmlFolder));
    // The folder passes through DIRECTORIES, and c.txt matches neither filter.
    FileFilter either = FileFilters.or(ImmutableList.of(FileFilters.DIRECTORIES, FileFilters.XML));
    assertTrue(either.accept(xmlFolder));
    assertFalse(either.accept(txt));

    List<File> sorted = Ordering.from(FileComparators.FOLDERS_FIRST).sortedCopy(Arrays.asList(txt, xml, xmlFolder));
    // The folder sorts first, then A.XML ahead of c.txt.
    assertEquals(Arrays.asList(xmlFolder, xml, txt), sorted);
  }

  @Test(expected = IllegalArgumentException.class)
  public void combinationsNeedParts() {
    // An and() with no filters throws rather than giving a filter that accepts everything.
    FileFilters.and();
  }

  @Test
  public void processesMatchingFiles() throws Exception {
    File top = tmp.newFile("top.txt");
    File deep = new File(tmp.newFolder("sub"), "deep.txt");
    deep.createNewFile();
    final List<File> seen = new ArrayList<File>();
    MatchingFilesProcessor processor = new MatchingFilesProcessor(new Consumer<File>() {
      @Override
      public void handle(File file) {
        seen.add(file);
      }
    });
    // process looks at the top level only, so deep.txt is not seen, and the folder sub itself is
    // never passed on.
    processor.process(new Directory(tmp.getRoot()));
    assertEquals(Arrays.asList(top), seen);
    seen.clear();
    // The recursive pass also visits sub, reporting top.txt before deep.txt.
    processor.processRecursively(new Directory(tmp.getRoot()));
    assertEquals(Arrays.asList(top, deep), seen);
  }
}
