/*
 * Static helpers that read device, locale and app package details from Build, Locale and
 * PackageManager, plus a SHA-256 hex digest of a string. Manufacturer, model and country are
 * lowercased with the default locale's rules. Lookups of the app's own package turn
 * NameNotFoundException into RuntimeException.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public final class DeviceInfo {

    private final static Class<?>[] stringParamTypes = { String.class };

    /**
     * Returns 3 if reading SDK_INT throws for any reason. SdkVersion caches this result in a
     * static field.
     */
    static int getSdkVersion()
    {
        try
        {
            return Build.VERSION.SDK_INT;
        }
        catch (Exception e)
        {
            return 3;
        }
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER.toLowerCase();
    }

    public static String getAppVersionName(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            String versionName = info.versionName;
            // versionName is null when the package declares no version name, and the string
            // "unknown" is returned in its place.
            if (versionName == null) {
                return "unknown";
            } else {
                return versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static String getKakaoAppKey(Context context) {

        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metadata = info.metaData;
            // A missing key yields null. A value that is not a String makes the cast throw
            // ClassCastException.
            return (String) metadata.get("com.kakao.sdk.AppKey");
        }catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static String getModel() {
        return Build.MODEL.toLowerCase();
    }

    public static String getCountryCode() {
        return Locale.getDefault().getCountry().toLowerCase();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getReleaseVersion() {
        return Build.VERSION.RELEASE;
    }

    static String sha256Hex(String string){

        if(string==null){
            throw new IllegalArgumentException("string cannot be null");
        }

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] hash = md.digest(string.getBytes(Utf8Charset.utf8Name));
            StringBuffer hexString = new StringBuffer();

            for (int i = 0; i < hash.length; i++) {
                // Adding 0x100 always gives a three-digit hex string, so substring(1) keeps
                // exactly two digits with any leading zero. For example, byte 0x0A gives
                // 10+256=266, which is hex "10a" and is kept as "0a". The full result is 64
                // lowercase characters.
                String hex = Integer.toString((0xff & hash[i]) + 0x100, 0x10).substring(1);
                hexString.append(hex);
            }

            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
