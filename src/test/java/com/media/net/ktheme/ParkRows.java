package com.media.net.ktheme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Theme Park rows on the local server, made as PopupShareThemePark makes them, and test waits. */
public class ParkRows {
    public static final String PARSE = "http://127.0.0.1:1337/parse/";
    public static final String S3 = "http://127.0.0.1:4569/";

    /**
     * From the main screen (the README start) opens the Theme Park through the menu, after putting
     * three rows on the server: tag+"A" (mine, 5 downloads, picked), tag+"B" (mine, 9), tag+"C"
     * (tag+"-other"'s, 7, picked), created in that order.
     */
    public static Activity openPark(Host host, String tag) throws Exception {
        Activity main = host.launch();
        long now = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        row(tag + "A", MainApplication.mediaId, 5, true, format.format(now));
        row(tag + "B", MainApplication.mediaId, 9, false, format.format(now + 1000));
        row(tag + "C", tag + "-other", 7, true, format.format(now + 2000));
        shadowOf(main).clickMenuItem(R.id.action_park);
        return host.settle();
    }

    /** The list of the Theme Park's tab i. */
    public static ListView tab(Activity park, int i) {
        Fragment fragment = ((FragmentActivity) park).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + i);
        return (ListView) fragment.getView().findViewById(R.id.listView);
    }

    /** A ThemePark row with PopupShareThemePark's fields, its apk stored at its uploadUrl. */
    public static ParseObject row(String name, String mediaId, int downloads, boolean pick, String createDate) throws Exception {
        String key = "themepark/" + MainApplication.getCurrentDateString() + "/" + name;
        put("your-s3-bucket-name/" + key + ".apk", ("apk of " + name).getBytes());
        ParseObject row = new ParseObject("ThemePark");
        row.put("user_email", "user@example.com");
        row.put("mediaId", mediaId);
        row.put("directoryUUID", name);
        row.put("projectName", name);
        row.put("projectDesc", "설명 " + name);
        row.put("author", "작가 " + name);
        row.put("open", true);
        row.put("thumbNailUrl", MainApplication.storageBaseUrl + key + ".png");
        row.put("uploadUrl", MainApplication.storageBaseUrl + key + ".apk");
        row.put("createDate", createDate);
        row.put("yyyymm", createDate.substring(0, 7));
        row.put("user", ParseUser.getCurrentUser());
        row.put("downloadCount", downloads);
        row.put("pick", pick);
        row.save();
        return row;
    }

    public static void put(String path, byte[] data) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(S3 + path).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(data);
        out.close();
        if (c.getResponseCode() != 200) throw new IllegalStateException("S3 PUT " + c.getResponseCode());
    }

    /** Master-key REST call; returns the body. */
    public static String rest(String method, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(PARSE + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID");
        c.setRequestProperty("X-Parse-Master-Key", "local-master-key");
        Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
        String body = in.hasNext() ? in.next() : "";
        in.close();
        return body;
    }

    /** A row read with the master key: path "classes/ThemePark/<id>", "users/<id>". */
    public static JSONObject get(String path) throws Exception {
        return new JSONObject(rest("GET", path));
    }

    /** The ThemePark row named name, as stored. */
    public static JSONObject stored(String name) throws Exception {
        String where = URLEncoder.encode("{\"projectName\":\"" + name + "\"}", "UTF-8");
        JSONArray rows = get("classes/ThemePark?where=" + where).getJSONArray("results");
        return rows.length() == 0 ? null : rows.getJSONObject(0);
    }

    /** Deletes the ThemePark and MatrixThemePark rows of these mediaIds. */
    public static void cleanup(String... mediaIds) throws Exception {
        JSONArray ids = new JSONArray();
        for (String id : mediaIds) if (id != null) ids.put(id);
        String where = URLEncoder.encode("{\"mediaId\":{\"$in\":" + ids + "}}", "UTF-8");
        for (String cls : new String[]{"ThemePark", "MatrixThemePark"}) {
            JSONArray rows = get("classes/" + cls + "?limit=1000&where=" + where).getJSONArray("results");
            for (int i = 0; i < rows.length(); i++) {
                rest("DELETE", "classes/" + cls + "/" + rows.getJSONObject(i).getString("objectId"));
            }
        }
    }


    /** Waits for the activity's install intent (FileProvider uri of an apk in its files) and returns its file. */
    public static File installOffered(Activity activity) throws Exception {
        final ShadowActivity shadow = shadowOf(activity);
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent install = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.media.net.ktheme.provider", install.getData().getAuthority());
        return new File(activity.getFilesDir(), install.getData().getPath().substring("/files/".length()));
    }

    /** Runs the main looper until the condition holds (at most 30 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, true);
    }

    /** Runs the main looper until actual gives expected (at most 30 s). */
    public static void waitFor(Callable<?> actual, Object expected) throws Exception {
        for (int i = 0; i < 150 && !expected.equals(actual.call()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertEquals(expected, actual.call());
    }

    /** The text of view textId in each row of the list, in list order. */
    public static List<String> texts(ListView list, int textId) {
        List<String> texts = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView text = row == null ? null : (TextView) row.findViewById(textId);
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    /** Those of the texts that start with the prefix, in order. */
    public static List<String> mine(List<String> texts, String prefix) {
        List<String> found = new ArrayList<String>();
        for (String text : texts) {
            if (text.startsWith(prefix)) found.add(text);
        }
        return found;
    }
}
