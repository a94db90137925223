/*
 * Checks FileUtils's name helpers (extensions, safe names, postfixed names, joined paths, root
 * folders), its move and append operations, and four ways of emptying or removing a folder tree
 * that one helper builds.
 */
package org.alrania.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.common.base.Charsets;
import com.google.common.io.Files;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void extensionsAndNames() {
    // The extension comes back lowercased, "TXT" to "txt", and the dot in the folder name "dir.d"
    // is ignored.
    assertEquals("txt", FileUtils.getExtension(new File("dir.d/Report.TXT")));
    // With the flag set, the leading dot is included.
    assertEquals(".txt", FileUtils.getExtension("Report.TXT", true));
    // A trailing dot gives null, as does a file name without a dot even when its folder has one.
    assertNull(FileUtils.getExtension("archive.", false));
    assertNull(FileUtils.getExtension("dir.d/file", false));
    // Both the folder and the extension are dropped.
    assertEquals("Report", FileUtils.stripExtension(new File("x/Report.TXT")));

    // ':' and '?' are each replaced by '_', giving "a_b_.txt".
    assertEquals("a_b_.txt", FileUtils.getSafeFileName("a:b?.txt", '_'));
    // The postfix goes before the extension, which comes back lowercased: "Report.TXT" becomes
    // "Report_v2.txt".
    assertEquals("Report_v2.txt", FileUtils.getPostfixFilename("Report.TXT", "_v2"));
    // The third argument supplies an extension when the name has none, and without it nothing is
    // added.
    assertEquals("notes_v2.md", FileUtils.getPostfixFilename("notes", "_v2", ".md"));
    assertEquals("notes_v2", FileUtils.getPostfixFilename("notes", "_v2"));
    assertEquals(new File("a", "b").getAbsolutePath(), FileUtils.joinPath("a", "b"));
    // The first element "test" of the relative path is the root folder.
    assertEquals(new File("test"), FileUtils.getRootFolder(new File("test/r0/file.txt")));
  }

  @Test(expected = IllegalArgumentException.class)
  public void safeNamesRejectIllegalReplacements() {
    // '*' is itself rejected as a replacement, since the method throws IllegalArgumentException
    // for it.
    FileUtils.getSafeFileName("a", '*');
  }

  @Test
  public void postfixNamesSkipExistingFiles() throws Exception {
    String name = new File(tmp.getRoot(), "report.txt").getPath();
    // While no file exists, the name comes back as it is. Once report.txt and report_1.txt exist,
    // the counter moves on to report_2.txt.
    assertEquals(name, FileUtils.getNewPostfixFilename(name, ""));
    tmp.newFile("report.txt");
    tmp.newFile("report_1.txt");
    assertEquals(new File(tmp.getRoot(), "report_2.txt").getPath(), FileUtils.getNewPostfixFilename(name, ""));
  }

  @Test
  public void movesAndAppendsFiles() throws Exception {
    File source = tmp.newFile("source");
    Files.write("new", source, Charsets.UTF_8);
    File target = tmp.newFile("target");
    Files.write("old", target, Charsets.UTF_8);

    // Without overwrite the move refuses an existing target. With overwrite it replaces the target
    // and removes the source.
    assertFalse(FileUtils.moveFile(target, source, false));
    assertTrue(FileUtils.moveFile(target, source, true));
    assertFalse(source.exists());
    assertEquals("new", Files.toString(target, Charsets.UTF_8));

    File appended = new File(tmp.getRoot(), "sub/appended");
    // The missing "sub" folder and the file are created on the first call, and the second call
    // appends again, giving "newnew".
    assertTrue(FileUtils.appendFile(appended.getPath(), target.getPath()));
    assertTrue(FileUtils.appendFile(appended.getPath(), target.getPath()));
    assertEquals("newnew", Files.toString(appended, Charsets.UTF_8));
    // The source was moved away earlier, so appending from it returns false.
    assertFalse(FileUtils.appendFile(appended.getPath(), source.getPath()));
  }

  @Test
  public void cleansAndDeletesTrees() throws Exception {
    File top = tree("top");
    // Passing true keeps the a/b folders and deletes only the files.
    FileUtils.cleanFolderStructure(top, true);
    assertTrue(new File(top, "a/b").isDirectory());
    assertEquals(0, FileUtils.countFilesRecursively(top, FileUtils.ACCEPT_ALL));

    top = tree("top2");
    // The tree holds f1 and f2, so the count is 2: the folders a and a/b are not counted.
    assertEquals(2, FileUtils.countFilesRecursively(top, FileUtils.ACCEPT_ALL));
    // Passing false also removes the subfolders.
    FileUtils.cleanFolderStructure(top, false);
    assertTrue(FileUtils.isFolderEmpty(top));

    top = tree("top3");
    // deleteFilesRecursively empties the folder but keeps top itself.
    FileUtils.deleteFilesRecursively(top);
    assertTrue(top.exists() && FileUtils.isFolderEmpty(top));

    top = tree("top4");
    // The Path-based cleanDirectory empties the folder, and deleteDirectory then removes it too.
    FileUtils.cleanDirectory(top.toPath());
    assertTrue(FileUtils.isFolderEmpty(top));
    FileUtils.deleteDirectory(top.toPath());
    assertFalse(top.exists());
  }

  /**
   * Builds top/a/b/f1 and top/f2, one file nested and one at the top level.
   */
  private File tree(String name) throws Exception {
    File top = tmp.newFolder(name);
    new File(top, "a/b").mkdirs();
    Files.write("1", new File(top, "a/b/f1"), Charsets.UTF_8);
    Files.write("2", new File(top, "f2"), Charsets.UTF_8);
    return top;
  }
}
