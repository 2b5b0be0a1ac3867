/*
 * Packs a random UUID's two 64-bit halves big-endian, most significant first, into a byte buffer
 * and encodes it with flags that drop padding and line wrapping.
 */
package caltavel.android.util;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.util.UUID;

public class UrlSafeBase64 {
    /**
     * At 6 bits a character, 16 bytes (128 bits) need 22 characters, the last carrying 2 bits, and
     * no trailing '=' is written.
     */
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

    // A random UUID's 16 bytes as 22 URL-safe characters.
    public static String randomUUID() {
        UUID uuid = UUID.randomUUID();
        ByteBuffer bytes = ByteBuffer.allocate(16);
        bytes.putLong(uuid.getMostSignificantBits());
        bytes.putLong(uuid.getLeastSignificantBits());
        return Base64.encodeToString(bytes.array(), FLAGS);
    }
}
