package org.alrania.io;

import com.google.common.base.Charsets;
import com.google.common.io.BaseEncoding;
import com.google.common.io.ByteSink;
import com.google.common.io.ByteSource;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Useful for compressing zipped data and files.
 */
public final class ZipUtils {
    
    private static final int BUFFER_SIZE = 1024;
    private static final boolean DEBUG       = false;
    final static BaseEncoding BASE64 = BaseEncoding.base64();

    /**
     * Given a zipped file, unzip its contents to the designated target directory on the file file system.
     * @param zipFile The target zip file.
     * @param targetDirectory The target directory.
     * @throws KongaZipException
     */
    public static void unZip(File zipFile, File targetDirectory) throws KongaZipException {
        // Relative paths are resolved against the working directory here.
        unZip(zipFile.getAbsolutePath(), targetDirectory.getAbsolutePath());
    }

    /**
     * Given a zipped file, unzip its contents to the designated target directory on the file file system.
     * @param zipFilePath The target zip file. Must be a fully qualified path name.
     * @param toPath The target directory, also a fully qualified path name.
     * @throws KongaZipException
     */
    public static void unZip(String zipFilePath, String toPath) throws KongaZipException {
        // Both start as null so the finally block closes only what was opened; a missing zip file
        // leaves both null.
        FileInputStream in = null;
        ZipInputStream zin = null;
        try {
            try {
                in = new FileInputStream(zipFilePath);
            } catch (FileNotFoundException e1) {
                throw new KongaZipException("Zip file (input) not found. " + e1.getMessage(), e1);
            }
            File baseDirectory = new File(toPath);
            if (baseDirectory.exists()) {
                if (!baseDirectory.isDirectory()) {
                    throw new KongaZipException("The base directory \"" + baseDirectory.getAbsolutePath() + "\" is not a directory, it is a regular file.");
                }
            }
            else {
                // The result is not checked. If creation fails, canWrite below is false and the
                // call fails with the write error.
                baseDirectory.mkdirs();
            }
            if (!baseDirectory.canWrite()) {
                throw new KongaZipException("Cannot write to target directory \"" + baseDirectory.getAbsolutePath() + "\". ");
            }
            String baseDirectoryPath = baseDirectory.getAbsolutePath();
            // Entry names are appended directly, so the base must end with a separator. Otherwise
            // "/tmp/out" plus "a.txt" would give "/tmp/outa.txt".
            if (baseDirectoryPath.charAt(baseDirectoryPath.length() - 1) != File.separatorChar)
                baseDirectoryPath += File.separatorChar;
            zin = new ZipInputStream(in);
            ZipEntry entry = null;
            byte [] buffer = new byte[BUFFER_SIZE];
            // Entries are handled in stream order, so a file may arrive before the directory entry
            // for its parent.
            while ((entry = zin.getNextEntry()) != null) {
                int size = 0;
                if (entry.isDirectory()) {
                    File newEntryFile = resolveEntryFile(baseDirectoryPath, entry);
                    if (newEntryFile.exists()) {
                        if (!newEntryFile.isDirectory()) {
                            throw new KongaZipException("A file already exists in the location where a " +
                                    "directory must be created. The offending file is \"" + newEntryFile.getAbsolutePath() +"\".");
                        }
                    }
                    else {
                        boolean success = newEntryFile.mkdirs();
                        if (!success) {
                            throw new KongaZipException("Could not create the folder " + newEntryFile.getAbsolutePath());
                        }
                    }
                }
                else {
                    File unzippedFile = resolveEntryFile(baseDirectoryPath, entry);
                    File parentDirectory = unzippedFile.getParentFile();
                    // Parents are created on demand because an archive need not contain directory
                    // entries.
                    if (!parentDirectory.exists()) {
                        boolean success = parentDirectory.mkdirs();
                        if (!success)
                            throw new KongaZipException("Could not create the folder " + parentDirectory.getAbsolutePath());
                    }
                    // Opened outside the inner try, so a failure to create the file is reported by
                    // the outer catch. An existing file is overwritten.
                    FileOutputStream unzippedFileWriter = new FileOutputStream(unzippedFile);
                    try {
                        // read returns -1 at the end of the current entry, not at the end of the
                        // whole archive.
                        while ((size = zin.read(buffer, 0, BUFFER_SIZE)) > -1) {
                            unzippedFileWriter.write(buffer, 0, size);
                        }
                    } catch (FileNotFoundException e) {
                        throw new KongaZipException("Could not find the path to write the unzipped file to. " +
                                "This is an internal bug. " + e.getMessage(), e);
                    } catch (IOException e) {
                        throw new KongaZipException("I/O Error while writing the unzipped file. " + e.getMessage(), e);
                    } finally {
                        KongaIoUtils.close(unzippedFileWriter);
                    }
                }
                // Positions the stream for getNextEntry and skips any unread data of this entry.
                zin.closeEntry();
            }
        } catch (IOException e) {
            throw new KongaZipException("Failed to get the next zipped entry. " + e.getMessage(), e);
        } finally {
            // Closing zin also closes in. The second close covers a failure before zin was created
            // and has no effect otherwise.
            KongaIoUtils.close(zin);
            KongaIoUtils.close(in);
        }
    }

    /**
     * Builds the target file for a zip entry and rejects entries whose path would leave the base directory.
     * @param baseDirectoryPath The base directory path, ending with the separator character.
     * @param entry The zip entry.
     * @return The file the entry is to be extracted to.
     * @throws IOException
     * @throws KongaZipException If the entry points outside the base directory.
     */
    private static File resolveEntryFile(String baseDirectoryPath, ZipEntry entry) throws IOException, KongaZipException {
        // Backslashes become '/' first, so an entry named with '\' separators is checked and
        // extracted as a nested path rather than as one flat name.
        File entryFile = new File(baseDirectoryPath + getPlatformIndependentName(entry));
        String basePath = new File(baseDirectoryPath).getCanonicalPath();
        // The trailing separator stops a sibling such as "/tmp/outer" from passing as being inside
        // "/tmp/out".
        if (!basePath.endsWith(File.separator))
            basePath += File.separator;
        // Both sides are canonical, so "..", symlinks and repeated separators are resolved before
        // the prefix test. For base "/tmp/out/", an entry "../etc/x" resolves to "/tmp/etc/x" and
        // is rejected.
        if (!entryFile.getCanonicalPath().startsWith(basePath))
            throw new KongaZipException("The zip entry \"" + entry.getName() + "\" points outside the target directory.");
        return entryFile;
    }

    /**
     * Given an entry in a zip file returns the name, with any '\' path separators replaced by '/'.
     * Used when unzipping.
     * @param entry A zip entry object.
     * @return The zip entry's full path name, accounting for differences in operating systems.
     */
    public static String getPlatformIndependentName(ZipEntry entry) {
        String pathRaw = entry.getName();
        return pathRaw.replace('\\', '/');
    }

    /**
     * Given a target directory, creates a zipped file in the file system.
     * @param sourceDirectory The target directory.
     * @param zipTarget The file where the directory should be zipped.
     * @throws KongaZipException
     */
    public static void zip(File sourceDirectory, File zipTarget) throws KongaZipException {
        zip(sourceDirectory.getAbsolutePath(), zipTarget.getAbsolutePath());
    }

    /**
     * Given a target directory, creates a zipped file in the file system. Nested directories are
     * added recursively.
     * @param sourcePath The path to the target directory.
     * @param zipTargetPath A path where the directory should be zipped. Should be a fully qualified path name.
     * @throws KongaZipException
     */
    public static void zip(String sourcePath, String zipTargetPath) throws KongaZipException {
        ZipFileWriter writer = new ZipFileWriter(zipTargetPath);
        File sourceDirectory = new File(sourcePath);
        if (sourceDirectory.exists()) {
            if (!sourceDirectory.isDirectory()) {
                throw new KongaZipException("The source directory \"" + sourcePath + "\" is not a directory, it is a regular file.");
            }
        }
        else {
            throw new KongaZipException("The source directory \"" + sourcePath + "\" does not exist.");
        }
        try {
            // Names are relative to the parent of the source, so they begin with the source
            // directory name. Source "/data/proj" and file "/data/proj/a/b.txt" give the entry
            // "proj/a/b.txt".
            String fileRootPath = sourceDirectory.getParentFile().getCanonicalPath();
         // Get a listing of the directory content
            File[] dirList = sourceDirectory.listFiles();
            // Loop through dirList, and zip the files
            for (File f : dirList) {
                addToZip(f, fileRootPath, writer);
            }
            writer.closeZipFile();
        }
        catch(FileNotFoundException fnfe) {
            throw new KongaZipException("Could not zip the a file. " + fnfe.getMessage(), fnfe);
        }
        catch(IOException ioe) {
            throw new KongaZipException("I/O exception while zipping. " + ioe.getMessage(), ioe);
        }
    }

    /**
     * Add a file, or all the files under a directory, to the zip being written.
     * @param zipFile The file or directory to add.
     * @param fileRootPath The root path that entry names are made relative to.
     * @param writer The writer of the zip file.
     * @throws IOException
     */
    private static void addToZip(File zipFile, String fileRootPath, ZipFileWriter writer) throws IOException {
        // Only files become entries; an empty directory adds nothing to the archive.
        if(zipFile.isDirectory()) {
            File[] dirList = zipFile.listFiles();
            for (File f : dirList) {
                addToZip(f, fileRootPath, writer);
            }
        }
        else {
            String entryFullPath = zipFile.getCanonicalPath();
            // Canonical paths resolve symlinks, so a linked file whose target lies outside the
            // root is skipped without error.
            if (entryFullPath.startsWith(fileRootPath)) {
                // The +1 drops the separator that follows the root.
                String entryName = entryFullPath.substring(fileRootPath.length()+1);
                writer.add(entryFullPath, entryName);
            }
        }
    }

    /**
     * Returns a collection of {@link ZipEntry}s filtered according to the input arguments. Errors while closing
     * the zip file are printed and otherwise ignored.
     * @param zipFilePath The path to the target zip file.
     * @param suffix Target the zip entries whose names end with the specific suffix. If {@code null}, then all entries are returned.
     * @return List of zip file entries.
     * @throws IOException
     */
    public static List<ZipEntry> getZipEntries(String zipFilePath, String suffix) throws IOException {
        List<ZipEntry> zipEntries = new ArrayList<ZipEntry>();
        // Opened before the try, so if opening fails there is nothing to close and the IOException
        // propagates.
        ZipFile zipFile = new ZipFile(zipFilePath);
        try {
            final Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                final ZipEntry entry = entries.nextElement();
                // The suffix is matched case-sensitively against the full entry name, including
                // its path. An empty suffix keeps every entry.
                if ((suffix != null) && (!entry.getName().endsWith(suffix)))
                    continue;
                zipEntries.add(entry);
            }
        }
        finally {
            try {
                // The returned entries stay usable as metadata, but reading their content needs a
                // new ZipFile.
                zipFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }  
        }
        return zipEntries;
    }

    /**
     * Given a file, get the deflated contents in a byte array.
     * @param filePath THe path to the target file.
     * @return The deflated content.
     * @throws IOException
     */
    public static byte[] deflateFileContents(String filePath) throws IOException {
        return deflateFileContents(new File(filePath));
    }
    
    /**
     * Given a file, get the deflated contents in a byte array.
     * @param file The target file.
     * @return The deflated content.
     * @throws IOException
     */
    public static byte[] deflateFileContents(File file) throws IOException {
        return deflateInputStream(new FileInputStream(file));
    }
    
    public static byte[] deflateByteSource(ByteSource bs) throws IOException {
        // deflateInputStream closes inp too; the second close from this try has no effect.
        try (final InputStream inp = bs.openStream()) {
            return deflateInputStream(inp);
        }
        
    }
    
    
    /**
     * Deflate the contents of the given input stream. The stream is closed afterwards.
     * @param inp The input stream.
     * @return The compressed data.
     * @throws IOException 
     */
    public static byte[] deflateInputStream(InputStream inp) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Set the compression level high.
        Deflater compressor = new Deflater(Deflater.BEST_COMPRESSION);
        // Default zlib wrapping is kept, so the output starts with the two-byte header 0x78 0xDA
        // that isLikelyZipped(byte[]) checks for. inflate() expects the same wrapping.
        DeflaterOutputStream dos = new DeflaterOutputStream(baos, compressor);
        try {
            byte[] readBuffer = new byte[BUFFER_SIZE];
            int bytesIn = 0;
            while ((bytesIn = inp.read(readBuffer, 0, BUFFER_SIZE)) > -1) {
                dos.write(readBuffer, 0, bytesIn);
            }
        }
        finally {
            // The input stream is closed here in every case, including the file stream opened by
            // deflateFileContents.
            KongaIoUtils.close(inp);
            // Closing dos finishes the deflate stream and writes its trailer, so toByteArray must
            // come after it or the result is cut short. Closing a ByteArrayOutputStream does not
            // clear its contents.
            KongaIoUtils.close(dos);
            KongaIoUtils.close(baos);
            // dos does not end a deflater that it was given.
            compressor.end();
        }
        return baos.toByteArray();  
    }

    /**
     * Given a file, get the deflated contents in base64 encoded string.
     * @param filePath THe path to the target file.
     * @return The encoded zipped string.
     * @throws IOException
     */
    public static String deflateAndBase64EncodeFileContents(String filePath) throws IOException {
        return deflateAndBase64EncodeFileContents(new File(filePath));
    }

    public static String deflateAndBase64EncodeFileContents(File file) throws IOException {
        byte[] deflated = deflateFileContents(file);
        return BASE64.encode(deflated);
        
    }

    /**
     * Given an input stream, get the deflated contents in base64 encoded string.
     * @param stream Input stream containing the data.
     * @return The encoded zipped string.
     * @throws IOException
     */
    public static String deflateAndBase64EncodeInputStream(InputStream stream) throws IOException {
        return BASE64.encode(deflateInputStream(stream));
    }


    /**
     * Deflate and base 64 encode with UTF-8 charset.
     * @param payLoad The source payload for the deflate and encoding. It is assumed that the content of this string will be
     *                managed and written using the UTF-8 character set.
     * @return The deflated and base 64 encoded string.
     */
    public static String deflateAndBase64EncodeString(String payLoad) {
        return deflateAndBase64EncodeString(payLoad, Charsets.UTF_8);
    }

    /**
     * Write the given input to a byte array output stream. Deflate the
     * array and finally base 64 encode it.
     * @param payLoad The source payload for the deflate and encoding.
     * @param charSet The character set that will be in effect when writing out the bytes from the payload string.,
     * @return The deflated and base 64 encoded string.
     */
    public static String deflateAndBase64EncodeString(String payLoad, Charset charSet) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
            // The try closes dos before toByteArray so the stream is finished. An empty payload
            // still yields a short, valid stream.
            try (DeflaterOutputStream dos = new DeflaterOutputStream(baos, deflater)) {
                dos.write(payLoad.getBytes(charSet));
            } finally {
                deflater.end();
            }
            return BASE64.encode(baos.toByteArray());
        }
        catch (IOException wrapme) {
            // Writes go only to memory, and the exception is rethrown unchecked to keep
            // IOException out of the signature.
            throw new RuntimeException(wrapme);
        }
    }
    
    
    
    
    /**
     * Given a zipped string encoded in base64, get a string.
     * @param baseLoad The target zipped string.
     * @return The unzipped string.
     * @throws DataFormatException
     */
    public static String base64DecodeAndInflateString(String baseLoad) throws DataFormatException {
        try {
            return base64DecodeAndInflateString(baseLoad, Charsets.UTF_8);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Base64 decode, inflate (unzip) and then create the resulting string with the given character set.
     * @param baseLoad The baseLoad that is to be unzipped and decoded.
     * @param charSet The character set to use to build the subsequent string.
     * @return The base64 decoded and unzipped string.
     * @throws DataFormatException In addition to being decoded, this string should also be zipped.
     * @throws UnsupportedEncodingException
     */
    public static String base64DecodeAndInflateString(String baseLoad, Charset charSet) throws DataFormatException, UnsupportedEncodingException {
        byte[] unzippedBytes = base64DecodeAndInflateStringAsBytes(baseLoad);
        // Byte sequences that are invalid in charSet become replacement characters rather than
        // raising an error.
        return new String(unzippedBytes, charSet);
    }

    /**
     * Base 64 decode and inflate the payload.
     * @param baseLoad The load to decode and inflate.
     * @return The decoded and inflated bytes.
     * @throws DataFormatException
     */
    public static byte[] base64DecodeAndInflateStringAsBytes(String baseLoad) throws DataFormatException {
        // Uses Guava's standard alphabet with padding. Malformed input, URL-safe characters or
        // line breaks raise IllegalArgumentException rather than DataFormatException.
        byte[] decoded = BASE64.decode(baseLoad);
        return inflate(decoded);
    }
    
    public static byte[] inflate(byte[] bites) throws DataFormatException {
        // Expects zlib-wrapped data such as the deflate methods here produce. Raw deflate or gzip
        // data raises DataFormatException.
        Inflater decompressor = new Inflater();
        try {
            decompressor.setInput(bites);
            decompressor.finished();
            ByteArrayOutputStream unzipBaos = new ByteArrayOutputStream();
            final byte[] buffer = new byte[BUFFER_SIZE];
            int bytesReadIn;
            // inflate returns 0 both at the end of the stream and when input runs out, so truncated
            // data returns the bytes decoded so far without an exception.
            while((bytesReadIn = decompressor.inflate(buffer)) > 0) {
                unzipBaos.write(buffer, 0, bytesReadIn);
            }
            return unzipBaos.toByteArray();
        } finally {
            decompressor.end();
        }
    }
    
    public static void inflateToOutputStream(byte[] bites, OutputStream out) throws IOException {
        // Corrupt data surfaces as a ZipException from write. out is not closed here; closing it
        // stays with the caller.
        Inflater inflater = new Inflater();
        try {
            InflaterOutputStream ios = new InflaterOutputStream(out, inflater);
            ios.write(bites);
        } finally {
            inflater.end();
        }
    }
    
    public static void inflateToByteSink(byte[] bites, final ByteSink bs) throws IOException {
        // The sink's stream is opened and closed here.
        try (final OutputStream out = bs.openStream()) {
            inflateToOutputStream(bites, out);
        }
    }
    
    
    /**
     * As the method name suggests, determine whether the given file is likely zipped. I say likely, not definitely.
     * By reading the first three bytes, and then testing their presences or absence of the compression signature,
     * this method determines if the file is LIKELY zipped.
     * @param testParam The test subject.
     * @return {@code True} if the file is likely compressed, otherwise {@code false}.
     */
    public static boolean isLikelyZipped(File testParam) {
        FileInputStream is = null;
        try {
            is = new FileInputStream(testParam);
            return isLikelyZipped(is);
        } catch (IOException e) {
            // A missing or unreadable file is reported as not zipped rather than thrown.
            e.printStackTrace();
            return false;
        }
        finally {
            KongaIoUtils.close(is);
        }
    }
    
    /**
     * As the method name suggests, determine whether the given file is likely zipped. I say likely, not definitely.
     * By reading the first three bytes, and then testing their presences or absence of the compression signature,
     * this method determines if the file is LIKELY zipped. This method does NOT do the reset of the InputStream argument.
     * This should be done on the caller.
     * @param testStream The test subject.
     * @return {@code True} if the file is likely compressed, otherwise {@code false}.
     */

    public static boolean isLikelyZipped(InputStream testStream) {
        try {
            byte[] testBytes = new byte[3];
            // A short read of fewer than three bytes counts as not zipped, even if more data would
            // follow. Up to three bytes are consumed either way. Only the headers 0x78 0xDA and
            // 0x78 0x9C are accepted, so zlib data written at other levels reads as not zipped,
            // and an input of exactly two bytes is rejected.
            return (testStream.read(testBytes) == 3) && (isLikelyZipped(testBytes));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Determine whether the given bytes are likely zipped, by testing the first two of at least three bytes
     * for the ZLIB compression signature.
     * @param possibleBites The bytes to test.
     * @return {@code True} if the bytes are likely compressed, otherwise {@code false}.
     */
    public static boolean isLikelyZipped(byte[] possibleBites) {
        // Magic number at the top for ZLIB compression.
        return (possibleBites.length > 2) &&
               (possibleBites[0] == 0x78) &&
               ((possibleBites[1] == (byte)0xda) || (possibleBites[1] == (byte)0x9c));
    }

    /**
     * Base64 decode, then inflate and write the result to the given file.
     * @param input The base64 encoded and zipped bytes.
     * @param output The target output for byte writes.
     * @throws IOException
     */
    public static void base64DecodeAndInflateToFile(String input, File output) throws IOException {
        inflateToFile(BASE64.decode(input), output);
    }

    public static void inflateToFile(byte[] input, File target) throws IOException {
        // Creates or truncates target; the try closes the file after inflating.
        try (OutputStream os = new BufferedOutputStream(new FileOutputStream(target))) {
            inflateToOutputStream(input, os);
        }
    }

    /**
     * This class is not intended to be instantiated.
     */
    private ZipUtils() {
        
    }

    
    
    
}
