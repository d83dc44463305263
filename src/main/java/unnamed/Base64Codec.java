package unnamed;

import android.util.Base64;

import com.kakao.kinsight.sdk.android.Base64DecoderException;

/**
 * Base64 for CookieEncoder: decode of the embedded key, plain or web-safe encode of the cipher
 * text, on one line.
 */
class Base64Codec {

    static byte[] decode(byte[] source) throws Base64DecoderException {
        try {
            return Base64.decode(source, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }

    static String encode(byte[] source) {
        return Base64.encodeToString(source, Base64.NO_WRAP);
    }

    static String encode(byte[] source, boolean webSafe) {
        return Base64.encodeToString(source, webSafe ? Base64.NO_WRAP | Base64.URL_SAFE : Base64.NO_WRAP);
    }
}
