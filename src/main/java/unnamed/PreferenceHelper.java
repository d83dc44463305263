package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {

    /*
        SharedPreferences의 Editor클래스를 이용해서 String 값을 저장한다
        context, key, value값을 인수로 받아서 저장시킨다
        */
    public static void putString(Context ctx, String key, String value) {
        // Both methods must use the same file name, pref. commit writes to disk on the calling
        // thread before returning.
        SharedPreferences pref = ctx.getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /*
    저장된 String 값을 가져온다 (없으면 빈 문자열)
    */
    public static String getString(Context ctx, String key) {
        SharedPreferences pref = ctx.getSharedPreferences("pref", Context.MODE_PRIVATE);
        return pref.getString(key, "");
    }
}
