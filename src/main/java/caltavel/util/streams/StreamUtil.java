package caltavel.util.streams;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/** Stream utilities. */
public class StreamUtil {

  /**
   * Creates and returns an {@link InputStreamReader} over the specified {@code inputStream} that
   * assumes UTF-8 charset.
   */
  public static InputStreamReader createInputStreamReaderUtf8(InputStream inputStream) {
    try {
      return new InputStreamReader(inputStream, "UTF-8");
    } catch (UnsupportedEncodingException error) {
      // UTF-8 is a charset every Java platform must support, so this exception cannot be thrown.
      throw new AssertionError("Unreachable");
    }
  }

  /**
   * Completely drains the specified {@code inputStream} as UTF-8 character string.
   * @param inputStream input stream
   * @return {@code null} if specified {@code inputStream} is null; otherwise contents of the stream
   * @throws IOException if cannot read input stream
   */
  public static String drainAsUtf8(InputStream inputStream) throws IOException {
    if (inputStream == null) return null;
    InputStreamReader reader = createInputStreamReaderUtf8(inputStream);
    try {
      StringBuilder result = new StringBuilder(128);
      char[] buffer = new char[128];
      int nRead = reader.read(buffer);
      // read returns -1 at end of stream. With a 128-char buffer it blocks rather than returning
      // 0, so a non-positive count means the end.
      while (nRead > 0) {
        result.append(buffer, 0, nRead);
        nRead = reader.read(buffer);
      }
      return result.toString();
    } finally {
      // Closing the reader also closes the caller's input stream.
      reader.close();
    }
  }

}
