/*
 * Encrypts strings with an embedded RSA public key and returns the ciphertext as Base64 text. A
 * lazily created shared instance parses the key once in its constructor. Each call to encrypt then
 * builds a fresh PKCS#1-padded cipher, encrypts the UTF-8 bytes of the input and chooses one of
 * two Base64Codec.encode forms by urlType. Every checked exception is logged under the
 * CookieEncoder tag and rethrown as RuntimeException or IllegalArgumentException, so callers never
 * handle checked exceptions.
 */
package unnamed;

import android.util.Log;

import com.kakao.kinsight.sdk.android.Base64DecoderException;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

class CookieEncoder {
    /**
     * Base64 text of an X.509 SubjectPublicKeyInfo structure, because the constructor passes the
     * decoded bytes to X509EncodedKeySpec.
     */
    private static final String ENCODED_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC/svDlt650C1J2fh3/6cahv2D1aVWXO5JllQYAeNnNyWtBJjPFBzETG0zPvsJWkxs/dlXEgy1ihzwZKmMvorRhT5oSfUiYpYrf8gmCBLVJHDDPIAi3jLVYcuhY/dG2+WYEfbk9WtsL2bkiXciebBhAnq/WYvbx1F17VeyZSLinMwIDAQAB";
    private static final String encryptAlgorithm = "RSA/ECB/PKCS1Padding";
    /**
     * Only the constructor assigns this and encrypt only reads it, so concurrent encrypt calls can
     * share it.
     */
    private final PublicKey publicKey;

    /**
     * The volatile modifier lets the double-checked locking in getInstance hand other threads a
     * fully constructed object.
     */
    private volatile static CookieEncoder instance;

    /**
     * If key parsing throws, the exception leaves getInstance before instance is assigned, so the
     * next getInstance call tries again.
     */
    private CookieEncoder() {
        try {
            byte[] decodedPublicKey = Base64Codec.decode(ENCODED_PUBLIC_KEY.getBytes(Utf8Charset.utf8Name));
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");

            publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(decodedPublicKey));
        } catch (NoSuchAlgorithmException e) {
            Log.e("CookieEncoder", "Invalid algorithm." + e.getClass().getSimpleName());
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            Log.e("CookieEncoder", "Invalid key specification." + e.getClass().getSimpleName());
            throw new IllegalArgumentException(e);
        } catch (UnsupportedEncodingException e) {
            Log.e("CookieEncoder", "Base64 decoding failed." + e.getClass().getSimpleName());
            throw new IllegalArgumentException(e);
        } catch (Base64DecoderException e) {
            Log.e("CookieEncoder", "Base64 decoding failed." + e.getClass().getSimpleName());
            throw new IllegalArgumentException(e);
        }
    }

    public static CookieEncoder getInstance() {
        if(instance == null) {
            synchronized(CookieEncoder.class) {
                // This second check inside the lock stops two threads that both passed the first
                // check from building two instances.
                if(instance == null) {
                    instance = new CookieEncoder();
                }
            }
        }
        return instance;
    }

    public String encrypt(final String str, final int urlType) {
        Cipher cipher = null;
        try {
            // Getting a new Cipher on each call keeps cipher state from being shared between
            // threads that use the single instance.
            cipher = Cipher.getInstance(encryptAlgorithm);
        } catch (NoSuchAlgorithmException e) {
            Log.e("CookieEncoder", "Invalid Cookie encryption algorithm." + e.getClass().getSimpleName());
            throw new RuntimeException(e);
        } catch (NoSuchPaddingException e) {
            Log.e("CookieEncoder", "Padding error." + e.getClass().getSimpleName());
            throw new IllegalArgumentException(e);
        }

        try {
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        } catch (InvalidKeyException e) {
            Log.e("CookieEncoder", "Invalid key." + e.getClass().getSimpleName());
            throw new IllegalArgumentException(e);
        }

        try {
            // PKCS#1 padding limits the input to one RSA block, so a string whose UTF-8 bytes are
            // too long fails with IllegalBlockSizeException. A urlType of 1 selects encode with
            // true; any other value uses the one-argument form.
            return (urlType == 1) ? Base64Codec.encode(cipher.doFinal(str.getBytes(Utf8Charset.utf8Name)), true) : Base64Codec.encode(cipher.doFinal(str.getBytes(Utf8Charset.utf8Name)));
        } catch (IllegalBlockSizeException e) {
            Log.e("CookieEncoder", "Invalid block size." + e.getClass().getSimpleName());
            throw new RuntimeException(e);
        } catch (BadPaddingException e) {
            Log.e("CookieEncoder", "Bad Padding." + e.getClass().getSimpleName());
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            Log.e("CookieEncoder", "Unsupported encoding error." + e.getClass().getSimpleName());
            throw new IllegalArgumentException(e);
        }
    }
}
