/*
 * Holds text that is deflate-compressed and then Base64-encoded, built from a byte source or a
 * string and turned back into a string, a byte sink or a file. Compressing and inflating go
 * through ZipUtils helpers; equality, hash code and toString use only the encoded string.
 */
package org.alrania.io;

import com.google.common.io.BaseEncoding;
import com.google.common.io.ByteSink;
import com.google.common.io.ByteSource;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.zip.DataFormatException;

public final class CompressedAndBase64EncodedString {

  private final String data;

  public static CompressedAndBase64EncodedString encode(ByteSource source) throws IOException {
    // The whole source is deflated into memory before encoding.
    byte[] bytes = ZipUtils.deflateByteSource(source);
    String encodedData = ZipUtils.BASE64.encode(bytes);
    return new CompressedAndBase64EncodedString(encodedData);
  }

  public static CompressedAndBase64EncodedString compress(String s) {
    return new CompressedAndBase64EncodedString(
      ZipUtils.deflateAndBase64EncodeString(s));
  }

  /**
   * @param data string containing base64 and deflate zip format encoded data
   */
  public CompressedAndBase64EncodedString(String data) {
    // The string is stored unchecked, so a malformed value fails only later, in inflate or decode.
    this.data = data;
  }

  public String inflate() throws DataFormatException {
    return ZipUtils.base64DecodeAndInflateString(data);
  }  
  
  public void inflateToByteSink(ByteSink out) throws IOException, DataFormatException {
    // The whole Base64 text is decoded into one byte array first, then inflated into the sink.
    ZipUtils.inflateToByteSink(decode(), out);
  }

  public void inflateToFile(File toFile) throws IOException, DataFormatException {
    inflateToByteSink(Files.asByteSink(toFile));
  }

  public String getCompressedRepresentation() {
    return data;
  }

  @Override
  public int hashCode() {
    return data.hashCode();
  }

  @Override
  public boolean equals(Object that) {
    if (that == this) {
      return true;
    }

    return that instanceof CompressedAndBase64EncodedString
      && data.equals(((CompressedAndBase64EncodedString) that).data);
  }

  @Override
  public String toString() {
    return data;
  }

  public byte[] decode() {
    // Uses Guava's standard Base64 alphabet directly, while encode goes through ZipUtils.BASE64;
    // the two must agree for inflateToByteSink to read what encode wrote.
    return BaseEncoding.base64().decode(data);
  }

}
