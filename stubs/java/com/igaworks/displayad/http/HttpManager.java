// Stand-in for the IGAWorks display-ad HttpManager (not served): opens no stream, so no ad is ever loaded.
package com.igaworks.displayad.http;

import android.content.Context;
import android.os.Handler;

import com.igaworks.displayad.interfaces.NetResponseListener;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;

public class HttpManager {

    static Handler handler;

    final Context context;
    final HashMap<Integer, NetResponseListener> listeners = new HashMap<Integer, NetResponseListener>();

    public HttpManager(Context context) {
        this.context = context;
    }

    InputStream openStream(HttpURLConnection connection) {
        return null;
    }
}
