/*
 * Covers deflating and inflating bytes, strings and file contents, with or without Base64, and the
 * compressed string value type. It also covers zipping a folder, listing entries by suffix and
 * unzipping. Two tests check that unZip creates parent folders that have no entry of their own and
 * refuses an entry whose path leaves the target.
 */
package org.alrania.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.google.common.io.Files;

import java.io.File;
import java.util.Set;
import java.util.zip.DataFormatException;
import java.util.zip.ZipEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilsTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Repeating the word gives something to compress, and "é" takes two bytes in UTF-8, so the round
   * trips also check the charset.
   */
  private static final String TEXT = "hello hello hello h\u00e9llo";

  @Test
  public void deflatesAndInflates() throws Exception {
    byte[] plain = TEXT.getBytes(Charsets.UTF_8);
    byte[] deflated = ZipUtils.deflateByteSource(FileLike.of(plain).asByteSource());
    // The check is made on content alone: deflated output passes, and the plain bytes fail.
    assertTrue(ZipUtils.isLikelyZipped(deflated));
    assertFalse(ZipUtils.isLikelyZipped(plain));
    // Inflating returns exactly the original bytes.
    assertArrayEquals(plain, ZipUtils.inflate(deflated));

    assertEquals(TEXT, ZipUtils.base64DecodeAndInflateString(ZipUtils.deflateAndBase64EncodeString(TEXT)));

    File in = tmp.newFile("in.txt");
    Files.write(TEXT, in, Charsets.UTF_8);
    File out = tmp.newFile("out.txt");
    // Encodes one file's contents and decodes them into another file, which must then match the
    // text.
    ZipUtils.base64DecodeAndInflateToFile(ZipUtils.deflateAndBase64EncodeFileContents(in), out);
    assertEquals(TEXT, Files.toString(out, Charsets.UTF_8));

    File deflatedFile = tmp.newFile("deflated");
    Files.write(ZipUtils.deflateFileContents(in), deflatedFile);
    assertTrue(ZipUtils.isLikelyZipped(deflatedFile));
    assertFalse(ZipUtils.isLikelyZipped(in));
    // A missing file gives false rather than an exception.
    assertFalse(ZipUtils.isLikelyZipped(new File(tmp.getRoot(), "missing")));
  }

  @Test
  public void compressedStringsInflateToTextAndFiles() throws Exception {
    CompressedAndBase64EncodedString encoded = CompressedAndBase64EncodedString.encode(
        FileLike.of(TEXT.getBytes(Charsets.UTF_8)).asByteSource());
    assertEquals(TEXT, encoded.inflate());
    // compress of the string equals encode of its UTF-8 bytes, so equality follows the encoded
    // content.
    assertEquals(CompressedAndBase64EncodedString.compress(TEXT), encoded);

    File out = tmp.newFile("out.txt");
    CompressedAndBase64EncodedString.compress(TEXT).inflateToFile(out);
    assertEquals(TEXT, Files.toString(out, Charsets.UTF_8));
  }

  @Test(expected = DataFormatException.class)
  public void inflateRejectsDataThatIsNotDeflated() throws Exception {
    // Plain text is not a valid deflate stream, so inflate throws DataFormatException.
    ZipUtils.inflate("plain text".getBytes(Charsets.UTF_8));
  }

  @Test
  public void zipsAndUnzipsFolders() throws Exception {
    File proj = tmp.newFolder("proj");
    new File(proj, "a").mkdir();
    Files.write("b", new File(proj, "a/b.txt"), Charsets.UTF_8);
    Files.write("c", new File(proj, "c.txt"), Charsets.UTF_8);
    Files.write("d", new File(proj, "d.xml"), Charsets.UTF_8);
    File zip = new File(tmp.getRoot(), "nested/out.zip");

    // The missing "nested" parent of the zip is created, and entry names start with the folder
    // name "proj/".
    ZipUtils.zip(proj, zip);
    // A ".txt" suffix keeps the two text files.
    assertEquals(ImmutableSet.of("proj/a/b.txt", "proj/c.txt"), names(zip.getPath(), ".txt"));
    // A null suffix returns all three files, and no entry is counted for a folder.
    assertEquals(3, ZipUtils.getZipEntries(zip.getPath(), null).size());

    File target = new File(tmp.getRoot(), "target");
    // The target does not exist yet, and unZip creates it with the proj layout inside.
    ZipUtils.unZip(zip, target);
    assertEquals("b", Files.toString(new File(target, "proj/a/b.txt"), Charsets.UTF_8));
    assertEquals("d", Files.toString(new File(target, "proj/d.xml"), Charsets.UTF_8));
  }

  @Test
  public void unZipMakesFoldersWhoseParentsHaveNoEntry() throws Exception {
    File zip = new File(tmp.getRoot(), "dirs.zip");
    ZipFileWriter writer = new ZipFileWriter(zip.getPath());
    // The archive has a "a/b/" entry but none for "a/", so unZip must create "a" as well.
    writer.add(new byte[0], "a/b/");
    writer.closeZipFile();
    File target = tmp.newFolder("target");
    ZipUtils.unZip(zip, target);
    assertTrue(new File(target, "a/b").isDirectory());
  }

  @Test
  public void unZipRefusesEntriesOutsideTheTarget() throws Exception {
    File zip = new File(tmp.getRoot(), "evil.zip");
    ZipFileWriter writer = new ZipFileWriter(zip.getPath());
    // The backslash path climbs one level above the target, so unZip must fail with a message
    // naming the target.
    writer.add(new byte[] {1}, "..\\evil.txt");
    writer.closeZipFile();
    try {
      ZipUtils.unZip(zip, tmp.newFolder("target"));
      fail();
    } catch (KongaZipException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("outside the target"));
    }
    // Nothing was written beside the target folder.
    assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
  }

  @Test(expected = KongaZipException.class)
  public void zipNeedsAnExistingFolder() {
    // A source folder that does not exist raises KongaZipException.
    ZipUtils.zip(new File(tmp.getRoot(), "missing"), new File(tmp.getRoot(), "out.zip"));
  }

  /**
   * Collects the names of the entries that getZipEntries returns for the suffix.
   */
  private static Set<String> names(String zip, String suffix) throws Exception {
    Set<String> names = Sets.newHashSet();
    for (ZipEntry entry : ZipUtils.getZipEntries(zip, suffix)) {
      names.add(entry.getName());
    }
    return names;
  }
}
