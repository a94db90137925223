/*
 * Registers planned deletions and additions with a rollback object that keeps its copies in a
 * separate temp directory. It then makes the changes and rolls them back, checking that deleted
 * content returns, added items vanish and the temp directory is left empty.
 */
package org.alrania.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.common.base.Charsets;
import com.google.common.io.Files;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileSystemRollbackTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void rollsBackAddedAndDeletedFilesAndFolders() throws Exception {
    Directory temp = new Directory(tmp.newFolder("temp"));
    Directory work = new Directory(tmp.newFolder("work"));
    FileSystemRollback rollback = new FileSystemRollback(temp);

    File deleted = work.getFile("deleted.txt");
    Files.write("keep me", deleted, Charsets.UTF_8);
    // Registration comes before the delete, while the content still exists to be saved.
    rollback.fileToBeDeleted(deleted);
    deleted.delete();

    Directory deletedFolder = work.subDirectory("old");
    deletedFolder.createOnDiskOrFail();
    deletedFolder.writeFileInUTF8("inner.txt", "inner");
    rollback.folderToBeDeleted(deletedFolder);
    deletedFolder.delete();

    // Registering a file that never existed must not make the later rollback fail.
    rollback.fileToBeDeleted(work.getFile("never-existed"));

    Directory addedFolder = work.subDirectory("new");
    addedFolder.createOnDiskOrFail();
    // The folder is registered before the file inside it, and after rollback neither remains.
    rollback.folderAdded(addedFolder);
    File added = addedFolder.getFile("added.txt");
    Files.write("new", added, Charsets.UTF_8);
    rollback.fileAdded(added);

    rollback.rollback();

    assertEquals("keep me", Files.toString(deleted, Charsets.UTF_8));
    assertEquals("inner", Files.toString(deletedFolder.getFile("inner.txt"), Charsets.UTF_8));
    assertFalse(addedFolder.exists());
    // The rollback stays valid after use, and its saved copies are removed from temp.
    assertTrue(rollback.isValid());
    assertTrue(temp.isEmpty());
  }
}
