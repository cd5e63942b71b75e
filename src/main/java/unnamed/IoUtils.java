/*
 * Copies a byte stream into a Writer, decoding it as UTF-8 in 4096-char chunks until the end of
 * the stream. It neither closes nor flushes the stream or the writer; the caller owns both.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class IoUtils {
    public static void copy(InputStream inputStream, Writer writer) throws IOException {
        Reader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
        char[] buffer = new char[4096];
        for (int n; (n = reader.read(buffer)) != -1; ) {
            writer.write(buffer, 0, n);
        }
    }
}
