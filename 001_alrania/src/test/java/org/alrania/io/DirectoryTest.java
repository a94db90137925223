/*
 * Exercises Directory on a temporary folder. The tests create nested paths, write UTF-8 files,
 * list direct and recursive contents, compute stats, copy, clear and delete. One test plants a
 * symbolic link back to an ancestor to check that recursive walks neither loop nor count anything
 * twice. Others cover unique file names and the reporting of folders that cannot be created or
 * deleted.
 */
package org.alrania.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.io.Files;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DirectoryTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void createsListsCopiesAndDeletes() throws Exception {
    Directory root = new Directory(tmp.getRoot(), "root");
    // The varargs constructor names root/a/b, and createOnDiskOrFail makes both missing levels.
    Directory sub = new Directory(root, "a", "b");
    sub.createOnDiskOrFail();
    root.writeFileInUTF8("top.txt", "12345");
    sub.writeFileInUTF8("deep.txt", "123");

    // Only direct children are named: "a" is listed, but its child "b" and deep.txt are not.
    assertEquals(ImmutableSet.of("a", "top.txt"), root.getNamesOfFilesAndDirectories());
    assertEquals(root.getFile("top.txt"), Iterables.getOnlyElement(root.listFiles()));
    assertEquals(root.subDirectory("a"), Iterables.getOnlyElement(root.listDirectories()));
    assertEquals(ImmutableSet.of(root.getFile("top.txt"), sub.getFile("deep.txt")),
        ImmutableSet.copyOf(root.listContentsRecursively(FileFilters.FILES)));
    assertTrue(root.contains("top.txt"));
    assertEquals(root, sub.parent().parent());

    // Stats count the whole tree but not root itself: files top.txt and deep.txt, folders a and
    // a/b, and 5 + 3 = 8 bytes.
    Directory.Stats stats = root.getStats();
    assertEquals(2, stats.getNumberOfFiles());
    assertEquals(2, stats.getNumberOfDirectories());
    assertEquals(8, stats.getTotalSizeInBytes());

    Directory copy = new Directory(tmp.getRoot(), "copy");
    root.copyTo(copy);
    // copyTo keeps the nested layout, read back here through a plain File path.
    assertEquals("123", Files.toString(new File(copy.asJavaFile(), "a/b/deep.txt"), Charsets.UTF_8));

    // clear empties the folder but keeps it, while delete removes root together with everything
    // under it.
    copy.clear();
    assertTrue(copy.exists() && copy.isEmpty());
    assertTrue(root.delete());
    assertFalse(root.exists());
  }

  @Test
  public void walksALinkToAnAncestorOnce() throws Exception {
    Directory dir = new Directory(tmp.newFolder("dir"));
    dir.writeFileInUTF8("a.txt", "12");
    // The link points at the temporary root, which contains dir itself, so a walk that followed it
    // would cycle back into dir.
    java.nio.file.Files.createSymbolicLink(dir.getFile("loop").toPath(), tmp.getRoot().toPath());
    assertEquals(ImmutableSet.of(dir.getFile("a.txt")), ImmutableSet.copyOf(dir.listContentsRecursively(FileFilters.FILES)));
    // Only a.txt's two bytes count: no file reached through the link is listed, sized or counted.
    assertEquals(2, dir.getStats().getTotalSizeInBytes());
    assertEquals(1, FileUtils.countFilesRecursively(dir.asJavaFile(), FileUtils.ACCEPT_ALL));

    // The files are deleted, the link included, but dir stays and the link's target is not emptied
    // through it.
    FileUtils.deleteFilesRecursively(dir.asJavaFile());
    assertTrue(dir.isEmpty());
    assertTrue(dir.exists());
  }

  @Test
  public void findsUniqueNames() throws Exception {
    Directory dir = new Directory(tmp.getRoot());
    // A name that is still free is returned unchanged.
    assertEquals(dir.getFile("data.csv"), dir.getFileWithUniqueName("data.csv"));
    dir.writeFileInUTF8("data.csv", "");
    dir.writeFileInUTF8("data (2).csv", "");
    // With data.csv and "data (2).csv" taken, the next candidate is "data (3).csv", numbered
    // before the extension.
    assertEquals(dir.getFile("data (3).csv"), dir.getFileWithUniqueName("data.csv"));
  }

  @Test
  public void reportsWhatCannotBeCreatedOrDeleted() throws Exception {
    File file = tmp.newFile("plain");
    // A path that is a plain file makes createOnDisk return false rather than throw.
    assertFalse(new Directory(file).createOnDisk());

    Directory dir = new Directory(tmp.newFolder("dir"));
    dir.subDirectory("full").createOnDiskOrFail();
    dir.subDirectory("full").writeFileInUTF8("x", "");
    dir.subDirectory("empty").createOnDiskOrFail();
    // deleteFiles returns what it could not delete: "full" still holds a file, while "empty" is
    // removed.
    assertEquals(ImmutableSet.of(dir.getFile("full")), dir.deleteFiles(FileFilters.DIRECTORIES));
    assertFalse(dir.subDirectory("empty").exists());
  }
}
