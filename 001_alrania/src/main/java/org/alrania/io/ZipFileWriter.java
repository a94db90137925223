package org.alrania.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Utility class to create .ZIP files.
 */
public class ZipFileWriter {
  private final String m_stZipFile;
  private ZipOutputStream m_zip;
  private byte[] m_buf;
  /**
   * 0x80000 is 524,288 bytes.
   */
  private static final int BUFFER_SIZE = 0x80000; // 0.5 MB

  public ZipFileWriter(String zipFileName) {
    m_stZipFile = zipFileName;
  }

  /**
   * Closes .ZIP file on disk, freeing its handle and buffers.
   *
   * @throws FileNotFoundException Declared for callers; not thrown by closing.
   * @throws IOException If there are any problems writing the file.
   */
  public synchronized void closeZipFile() throws FileNotFoundException, IOException {
    // Requires a prior add(), since m_zip is only created in init(). A later add() reopens the
    // file and replaces its contents.
    m_zip.close();
    m_zip = null;
    m_buf = null;
  }

  /**
   * Adds entry to the .Zip output file. For example:
   * <pre>
   * <code>
   * ZipFileWriter zip = new ZipFileWriter("C:/tmp/test.zip");
   * zip.add("C:/tmp/tmp.txt", "test/tmp.txt");
   * zip.closeZipFile();
   * </code>
   * </pre>
   *
   * @param sourceFile Source file to add.
   * @param zipEntryName The name within .Zip file for this entry.
   * @throws FileNotFoundException If the source file cannot be opened or the
   * .Zip file or its folder cannot be created.
   * @throws IOException In cases like disk-full.
   */
  public synchronized void add(String sourceFile, String zipEntryName) throws FileNotFoundException, IOException {
    // The archive is opened lazily on the first add, creating missing parent folders.
    init();

    // The source is opened before putNextEntry, so a missing source throws before any empty entry
    // is written.
    FileInputStream inFile = new FileInputStream(sourceFile);
    try {
      // Zip entry names use '/', so "test\tmp.txt" becomes "test/tmp.txt".
      m_zip.putNextEntry(new ZipEntry(zipEntryName.replace('\\', '/')));
      int len = 0;
      // Allocated once and reused by later adds; released by closeZipFile.
      if (m_buf == null) {
        m_buf = new byte[BUFFER_SIZE];
      }
      while ((len = inFile.read(m_buf)) > -1) {
        m_zip.write(m_buf, 0, len);
      }
    } finally {
      KongaIoUtils.close(inFile);
      // In finally so the entry is closed even when copying fails.
      m_zip.closeEntry();
    }
  }

  /**
   * Adds byte array as entry  to the .Zip output file. For example:
   * <pre>
   * <code>
   * ZipFileWriter zip = new ZipFileWriter("C:/tmp/test.zip");
   * zip.add(bytes, "test/tmp.txt");
   * zip.closeZipFile();
   * </code>
   * </pre>
   *
   * @param bytes Bytes array to add.
   * @param zipEntryName The name within .Zip file for this entry.
   * @throws FileNotFoundException If the .Zip file or its folder cannot be created.
   * @throws IOException In cases like disk-full.
   */
  public synchronized void add(byte[] bytes, String zipEntryName) throws FileNotFoundException, IOException {
    init();
    m_zip.putNextEntry(new ZipEntry(zipEntryName.replace('\\', '/')));
    m_zip.write(bytes);
    m_zip.closeEntry();
  }

  private void init() throws FileNotFoundException {
    if (m_zip == null) {
      File zipFile = new File(m_stZipFile);
      File parentDir = zipFile.getParentFile();
      if (parentDir != null && !parentDir.exists()) {
        boolean res = parentDir.mkdirs();
        // Reported as FileNotFoundException to match what opening the stream would throw for a
        // missing folder.
        if (!res) {
          throw new FileNotFoundException("Could not create the folder " + parentDir.getAbsolutePath());
        }
      }
      // Opened without append, so an existing file at this path is truncated.
      m_zip = new ZipOutputStream(new FileOutputStream(m_stZipFile));
    }
  }

}
