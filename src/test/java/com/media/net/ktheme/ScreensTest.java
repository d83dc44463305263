/*
 * Covers the smaller screens reached from the main menu through StoreTest.fromMenu. It checks the
 * info screen saving nickname and phone to the server user, the notice page and its mail link, a
 * settings summary, the guide dialog from the park, and the install-referrer broadcast. Each test
 * builds its own Host. Saves that finish later are polled with waitFor, which runs the main looper
 * between checks.
 */
package com.media.net.ktheme;

import static android.os.Looper.getMainLooper;
import static com.media.net.ktheme.StoreTest.fromMenu;
import static com.media.net.ktheme.StoreTest.serverUser;
import static com.media.net.ktheme.ParkRows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void infoSavesNicknameAndPhone() throws Exception {
        Host host = new Host();
        Activity main = host.launch();
        Activity info = fromMenu(host, main, R.id.action_info);
        assertEquals(InfoActivity.class, info.getClass());

        ((EditText) info.findViewById(R.id.nicknameField)).setText("테마장인");
        // The nickname is saved on its own button, apart from the phone below; the toast is polled
        // because the save reports back later.
        info.findViewById(R.id.button3).performClick();
        waitFor(() -> "닉네임이 등록 되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) info.findViewById(R.id.phoneField)).setText("010-1234-5678");
        info.findViewById(R.id.button2).performClick();
        waitFor(() -> "전화번호가 등록 되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        // Read back from the server, not the screen, so the assertions prove both fields were
        // stored.
        assertEquals("테마장인", serverUser().getString("nickName"));
        assertEquals("010-1234-5678", serverUser().getString("tel"));

        info.finish();
        // A fresh info screen must load the saved values, so the fields show them without
        // retyping.
        Activity again = fromMenu(host, host.settle(), R.id.action_info);
        assertEquals("테마장인", ((EditText) again.findViewById(R.id.nicknameField)).getText().toString());
        assertEquals("010-1234-5678", ((EditText) again.findViewById(R.id.phoneField)).getText().toString());
    }

    @Test
    public void noticeLoadsTheNoticePageAndMailsTheDeveloper() {
        Host host = new Host();
        Activity notice = fromMenu(host, host.launch(), R.id.action_notice);
        WebView web = (WebView) notice.findViewById(R.id.CustomerWebView);
        // The notice page comes from the same local host and port as the Parse server.
        assertEquals("http://127.0.0.1:1337/notice/mobile_index.html", shadowOf(web).getLastLoadedUrl());

        // the page's mail link
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:contact@mail.example");
        // The mail link becomes a plain-text send intent. Its address is the first entry of the
        // EXTRA_EMAIL array, not a mailto data URI.
        Intent mail = shadowOf(notice).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("text/plain", mail.getType());
        assertEquals("contact@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void settingsSummariesFollowTheChosenValues() {
        Host host = new Host();
        Activity headers = fromMenu(host, host.launch(), R.id.action_settings);
        assertEquals(SettingsActivity.class, headers.getClass());

        // 일반 (the first header) opens its settings page
        ((SettingsActivity) headers).getListView().performItemClick(null, 0, 0);
        // The header click starts a separate activity holding the preference fragment, and settle
        // returns it.
        Activity general = host.settle();
        PreferenceFragment page = (PreferenceFragment) general.getFragmentManager().getFragments().get(0);
        ListPreference list = (ListPreference) page.findPreference("example_list");
        // The summary shows the entry label of the current value before anything is chosen.
        assertEquals("안 함", list.getSummary().toString());

        list.performClick(page.getPreferenceScreen());
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0); // 항상
        ShadowDialog.getLatestDialog().dismiss(); // what the preference posts to the dialog's window
        // Runs the work posted by the choice, so the summary listener has updated the label before
        // it is read.
        shadowOf(getMainLooper()).idle();
        assertEquals("항상", list.getSummary().toString());
        // Choosing the first entry stores its value "1", while the summary shows the entry label.
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(general).getString("example_list", ""));
    }

    @Test
    public void guideDialogLeadsToThePlayerInstall() {
        Host host = new Host();
        Activity park = fromMenu(host, host.launch(), R.id.action_park);
        // The earn menu item on the park screen shows the guide dialog rather than starting an
        // activity.
        fromMenu(host, park, R.id.action_earn);
        MaterialDialog guide = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("하트 무제한 이용 방법 안내", guide.getTitleView().getText().toString());

        guide.getActionButton(DialogAction.POSITIVE).performClick(); // 잉글플레이어 설치
        // The positive button closes the dialog as well as starting the store page below.
        assertFalse(guide.isShowing());
        assertEquals("https://play.google.com/store/apps/details?id=net.mediacanvas.enggle",
                shadowOf(park).getNextStartedActivity().getDataString());
    }

    @Test
    public void installReferrerIsStored() {
        Host host = new Host();
        // The explicit package makes the broadcast reach the app's own referrer receiver.
        host.app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(host.app.getPackageName())
                .putExtra("referrer", "utm_source=kakao&utm_medium=invite"));
        // Broadcast delivery runs on the main looper, so it is idled before the preferences are
        // read.
        shadowOf(getMainLooper()).idle();

        String stored = host.app.getSharedPreferences("kinsight_YOUR_KAKAO_APP_KEY_info", Context.MODE_PRIVATE)
                .getString("play_attribution", "");
        // The referrer query string is stored as a JSON object, with its keys in their original
        // order.
        assertEquals("{\"utm_source\":\"kakao\",\"utm_medium\":\"invite\"}", stored);
    }
}
