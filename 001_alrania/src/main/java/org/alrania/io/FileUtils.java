package org.alrania.io;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.io.BaseEncoding;
import com.google.common.io.Files;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Miscellaneous file utilities.
 */
public final class FileUtils {
  // Don't allow instantiation
  private FileUtils() {
  }

  public static final FileFilter ACCEPT_ALL = new FileFilter() {
    @Override
    public boolean accept(File file) {
      return true;
    }
  };

  /**
   * Retrieves the lower case file extension without the leading dot.
   *
   * @param file
   * @return A lower case filename extension (without leading dot (.)) or
   * <code>null</code> if no extension is found.
   */
  public static String getExtension(File file) {
    return getExtension(file, false);
  }

  /**
   * Gets the extension of a file.
   * "Extension" is defined as that part of the file's name after the
   * last dot (.).
   * <p/>
   * Returns the extension in lower case, e.g. "java", "txt", "xml".
   *
   * @param includeDot Returns the extension with leading dot (.) - useful when appending to the
   *                   filename itself.
   * @param file
   * @return A lower case filename extension (with or without leading dot (.)) or
   * <code>null</code> if no extension is found.
   */
  public static String getExtension(File file, boolean includeDot) {
    // substringAfterLast gives "" when the name has no dot or ends with one, so "archive" and
    // "archive." both yield null. A leading dot counts: ".bashrc" yields "bashrc". Example:
    // "Report.TXT" gives "txt", or ".txt" with includeDot.
    final String name = StringUtils.substringAfterLast(file.getName(), ".").toLowerCase();
    if (name.isEmpty()) {
      return null;
    }

    return includeDot ? "." + name : name;
  }

  /**
   * Gets the lower case extension of the input file name.
   *
   * @param includeDot Whether to include the leading dot (.) in the output.
   * @param fileName
   * @return The extension or <code>null</code>.
   */
  public static String getExtension(String fileName, boolean includeDot) {
    // Only the last path segment is examined, so a dot in a directory name is ignored:
    // "dir.d/file" yields null.
    return getExtension(new File(fileName), includeDot);
  }

  /**
   * Returns the path (with system separator) of the given directory, or of
   * the directory the given file is located in, or <code>null</code> if it is
   * neither an existing directory nor an existing file with a parent.
   *
   * @param file File name.
   * @return The path to file.
   */
  public static String getFileDir(File file) {
    // Both checks are false for a path that does not exist, so a missing path returns null.
    if (file.isDirectory()) {
      return file.getPath() + File.separator;
    } else {
      if (file.isFile()) {
        if (file.getParentFile() != null) {
          return file.getParent() + File.separator;
        }
      }
    }

    return null;
  }

  /**
   * Strips file extension from a filename.
   *
   * @param file File.
   * @return Filename without extension.
   * @see #getExtension(File)
   */
  public static String stripExtension(File file) {
    // Only the name is used, so the result carries no directory part.
    return FilenameUtils.removeExtension(file.getName());
  }

  /**
   * Counts files recursively using the supplied {@code FileFilter}.
   *
   * @param dir File to start from.
   * @param filter Callback filter.
   * @return Number of all files matching this {@code filter}.
   */
  public static int countFilesRecursively(File dir, FileFilter filter) {
    int count = 0;
    // A non-directory or missing dir counts as 0. The filter is applied to subdirectories too, so
    // a directory it rejects is never descended into. Directories themselves are never counted.
    if (dir.isDirectory()) {
      for (File f : dir.listFiles(filter)) {
        if (f.isDirectory()) {
          count += Directory.isLinkToAncestor(f) ? 0 : countFilesRecursively(f, filter);
        } else {
          count++;
        }
      }
    }
    return count;
  }

  /**
   * Deletes all files and folders from a file tree, keeping the given folder.
   * <p/>
   * Nuke with extreme caution!
   *
   * @param dir File tree to delete.
   */
  public static void deleteFilesRecursively(File dir) {
    // Children are removed before their parent so each folder is already empty when deleted. dir
    // itself is never deleted.
    for (File f : dir.listFiles()) {
      if (f.isDirectory() && !Directory.isLinkToAncestor(f)) {
        deleteFilesRecursively(f);
      }
      f.delete();
    }
  }

  /**
   * Provides the topmost folder of the given path:
   * <p/>
   * <pre>
   * <b>test/file.txt</b> <-- test
   * <b>test/r0/file.txt</b> <-- test
   * <b>test/r0/r1/file.text</b> <-- test
   * </pre>
   * If the file has no parent, the file itself is returned.
   *
   * @param file File to examine.
   * @return Root folder for specified file.
   */
  public static File getRootFolder(File file) {
    // Example: "test/r0/file.txt" starts at "test/r0" and climbs to "test". For an absolute path
    // the climb ends at the filesystem root.
    File root = file.getParentFile();
    if (root == null) {
      return file;
    }

    File c = root.getParentFile();
    while (c != null) {
      root = c;
      c = c.getParentFile();
    }
    return root;
  }

  /**
   * Cleans the contents of the selected folder.
   *
   * @param fldr Catalog to examine.
   * @param keepTopFldr if set, only files are deleted and the folder structure
   * is kept; otherwise all contents of {@code fldr} are deleted.
   * @throws IOException If failed to access folder.
   */
  public static void cleanFolderStructure(File fldr, boolean keepTopFldr)
          throws IOException {
    // A missing path or plain file is a no-op.
    if (!fldr.isDirectory()) {
      return;
    }

    // Subfolders are cleaned first, depth first. With keepTopFldr every level deletes only files,
    // so the whole folder tree survives empty.
    File[] dirs = fldr.listFiles(FileFilters.DIRECTORIES);
    if (dirs != null) {
      for (File d : dirs) {
        cleanFolderStructure(d, keepTopFldr);
      }
    }

    if (keepTopFldr) {
      File[] files = fldr.listFiles(FileFilters.FILES);
      if (files != null) {
        for (File f : files) {
          org.apache.commons.io.FileUtils.forceDelete(f);
        }
      }
    } else {
      // Runs after the recursion, so subfolders have already been cleaned when they are removed
      // here.
      org.apache.commons.io.FileUtils.cleanDirectory(fldr);
    }
  }

  /**
   * Convenience method to encode a file to a base64 string.
   *
   * @param file A file.
   * @return base64 encoded file contents.
   * @throws IOException if there is a general IO problem.
   */
  public static String base64EncodeFile(File file) throws IOException {
    // The whole file is read into memory. Base64 turns every 3 bytes into 4 chars: 300 bytes
    // become 400 chars.
    return BaseEncoding.base64().encode(Files.toByteArray(file));
  }

  private static final char[] ILLEGAL_CHARS = {'\\', '/', ':', '?', '*', '"', '<', '>', '|'};

  /**
   * @return A copy of the characters that are not allowed in Windows file names.
   */
  public static char[] illegalChars() {
    // The array is cloned so callers cannot change the set used by getSafeFileName.
    return ILLEGAL_CHARS.clone();
  }

  /**
   * Convert filename to fit into Windows file system policy by replacing
   * every illegal character.
   *
   * @param str Filename input string.
   * @param replaceChar The character to substitute; must not be 0 or an illegal character.
   * @return A legal Windows filename.
   */
  public static String getSafeFileName(String str, char replaceChar) {
    Preconditions.checkArgument(replaceChar != 0, "replacement cannot be 0");

    String validStr = str;
    for (char badChar : ILLEGAL_CHARS) {
      // The check sits inside the loop, but replacements only touch a local string, so a rejected
      // replaceChar leaves no partial result.
      Preconditions.checkArgument(badChar != replaceChar,
          "The replacement character is not allowed");
      // Example: "a:b?.txt" with '_' gives "a_b_.txt".
      validStr = validStr.replace(badChar, replaceChar);
    }

    return validStr;
  }

  /**
   * Checks if folder is empty.
   *
   * @param fldr Folder to check.
   * @return Folder is empty.
   */
  public static boolean isFolderEmpty(File fldr) {
    return isFolderEmpty(fldr.toPath());
  }

  /**
   * Checks if a folder is empty.
   *
   * @param p Folder to check.
   * @return Folder is empty.
   */
  public static boolean isFolderEmpty(Path p) {
    try {
      // try-with-resources closes the stream before the result is returned.
      try (DirectoryStream<Path> ds = java.nio.file.Files.newDirectoryStream(p)) {
        return !(ds.iterator().hasNext());
      }
    } catch (IOException ex) {
      // Reached when p cannot be opened as a directory. listFiles returns null for a missing path
      // or plain file, and that counts as empty.
      File[] files = p.toFile().listFiles();
      return files == null || files.length == 0;
    }
  }

  /**
   * Join paths into one absolute system dependent path.
   *
   * @param paths Path items to join.
   * @return Full absolute system dependent path.
   */
  public static String joinPath(String... paths) {
    return join(paths).getAbsolutePath();
  }

  /**
   * Join paths into one system dependent path.
   *
   * @param paths Path items to join.
   * @return Joined file.
   */
  public static File join(String... paths) {
    // At least one element is required. An empty array throws ArrayIndexOutOfBoundsException.
    File f = new File(paths[0]);
    if (paths.length > 1) {
      f = appendToPath(f, Arrays.copyOfRange(paths, 1, paths.length));
    }

    return f;
  }

  /**
   * Appends extra path items onto a base one.
   *
   * @param baseFile Base file taken as a starting point.
   * @param pathItems All path items to append to {@code baseFile}.
   * @return new {@code File} constructed from {@code baseFile} with
   * all items in {@code pathItems} appended.
   */
  public static File appendToPath(File baseFile, String... pathItems) {
    File res = baseFile;
    for (String name : pathItems) {
      res = new File(res, name);
    }

    return res;
  }

  /**
   * Trims file leftmost part of the path to fit specified number of
   * characters, if it does not fit already.
   *
   * @param file File to trim.
   * @param numChars Number of characters to trim to.
   * @return Trimmed string if too long, or unchanged if fits length.
   */
  public static String leftTrimPath(File file, int numChars) {
    String path = file.getAbsolutePath();
    final int totalLength = path.length();
    if (path.length() <= numChars) {
      return path;
    }

    final String ellipsis = "...";

    // Worked example: a 40-char path with numChars 20 gives 40 - 20 + 3 = 23, keeping 17 chars
    // plus "..." = 20. If a separator occurs at or after 23, the cut moves to it. The result then
    // starts with "..." plus the separator and is shorter than numChars.
    int trimToIdx = totalLength - numChars + ellipsis.length();
    int firstSep = path.indexOf(File.separator, trimToIdx);
    if (firstSep >= 0) {
      trimToIdx = firstSep;
    }

    path = ellipsis + path.substring(trimToIdx);

    return path;
  }

  /**
   * Formats filenames to avoid overwriting each other.
   *
   * @param fileName File name.
   * @param postFix File postfix.
   * @param defaultExtension File extension, if any.
   * @return Formatted file name, for example:
   * <pre>
   * getNewPostfixFilename("report.txt", "", null)
   * returns "report.txt" if it does not exist yet, otherwise
   * "report_1.txt", "report_2.txt" and so on
   * </pre>
   */
  public static String getNewPostfixFilename(String fileName, String postFix,
                                             String defaultExtension) {
    // Tries the plain name, then postFix + "_1", "_2" and so on. It returns the first name that
    // does not exist. Example: "report.txt", "" gives "report_1.txt" when "report.txt" exists.
    String finalFileName = getPostfixFilename(fileName, postFix, defaultExtension);
    int counter = 0;

    File f = new File(finalFileName);
    while (f.exists()) {
      counter++;
      finalFileName = getPostfixFilename(fileName, postFix + "_" + counter,
          defaultExtension);
      f = new File(finalFileName);
    }

    return finalFileName;
  }

  /**
   * Formats filenames to avoid overwriting each other.
   *
   * @param fileName Defines name that will be used to generate the new name.
   * @param postFix File postfix.
   * @return Format output example, after invoking
   * {@code getNewPostfixFilename("report.txt", "")}
   * returns {@code report.txt} if it does not exist yet, otherwise
   * {@code report_1.txt}, {@code report_2.txt} and so on.
   */
  public static String getNewPostfixFilename(String fileName, String postFix) {
    return getNewPostfixFilename(fileName, postFix, null);
  }

  /**
   * Formats filenames to follow pattern: {@code filenamepostfix.ext}.
   * Where:<ul>
   * <li>{@code filename} is original filename without extension</li>
   * <li>{@code postfix} is an arbitrary keyword, defined by caller (can be
   * timestamp, sequence number etc.) </li>
   * <li>{@code .ext} file extension starting with . (dot) char.</li>
   * </ul>
   * <p/>
   * If extension does not exist, returns:
   * <pre>filenamepostfix</pre>
   * and if does exist:
   * <pre>filenamepostfix.ext</pre>
   * <p/>
   *
   * @param fileName File name.
   * @param postFix File postfix.
   * @return Formatted file name.
   * @see #getPostfixFilename(String, String, String)
   * @see #getExtension(java.io.File, boolean)
   */
  public static String getPostfixFilename(String fileName, String postFix) {
    return getPostfixFilename(fileName, postFix, null);
  }

  /**
   * Formats filenames to follow pattern: {@code filenamepostfix.ext}.
   * Where:<ul>
   * <li>{@code filename} is original filename without extension</li>
   * <li>{@code postfix} is an arbitrary keyword, defined by caller (can be
   * timestamp, sequence number etc.) </li>
   * <li>{@code .ext} file extension starting with . (dot) char.</li>
   * </ul>
   * Where:<ul>
   * <li>If <b>extension exists</b>, format will be: <b>filenamepostfix.ext</b></li>
   * <li>if <b>extension not exists</b>, but <b>default extension is defined</b>, format
   * will be: <b>fileNamepostfixdefaultExtension</b></li>
   * <li>if <b>extension and default extension are not defined</b>, format will be:
   * <b>filenamepostfix</b></li>
   * </ul>
   * <p/>
   *
   * @param fileName File name.
   * @param postFix File postfix.
   * @param defaultExtension File extension, if any.
   * @return Formatted file name.
   */
  public static String getPostfixFilename(String fileName, String postFix, String defaultExtension) {
    // The extension comes back lowercased, so its case changes. "Report.TXT" with "_v2" gives
    // "Report_v2.txt". Its length matches the original suffix, which keeps the substring cut
    // exact.
    String extension = FileUtils.getExtension(fileName, true); // Get extension (if any) and its length
    String finalFileName;
    if (extension != null && !extension.isEmpty()) { // Has extension, a.k.a. any length
      finalFileName = fileName.substring(0, fileName.length() - extension.length()) + postFix + extension;
    } else { // No extension identified
      if (defaultExtension == null || defaultExtension.isEmpty()) { // No default extension specified
        finalFileName = fileName + postFix;
      } else { // Default extension specified, add suffix
        // defaultExtension is appended verbatim, so it must carry its own dot.
        finalFileName = fileName + postFix + defaultExtension;
      }
    }

    return finalFileName;
  }

  /**
   * Making sure that the parent directory exists before attempting to do something with the file.
   * Implementation uses {@link java.io.File#mkdirs} for creation.
   *
   * @param fileName File path name.
   * @param cleanDirIfExists If set to <b>{@code TRUE}</b> and the parent folder already exists,
   * the file {@code fileName} itself is deleted if it exists.
   * @return True if successful.
   */
  public static boolean createFileDirIfNotExists(String fileName,
                                                 boolean cleanDirIfExists) {
    return createFileDirIfNotExists(new File(fileName), cleanDirIfExists);
  }

  /**
   * Making sure that the parent directory exists before attempting to do something with the file.
   * Implementation uses {@link java.io.File#mkdirs} for creation.
   *
   * @param file File to work with.
   * @param cleanDirIfExists If set to <b>{@code TRUE}</b> and the parent folder already exists,
   * the file itself is deleted if it exists.
   * @return True if successful.
   */
  public static boolean createFileDirIfNotExists(File file, boolean cleanDirIfExists) {
    // A bare name such as "a.txt" has no parent and needs no folder.
    if (file.getParentFile() == null) {
      return true; // No parent folder, do nothing!
    }

    if (!file.getParentFile().exists()) {
      // The file itself cannot exist here, so nothing is deleted in this branch.
      return file.getParentFile().mkdirs();
    } else {
      // Only regular files are removed. A directory at this path is left alone.
      if (cleanDirIfExists && file.exists() && file.isFile()) {
        file.delete();
      }
    }

    return true;
  }

  /**
   * Move files.
   *
   * @param targetFile Target file name where to move source file. Both source and
   * target files may refer to different folders.
   * @param sourceFile Source file name that must be moved.
   * @param overwrite Whether to overwrite already existing file.
   * @return The <code>true</code> if and only if the file was moved;
   * <code>false</code> otherwise.
   * @throws IOException if the existing target file cannot be deleted.
   */
  public static boolean moveFile(String targetFile, String sourceFile, boolean overwrite) throws IOException {
    return moveFile(new File(targetFile), new File(sourceFile), overwrite);
  }

  /**
   * Move files.
   *
   * @param target Target file where to move source file. Both source and
   * target files may refer to different folders.
   * @param source Source file that must be moved.
   * @param overwrite Whether to overwrite already existing file.
   * @return The <code>true</code> if and only if the file was moved;
   * <code>false</code> otherwise.
   * @throws java.io.IOException if the existing target file cannot be deleted.
   */
  public static boolean moveFile(File target, File source, boolean overwrite) throws IOException {
    // A missing source returns false without touching target. Note the argument order: target
    // first.
    if (source.exists()) {
      if (target.exists()) {
        if (!overwrite) {
          return false;
        }

        if (!target.delete()) {
          throw new IOException("File " + target.getAbsolutePath() + " cannot be overwritten!");
        }
      }

      // renameTo reports failure by returning false, not by throwing.
      return source.renameTo(target);
    }

    return false;
  }

  /**
   * Appends one file to another.
   *
   * @param appendTo Target file.
   * @param toAppend The file to append at the end of {@code appendTo}.
   * @return Operation outcome; {@code false} if failed to create the target's folder or
   *         {@code toAppend} does not exist.
   * @throws java.io.IOException If failed to write target file.
   */
  public static boolean appendFile(String appendTo, String toAppend) throws IOException {
    // The source is checked first, so no target folder is created when there is nothing to append.
    File toAppendFile = new File(toAppend);
    if (!toAppendFile.exists()) {
      return false;
    }

    if (!createFileDirIfNotExists(appendTo, false)) {
      return false;
    }

    // The output is opened in append mode (true), so existing content of appendTo is kept and the
    // target is created if missing.
    Files.copy(toAppendFile, Files.newOutputStreamSupplier(new File(appendTo), true));
    return true;
  }

  /**
   * @param dir Extract names from this folder.
   * @return Names of items in source folder.
   */
  public static Iterable<String> listNames(File dir) {
    // list() returns null for a non-directory or on I/O error, which maps to an empty list.
    String[] names = dir.list();
    if (names == null) {
      return Collections.emptyList();
    }
    return ImmutableList.copyOf(names);
  }

  /**
   * Deletes given folder with all contents, if any.
   *
   * @param dir Directory to delete.
   * @throws IOException If anything went wrong, typically a permission problem.
   */
  public static void deleteDirectory(Path dir) throws IOException {
    deleteFileTree(dir, false);
  }


  /**
   * Deletes contents of given folder recursively, keeping specified
   * directory intact.
   *
   * @param dir Folder to clean.
   * @throws IOException If anything went wrong, typically a permission problem.
   */
  public static void cleanDirectory(Path dir) throws IOException {
    deleteFileTree(dir, true);
  }

  /**
   * A missing path or plain file is a no-op and throws nothing.
   */
  private static void deleteFileTree(Path dir, boolean leaveRoot) throws IOException {
    if (!dir.toFile().isDirectory()) {
      return;
    }

    // Deletes as much as possible, then rethrows the last failure, if any
    DirectoryCleaner remover = new DirectoryCleaner(dir, leaveRoot);
    java.nio.file.Files.walkFileTree(dir, remover);
    // The walk always completes because the visitor records failures instead of throwing. Only
    // then is the last failure rethrown.
    remover.checkResult();
  }

  /**
   * Deletes files as they are visited and directories after their contents, keeping going past
   * failures.
   */
  private static class DirectoryCleaner extends SimpleFileVisitor<Path> {
    private final Path root;
    private final boolean keepRoot;
    /**
     * Holds only the most recent failure; earlier ones are overwritten.
     */
    private IOException exception;

    public DirectoryCleaner(Path root, boolean keepRoot) {
      this.root = root;
      this.keepRoot = keepRoot;
    }

    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes attr) throws IOException {
      // deleteFile never throws and always continues the walk.
      return deleteFile(file);
    }

    private FileVisitResult deleteFile(Path p) {
      try {
        java.nio.file.Files.delete(p);
      } catch (IOException ex) {
        exception = ex;
      }
      return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException {
      // The file could not be visited; try deleting it anyway
      return deleteFile(file);
    }

    @Override
    public FileVisitResult postVisitDirectory(Path dir, IOException exc)
            throws IOException {

      assert exc == null : "We should have swallowed all exceptions";

      // Keep the root only when asked to
      if (!dir.equals(root) || !keepRoot) {
        // A folder whose children failed to delete is skipped. A delete attempt on it would only
        // replace the child's failure with a not-empty error.
        if (isFolderEmpty(dir)) {
          deleteFile(dir);
        }
      }

      return FileVisitResult.CONTINUE;
    }

    public void checkResult() throws IOException {
      if (exception != null) {
        throw exception;
      }
    }

  }
}
