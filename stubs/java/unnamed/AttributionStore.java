// Stand-in for Kakao Kinsight's attribution store (not served): keeps the install attribution for real, in
// SharedPreferences "kinsight_<appKey>_<table>", one key per column (e.g. "play_attribution").
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

public class AttributionStore {

    private final Context context;
    private final String appKey;

    private AttributionStore(Context context, String appKey) {
        this.context = context.getApplicationContext();
        this.appKey = appKey;
    }

    public static AttributionStore getInstance(Context context, String appKey) {
        return new AttributionStore(context, appKey);
    }

    // Every column of values is written; whereClause and whereArgs are not used (one row per table).
    public void update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        SharedPreferences.Editor editor = context.getSharedPreferences("kinsight_" + appKey + "_" + table, Context.MODE_PRIVATE).edit();
        for (String key : values.keySet()) {
            editor.putString(key, values.getAsString(key));
        }
        editor.apply();
    }
}
