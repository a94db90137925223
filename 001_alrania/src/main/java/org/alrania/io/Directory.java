package org.alrania.io;

import com.google.common.base.Charsets;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;
import org.alrania.system.callback.Consumer;

/**
 * A class representing a directory on a file system.
 */
public final class Directory implements Comparable<Directory>  {

  /**
   * Wraps any File without checking that it is a directory or exists.
   */
  public final static Function<File, Directory> FILE_TO_DIRECTORY = new Function<File, Directory>() {
    @Override
    public Directory apply(File input) {
      return new Directory(input);
    }
  };

  /**
   * The only state; equality, hashing and ordering all use File's pathname comparison, so /a and
   * /a/../a are different directories.
   */
  private final File path;

  public static Directory parentOf(File file) {
    final File parent = file.getParentFile();
    // Null when the pathname has no parent part, as for new File("report.txt").
    return parent != null ? new Directory(parent) : null;
  }

  /**
   * Wraps the system temporary directory in a new {@code Directory} object.
   * 
   * @return the system temporary directory
   */
  public static Directory tempFolder() {
    // Both properties are set by the JVM at startup.
    return new Directory(System.getProperty("java.io.tmpdir"));
  }

  /**
   * Wraps the user home directory in a new {@code Directory} object.
   * 
   * @return the user home directory
   */
  public static Directory userHome() {
    return new Directory(System.getProperty("user.home"));
  }

  /**
   * Creates a directory object for the given parent pathname and child file path.
   * 
   * @param parentPathname the name of the parent directory
   * @param child the name of the child directory
   * @see File#File(String, String)
   */
  public Directory(String parentPathname, String child) {
    // Two strings bind to this constructor rather than the varargs one, so File(String, String)
    // rules apply.
    this(new File(parentPathname, child));
  }

  /**
   * Creates a directory object for the given parent and child pathname.
   * 
   * @param parent directory of the parent directory
   * @param child the child directory pathname
   * @see File#File(File, String)
   */
  public Directory(File parent, String child) {
    this(new File(parent, child));
  }

  /**
   * Creates a directory object for the given parent and children path names.
   * 
   * @param parent the parent directory
   * @param names the children pathnames
   */
  public Directory(Directory parent, String... names) {
    this(parent.asJavaFile(), names);
  }

  /**
   * Creates a directory object for the given parent and children path names.
   * 
   * @param parent the parent directory
   * @param names the children pathnames
   */
  public Directory(Directory parent, Iterable<String> names) {
    this(parent.asJavaFile(), Iterables.toArray(names, String.class));
  }

  /**
   * Creates a directory object for the given {@code path}.
   * 
   * @param path the path
   */
  public Directory(Path path) {
    // Path.toFile throws UnsupportedOperationException for paths outside the default file system.
    this(path.toFile());
  }

  /**
   * Creates a directory object that points to same {@code path} as the parameter
   * {@code directory}.
   * 
   * @param directory the path for the new directory object
   */
  @Deprecated
  public Directory(Directory directory) {
    // File is immutable, so the copy is equal to and interchangeable with directory.
    this(directory.asJavaFile());
  }

  /**
   * Creates a directory object under the {@code Paths#get(first, more)} path.
   * 
   * @param first the path string or initial part of the path string
   * @param more additional strings to be joined to form the path string
   *         
   * @see Paths#get(String, String...)
   */
  public Directory(String first, String... more) {
    // Only chosen for three or more strings or an explicit array; one or two strings bind to the
    // non-varargs constructors.
    this(Paths.get(first, more));
  }

  public Directory(File first, String... names) {
    File localPath = first;
    // Each name adds one level; with no names the result is first itself.
    for (String name : names) {
      localPath = new File(localPath, name);
    }
    this.path = localPath;
  }

  /**
   * Creates a directory object for the given pathname.
   * 
   * @param pathname the absolute path of this directory
   */
  public Directory(String pathname) {
    this(new File(pathname));
  }

  /**
   * Creates a directory object for the given file path.
   * 
   * @param path the absolute path of this directory
   */
  public Directory(File path) {
    this.path = Preconditions.checkNotNull(path, "path");
  }

  /**
   * Returns the path of this directory as file object.
   * 
   * @return the path of this directory as file object
   */
  public File asJavaFile() {
    return path;
  }

  /**
   * Converts this directory to a path object.
   * 
   * @return the path object
   *         
   * @see File#toPath
   * 
   */
  public Path toPath() {
    return path.toPath();
  }

  /**
   * Returns the name of the directory denoted by this path.
   * 
   * @return the name of the directory
   */
  public String getName() {
    return path.getName();
  }

  public String getAbsolutePath() {
    return path.getAbsolutePath();
  }

  public String getCanonicalPath() throws IOException {
    return path.getCanonicalPath();
  }

  /**
   * Returns whether this directory or file exists in the file system.
   * 
   * @return whether this directory or file exists in the file system
   */
  public boolean exists() {
    return path.exists();
  }

  /**
   * Returns whether this directory exists in the file system.
   * 
   * @return whether this directory exists in the file system
   */
  public boolean existsAsDirectory() {
    return path.exists() && path.isDirectory();
  }

  /**
   * Attempts to create the directory denoted by this path, including all necessary
   * parent directories.
   * 
   * <p>Note that if this operation fails it may have succeeded in creating some
   * of the necessary parent directories.
   * 
   * @return {@code true} if the directory exists or is created, otherwise returns {@code false}
   */
  public boolean createOnDisk() {
    try {
      // Returns true also when the directory already existed; a regular file at the path gives
      // false.
      createOnDiskOrFail();
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * Attempts to create the directory denoted by this path, including all necessary
   * parent directories.
   * 
   * <p>Note that if this operation fails it may have succeeded in creating some
   * of the necessary parent directories.
   * 
   * @throws IOException if the creation fails
   */
  public void createOnDiskOrFail() throws IOException {
    // isDirectory follows symbolic links, so a link to a directory returns early.
    if (existsAsDirectory()) {
      return;
    }

    Files.createDirectories(path.toPath());
  }

  /**
   * Returns the parent of this file.
   * 
   * @return the parent of this file or {@code null} if this file does not have a parent
   */
  public Directory parent() {
    return parentOf(path);
  }

  /**
   * Returns whether this directory contains the given file.
   * 
   * @param file the file to be checked
   * @return {@code true} if the given {@code file}'s parent is this directory,
   *         otherwise returns {@code false}
   */
  public boolean contains(File file) {
    // Only direct children match, compared by pathname: /a contains /a/b but not /a/./b, and
    // nothing is checked on disk.
    return path.equals(file.getParentFile());
  }

  /**
   * Returns whether this directory contains the given file.
   * 
   * @param filename the file to be checked
   * @return {@code true} if this directory contains the file, otherwise returns {@code false}
   */
  public boolean contains(String filename) {
    // Any simple name such as "report.txt" yields true, since its parent is this path; a name with
    // a separator yields false.
    return contains(getFile(filename));
  }

  /**
   * Creates a new directory object with the given {@code filename} as a child
   * under the directory represented by this class.
   * 
   * <p>Note that the child directory is not necessarily created.
   * 
   * @param filename the name of the child directory
   * 
   * @return the new, initialized, but maybe not created directory
   *         
   * @see Directory#Directory(File, String)
   */
  public Directory subDirectory(String filename) {
    return new Directory(path, filename);
  }

  /**
   * Returns the file with the specified {@code filename} under this directory.
   * 
   * @param filename the name of the file
   * @return the file
   */
  public File getFile(String filename) {
    return new File(path, filename);
  }

  /**
   * Returns a {@code File} object under this directory that does not exist yet, named
   * after the suggested name, with a number appended to the base name if needed.
   * 
   * @param suggestedName an arbitrary name for a file
   * @return the file with a unique name
   */
  public File getFileWithUniqueName(final String suggestedName) {
    // Any directory part of suggestedName is dropped from base, but the first try uses
    // suggestedName unchanged.
    String base = FilenameUtils.getBaseName(suggestedName);
    String ext = FilenameUtils.getExtension(suggestedName);

    for (int i = 1; i <= Integer.MAX_VALUE; i++) {
      String testFileName;
      if (i == 1) {
        testFileName = suggestedName;
      } else {
        // For "data.csv" the candidates are data.csv, then "data (2).csv", "data (3).csv" and so
        // on.
        testFileName = base + " (" + i + ")" + (ext.isEmpty() ? "" : "." + ext);
      }

      File testFile = getFile(testFileName);
      // Only existence is checked and nothing is created, so another process may take the name
      // before the caller does.
      if (!testFile.exists()) {
        return testFile;
      }
    }

    throw new RuntimeException("Apologies, but the directory " + getAbsolutePath() +
        " is absolutely full of files with the requested name.");
  }

  /**
   * Returns the names of the files and directories in this directory.
   * 
   * @return the names of this directory
   */
  public Iterable<String> listNames() {
    return FileUtils.listNames(path);
  }

  public Iterable<File> listContents() {
    // listFiles returns null for a missing path, a regular file or an I/O error; all become an
    // empty list. Order is unspecified.
    return toIterable(path.listFiles());
  }

  private static Iterable<File> toIterable(File[] files) {
    return files != null ? Arrays.asList(files) : Collections.emptyList();
  }

  /**
   * Lists the files that the filter accepts.
   * 
   * @param filter the filter
   * @return the list of files accepted by the filter
   */
  public Iterable<File> listContents(FileFilter filter) {
    // Same null-to-empty mapping as listContents(); the filter sees every direct entry, files and
    // directories alike.
    return toIterable(path.listFiles(filter));
  }

  /**
   * Adds all the files in this folder and it's sub-folders, that are acceptable to the
   * given filter, into a list.
   * 
   * @param filter the condition to filter files. All files that are acceptable, are
   *                added into the list.
   * @return a list with all matching files
   * @see FileFilters
   */
  public Iterable<File> listContentsRecursively(FileFilter filter) {
    final ArrayList<File> files = Lists.newArrayList();
    collectFilesRecursively(this, filter, files);
    return files;
  }

  /**
   * Adds all matching files in the given folder and it's sub-folders into the given list.
   * 
   * @param dir the folder to search for the files
   * @param files the list to add the acceptable files to
   */
  private static void collectFilesRecursively(Directory dir, FileFilter filter, List<File> files) {
    // Descends into every subdirectory whether or not the filter accepts it, following symbolic
    // links except one to a folder that holds it; an accepted directory is added before its
    // contents.
    for (File file : dir.listContents()) {
      if (filter.accept(file)) {
        files.add(file);
      }
      if (file.isDirectory() && !isLinkToAncestor(file)) {
        collectFilesRecursively(new Directory(file), filter, files);
      }
    }
  }

  /**
   * @return whether file is a symbolic link to a folder that holds it, so that a walk descending
   *         into it would never end
   */
  static boolean isLinkToAncestor(File file) {
    Path link = file.toPath().toAbsolutePath();
    if (Files.isSymbolicLink(link)) {
      try {
        for (Path parent = link.getParent(); parent != null; parent = parent.getParent()) {
          if (Files.isSameFile(parent, link)) {
            return true;
          }
        }
      } catch (IOException e) {
        // A folder that cannot be read is not this link's target.
      }
    }
    return false;
  }

  public Iterable<File> listFiles() {
    return listContents(FileFilters.FILES);
  }

  public Iterable<Directory> listDirectories() {
    // The listing happens now; Directory objects are created lazily on each iteration.
    return Iterables.transform(toIterable(path.listFiles(FileFilters.DIRECTORIES)),
                               FILE_TO_DIRECTORY);
  }

  public Iterable<Directory> listDirectories(final FileFilter filter) {
    return Iterables.filter(listDirectories(), new Predicate<Directory>() {
      @Override
      public boolean apply(Directory input) {
        // The filter sees the wrapped File, not the Directory.
        return filter.accept(input.path);
      }
    });
  }

  /**
   * Returns if this directory is empty or not.
   * 
   * @return {@code true} if this directory is empty, otherwise returns {@code false}
   */
  public boolean isEmpty() {
    return FileUtils.isFolderEmpty(path);
  }

  /**
   * Deletes this directory recursively including all its contents.
   * 
   * @return returns {@code true} if the directory was deleted, otherwise returns {@code false}
   */
  public boolean delete() {
    try {
      forceDelete();
      return true;
    } catch (IOException e) {
      // Only IOException maps to false; runtime exceptions still propagate.
      return false;
    }
  }

  /**
   * Deletes this directory recursively including all its contents.
   * 
   * @throws IOException if the target cannot be deleted
   */
  public void forceDelete() throws IOException {
    FileUtils.deleteDirectory(toPath());
  }

  /**
   * Removes the contents of this directory.
   * 
   * @throws IOException if the operation fails
   */
  public void clear() throws IOException {
    FileUtils.cleanDirectory(this.toPath());
  }

  /**
   * Deletes the files under this directory that are accepted by the given filter.
   * 
   * @param fileFilter the filter used for selecting the files under this folder for
   *                deletion.
   * @return a set of the files that were not deleted.
   */
  public Set<File> deleteFiles(FileFilter fileFilter) {
    final Set<File> notDeleted = Sets.newHashSet();
    new MatchingFilesProcessor(fileFilter, new Consumer<File>() {
      @Override
      public void handle(final File file) {
        // File.delete fails on a non-empty directory, which then lands in the returned set.
        if (!file.delete()) {
          notDeleted.add(file);
        }
      }
    }).process(this);
    return notDeleted;
  }

  /**
   * @param to the destination directory
   * @return {@code true} if and only if the renaming succeeded; {@code false} otherwise
   * @see File#renameTo(File)
   */
  public boolean renameTo(Directory to) {
    // Returns false instead of throwing; the move may fail across file systems, depending on the
    // platform.
    return path.renameTo(to.path);
  }

  /**
   * Copies this directory recursively to the given folder.
   * 
   * @param destinationFolder the folder this directory is copied to.
   * @throws IOException If the copying fails, the exception is thrown.
   */
  public void copyTo(Directory destinationFolder) throws IOException {
    // createOnDisk also returns true when the destination already exists, so copying into an
    // existing folder is allowed.
    if (destinationFolder.createOnDisk()) {
      // Copies the contents of this directory into destinationFolder, not this directory as a
      // subfolder of it.
      org.apache.commons.io.FileUtils.copyDirectory(path, destinationFolder.path);
    } else {
      throw new IOException("Could not create the destination folder " + destinationFolder);
    }
  }

  /**
   * Copies the given file into this folder, keeping its file name.
   * 
   * @param srcFile the File to copy.
   * @return the target file.
   * @throws IOException if the copying fails.
   */
  public File copyFileToThisFolder(File srcFile) throws IOException {
    // An existing file of the same name in this folder is overwritten.
    org.apache.commons.io.FileUtils.copyFileToDirectory(srcFile, path);
    File targetFile = getFile(srcFile.getName());
    if (targetFile.exists()) {
      return targetFile;
    } else {
      throw new IOException("Failed to copy the file.");
    }
  }

  /**
   * Writes the given {@code fileContent} with the charset {@code UTF-8}
   * to a file with the given {@code fileName}.
   * 
   * @param fileName the name of the file to write the {@code fileContent} to,
   *                   e.g. "file.txt"
   * @param fileContent the content to write to the file
   * @throws IOException if the write fails
   */
  public void writeFileInUTF8(String fileName, String fileContent) throws IOException {
    writeFile(fileName, fileContent, Charsets.UTF_8);
  }

  /**
   * Writes the given {@code fileContent} to a file with the given {@code fileName}.
   * 
   * @param fileName the name of the file to write the {@code fileContent} to,
   *                   e.g. "file.txt"
   * @param fileContent the content to write to the file
   * @param charset the charset to use for converting the {@code fileContent} to bytes
   * @throws IOException if the write fails
   */
  public void writeFile(String fileName, String fileContent, Charset charset) throws IOException {
    // Replaces any existing content; the file is created if missing, but this directory must
    // already exist.
    com.google.common.io.Files.write(fileContent, new File(path, fileName), charset);
  }

  @Override
  public boolean equals(Object that) {
    if (that == this) {
      return true;
    }
    if (that instanceof Directory) {
      return path.equals(((Directory) that).path);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return path.hashCode();
  }

  @Override
  public String toString() {
    return path.toString();
  }

  /**
   * Returns the set of the names of the files and directories in the current directory.
   * 
   * @return the set of the files and directories names
   */
  public Set<String> getNamesOfFilesAndDirectories() {
    // Direct children only, in no particular order.
    Set<String> contentNames = Sets.newHashSet();
    for (File file : listContents()) {
      contentNames.add(file.getName());
    }

    return contentNames;
  }

  /**
   * @return statistics about the files and directories contained in this directory
   */
  public Stats getStats() {
    return new Stats(this);
  }

  @Override
  public int compareTo(Directory that) {
    // Lexicographic pathname order; File decides case sensitivity per platform.
    return path.compareTo(that.path);
  }

  /**
   * The statistics about the number of files, folders and the total size of the files
   * in a folder.
   */
  public static final class Stats {
    private int numberOfFiles;
    private int numberOfDirs;
    private long totalSizeInBytes;

    /**
     * Counts at construction, so later changes on disk are not reflected.
     */
    public Stats(Directory directory) {
      processDirectory(directory.path);
    }

    private void processDirectory(File dir) {
      // Counts directories at every depth but not the root: a root holding a/ with files of 10 and
      // 20 bytes gives 2 files, 1 folder, 30 bytes.
      for (File file : new Directory(dir).listContents()) {
        if (file.isDirectory()) {
          numberOfDirs++;
          if (!isLinkToAncestor(file)) {
            processDirectory(file);
          }
        } else {
          numberOfFiles++;
          totalSizeInBytes += file.length();
        }
      }
    }

    public int getNumberOfFiles() {
      return numberOfFiles;
    }

    public int getNumberOfDirectories() {
      return numberOfDirs;
    }

    public long getTotalSizeInBytes() {
      return totalSizeInBytes;
    }

    /**
     * Returns whether the directory is empty
     * 
     * @return whether the directory is empty
     */
    public boolean isEmpty() {
      return numberOfFiles == 0 && numberOfDirs == 0;
    }
    
    @Override
    public String toString() {
      // Sizes are raw byte counts with no unit scaling.
      return String.format("%d file(s), %d folder(s), total size: %d b",
          numberOfFiles, numberOfDirs, totalSizeInBytes);
    }
  }
}
