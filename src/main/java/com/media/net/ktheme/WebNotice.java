/*
 * Shows a notice and FAQ page in a WebView, loading the address from the system property
 * ktheme.noticeUrl or a built-in default, and reports the page opening and screen views to an
 * analytics tracker. The tracker session starts in onCreate, starts again in onResume and ends in
 * onPause. Link taps inside the page go through NoticeWebViewClient: http links open in an
 * external app, mailto links open a prefilled send-mail intent, and all other links load in the
 * same WebView.
 */
package com.media.net.ktheme;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import unnamed.AnalyticsTracker;

public class WebNotice extends AppCompatActivity {
    WebView webView;

    // analytics
    public static AnalyticsTracker analytics;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_notice);

        // analytics
        analytics = new AnalyticsTracker(getApplicationContext());
        analytics.startSession();
        analytics.logEvent("공지사항 오픈");

        setTitle("케이테마 공지사항 및 FAQ");

        // viewer
        webView = (WebView)findViewById(R.id.CustomerWebView);
        // Clearing the cache and using LOAD_NO_CACHE together make each visit fetch the page
        // fresh.
        webView.clearCache(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new NoticeWebViewClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // 화면 확대, 축소
        webSettings.setBuiltInZoomControls(true);
        webView.loadUrl(System.getProperty("ktheme.noticeUrl", "https://content.example/notice/mobile_index.html"));
    }

    @Override
    public void onResume() {
        super.onResume();

        // analytics
        analytics.startSession();
        analytics.logScreen("케이테마 공지사항 및 FAQ 화면");
    }

    @Override
    public void onPause() {
        // analytics
        analytics.endSession();
        super.onPause();
    }

    class NoticeWebViewClient extends WebViewClient {
        @Override
        // API level 24 이하
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // An https: link does not start with "http:", so it loads inside the WebView.
            if(url.startsWith("http:")) { // 외부 페이지를 외부 브라우져에서 로딩하는 설정
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } else if(url.startsWith("mailto")) { // mail 주소
                // The address in the mailto link is ignored; the fixed address below is always
                // used.
                Intent i = new Intent(Intent.ACTION_SEND);
                String emailAddrs[] =
                        { "contact@mail.example" };
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_EMAIL, emailAddrs);
                i.putExtra(Intent.EXTRA_SUBJECT, "개발자 괴롭히기");
                i.putExtra(Intent.EXTRA_TEXT, "케이테마 버그 신고");
                startActivity(i);
            } else {
                view.loadUrl(url);
            }

            return true;
        }
    }
}
