/*
 * Turns an install-referrer broadcast into a JSON object and queues a write of it to the "info"
 * table of the app key's attribution store. It returns without storing anything when the extras
 * cannot be read, the action differs, no app key is found, the referrer is missing or empty, or a
 * JSON put fails.
 */
package com.kakao.kinsight.sdk.android;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import unnamed.AnalyticsTracker;
import unnamed.AttributionStore;
import unnamed.DeviceInfo;

public class ReferralReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();

            // Touching the extras unparcels them, so a malformed bundle fails here
            if (bundle != null) {
                if (bundle.containsKey(null)) {
                }
            }
        } catch (Exception e) {
            return;
        }

        if (!intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
            return;
        }

        String appKey = DeviceInfo.getKakaoAppKey(context);
        if (appKey == null || appKey.length() == 0) {
            return;
        }

        String referrer = intent.getStringExtra("referrer");
        if (referrer == null || referrer.length() == 0) {
            return;
        }

        // Pairs are split on '&' and then '=': "src=ad&flag" gives {"src":"ad","flag":null},
        // "a=b=c" keeps only "b", values are not URL-decoded, and a repeated key keeps its last
        // value.
        String[] params = referrer.split("&");

        final JSONObject attribution = new JSONObject();
        for (String param : params) {
            String[] pair = param.split("=");
            String key = pair[0];

            Object value;
            if (pair.length == 1) {
                value = JSONObject.NULL;
            } else {
                value = pair[1];
            }

            try {
                attribution.put(key, value);
            } catch (Exception e) {
                return;
            }
        }

        final AttributionStore attributionStore = AttributionStore.getInstance(context, appKey);
        // The write runs later through the shared tracker queue; attribution and attributionStore
        // are final so the Runnable can capture them.
        AnalyticsTracker.queue.enqueue(attributionStore, new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("play_attribution", attribution.toString());
                attributionStore.update("info", values, null, null);
            }
        });
    }
}
