/*
 * Holds the canonical name of UTF-8 for APIs that take a charset name.
 */
package unnamed;

import java.nio.charset.Charset;

public final class Utf8Charset {
    public final static String utf8Name = Charset.forName("UTF-8").name();
}
