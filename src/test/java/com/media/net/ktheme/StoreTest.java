/*
 * Robolectric tests of the store screen, which each test reaches from the main activity's options
 * menu: buying free passes with hearts, the path when hearts run short, claiming invite rewards
 * and the monthly invite ranking. Host launches the main screen and settles it after each action.
 * Parse is the shared state, and MainApplication.mediaId identifies the current user. The tests
 * write the current user's point, then read the server's rows back with queries to check what the
 * screen saved. Server work finishes asynchronously, so results are awaited with waitFor, which
 * polls a condition, rather than asserted at once.
 */
package com.media.net.ktheme;

import static com.media.net.ktheme.ParkRows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.media.net.ktheme.present.PresentActivity;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;

import unnamed.InviteFragment;
import unnamed.RankingFragment2;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /** The user taps the given item of the activity's options menu. */
    static Activity fromMenu(Host host, Activity activity, int itemId) {
        // The menu is built by hand and filled by the activity's own onCreateOptionsMenu, so the
        // item exists only if the activity inflates it. The assert fails on a wrong id before
        // onOptionsItemSelected can get a null.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        MenuItem item = menu.findItem(itemId);
        assertNotNull(item);
        activity.onOptionsItemSelected(item);
        // The caller receives whatever activity host.settle() returns after the selection's work
        // has run.
        return host.settle();
    }

    /**
     * Returns the first attached support fragment that is an instance of type. If none is
     * attached, it throws an AssertionError naming the class, so a missing page fails with its
     * type rather than with a later null.
     */
    static <T extends Fragment> T fragment(Activity store, Class<T> type) {
        for (Fragment f : ((FragmentActivity) store).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type);
    }

    /**
     * Fetches the user row from the server by the id MainApplication.mediaId, so assertions see
     * what was saved rather than the locally cached current user.
     */
    static ParseObject serverUser() throws Exception {
        return ParseQuery.getQuery("_User").get(MainApplication.mediaId);
    }

    /**
     * save() is synchronous, so the server holds the new balance before the store reads it.
     */
    static void setPoint(int point) throws Exception {
        ParseUser.getCurrentUser().put("point", point);
        ParseUser.getCurrentUser().save();
    }

    /**
     * The cast throws ClassCastException if the most recent dialog is not a MaterialDialog.
     */
    static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void heartsBuyEachPassLength() throws Exception {
        // A fresh launchTime makes the later equality show that the purchases moved it to the
        // stored pass end, not that another test left it there.
        MainApplication.launchTime = new Date(); // as in a new process
        Host host = new Host();
        Activity store = fromMenu(host, host.launch(), R.id.action_present);
        assertEquals(PresentActivity.class, store.getClass());
        setPoint(200);

        // buttons[i] and items[i] describe the same pass; the item names are the text that the
        // toasts and the BuyItem rows carry.
        int[] buttons = {R.id.premiumWeekButton, R.id.premiumMonthButton, R.id.premiumThreeMonthButton};
        final String[] items = {"1주 프리패스", "30일 프리패스", "90일 프리패스"};
        for (int i = 0; i < 3; i++) {
            store.findViewById(buttons[i]).performClick();
            dialog().getActionButton(DialogAction.POSITIVE).performClick();
            final String done = items[i] + " 아이템 구매가 완료 되었습니다.";
            // Waiting for each toast before the next click keeps the BuyItem creation order equal
            // to the array order, which the ascending createdAt query below relies on.
            waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        }

        List<ParseObject> bought = ParseQuery.getQuery("BuyItem").whereEqualTo("mediaId", MainApplication.mediaId)
                .orderByAscending("createdAt").find();
        // Three rows, one per pass, with row i holding items[i] because the rows are sorted by
        // createdAt.
        assertEquals(3, bought.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(items[i], bought.get(i).getString("item"));
        }
        ParseObject user = serverUser();
        // 200 - 15 - 30 - 100 = 55: a week costs 15 hearts, 30 days 30 and 90 days 100.
        assertEquals(200 - 15 - 30 - 100, user.getInt("point"));
        assertEquals(3, user.getInt("itemBuyCount"));
        // the passes add up: free builds until 7 + 30 + 90 days from now, the date the build checks
        Date toDate = user.getDate("itemToDate");
        // The buy updates MainApplication.launchTime to the same date stored on the user.
        assertEquals(toDate, MainApplication.launchTime);
        // The last purchase row carries the same end date as the user.
        assertEquals(bought.get(2).getDate("itemToDate"), toDate);
        // 127L keeps the product in long: 127 × 86,400,000 = 10,972,800,000 ms, which exceeds
        // Integer.MAX_VALUE. The check allows 2 hours (7,200,000 ms) of drift.
        long days127 = 127L * 24 * 3600 * 1000;
        assertTrue(Math.abs(toDate.getTime() - System.currentTimeMillis() - days127) < 2 * 3600 * 1000);

        // a new start of the main screen keeps the stored date
        MainApplication.launchTime = new Date();
        // setup() runs create, start and resume; the stored date arrives asynchronously, hence the
        // poll.
        org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> toDate.equals(MainApplication.launchTime));
    }

    @Test
    public void tooFewHeartsOfferTheFreeChargeInstead() throws Exception {
        Host host = new Host();
        Activity store = fromMenu(host, host.launch(), R.id.action_present);
        // Starts the next test's scenario with a balance of 20 hearts.
        setPoint(20); // enough for a week (15), not for 90 days (100)

        // Taps the 90-day option's layout rather than its button; the dialog shown must be the
        // shortage message.
        store.findViewById(R.id.premiumThreeMonthLayout).performClick();
        assertTrue(dialog().getContentView().getText().toString().contains("프리패스 구매에 필요한 하트가 부족합니다."));
        dialog().getActionButton(DialogAction.POSITIVE).performClick(); // 무료충전소가기: the offerwall stand-in offers nothing
        // The counter is written asynchronously. A failed fetch counts as not yet, so the poll
        // keeps trying instead of aborting.
        waitFor(() -> {
            try {
                return serverUser().getInt("offerViewCnt") == 1;
            } catch (Exception e) {
                return false;
            }
        });
        // The balance stays at 20, and no BuyItem row exists for the user.
        assertEquals(20, serverUser().getInt("point"));
        assertEquals(0, ParseQuery.getQuery("BuyItem").whereEqualTo("mediaId", MainApplication.mediaId).count());
    }

    /** Invite rows as the server keeps them for the inviter (their afterSave keeps MatrixInvite). */
    static void invitesFor(String inviter, String... friends) throws Exception {
        // Each friend gets one unclaimed Invite row of kind INVITE. The rows are saved
        // synchronously, so the inbox's first query sees them.
        for (String friend : friends) {
            ParseObject invite = new ParseObject("Invite");
            invite.put("inviteMediaId", inviter);
            invite.put("mediaId", friend);
            invite.put("loginDate", "2026.12.16 10:00:00");
            invite.put("reward", false);
            invite.put("sortOfReward", "INVITE");
            invite.save();
        }
    }

    static ListView list(Fragment fragment) {
        // Needs the fragment's view to exist; getView() is null before the view is created.
        return (ListView) fragment.getView().findViewById(R.id.listView1);
    }

    @Test
    public void inviteInboxGivesOneHeartPerInvite() throws Exception {
        Host host = new Host();
        Activity main = host.launch();
        // The rows are saved after the main screen starts but before the store opens, so the
        // inbox's first load includes them.
        invitesFor(MainApplication.mediaId, "friendA", "friendB");
        Activity store = fromMenu(host, main, R.id.action_present);
        final ListView inbox = list(fragment(store, InviteFragment.class));
        // 1 + 2: the inbox header at position 0 plus one row per invite.
        waitFor(() -> inbox.getAdapter().getCount() == 1 + 2); // header and two rows

        // the invite link goes out through a chat app on the phone
        ResolveInfo talk = new ResolveInfo();
        talk.activityInfo = new ActivityInfo();
        talk.activityInfo.packageName = "com.kakao.talk";
        talk.activityInfo.name = "com.kakao.talk.activity.SendActivity";
        shadowOf(store.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), talk);
        inbox.getAdapter().getView(0, null, inbox).findViewById(R.id.button1).performClick();
        // The started intent wraps the share intent in EXTRA_INTENT, and its package is the one
        // registered above.
        Intent share = shadowOf(store).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.kakao.talk", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("invite.html?rcId=" + MainApplication.mediaId));

        ListAdapter rows = inbox.getAdapter();
        TextView title = (TextView) rows.getView(1, null, inbox).findViewById(R.id.invite_title_text);
        assertEquals("친구초대 보상", title.getText().toString());
        // Row 1 is the first invite; a fresh view is built for it on each getView call.
        View claim = rows.getView(1, null, inbox).findViewById(R.id.reward_button);
        claim.performClick();
        // The button is disabled as soon as it is tapped, before the server answers.
        assertFalse(claim.isEnabled());
        waitFor(() -> "하트가 지급되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        // 10 before the claim plus one heart for the claimed invite gives 11.
        assertEquals(10 + 1, serverUser().getInt("point"));
        // Exactly one of the two Invite rows is now marked as rewarded.
        assertEquals(1, ParseQuery.getQuery("Invite").whereEqualTo("inviteMediaId", MainApplication.mediaId)
                .whereEqualTo("reward", true).count());

        // the claimed invite can't be claimed again, in this list or when the inbox is opened anew
        assertFalse(rows.getView(1, null, inbox).findViewById(R.id.reward_button).isEnabled());
        store.finish();
        // Finishing the store and opening it again from the settled main screen builds a new
        // fragment, which reloads the rows from the server.
        Activity again = fromMenu(host, host.settle(), R.id.action_present);
        final ListView reopened = list(fragment(again, InviteFragment.class));
        waitFor(() -> reopened.getAdapter().getCount() == 3);
        // Counts the enabled claim buttons on rows 1 and 2; only the unclaimed invite may be
        // enabled.
        int claimable = 0;
        for (int i = 1; i < 3; i++) {
            claimable += reopened.getAdapter().getView(i, null, reopened).findViewById(R.id.reward_button).isEnabled() ? 1 : 0;
        }
        assertEquals(1, claimable);
    }

    @Test
    public void anInviteOfNoKindIsListedUntitled() throws Exception {
        Host host = new Host();
        Activity main = host.launch();
        // The row has no sortOfReward, unlike the rows invitesFor makes.
        ParseObject invite = new ParseObject("Invite");
        invite.put("inviteMediaId", MainApplication.mediaId);
        invite.put("mediaId", "friendD");
        invite.put("loginDate", "2026.12.16 10:00:00");
        invite.put("reward", false);
        invite.save();
        Activity store = fromMenu(host, main, R.id.action_present);
        final ListView inbox = list(fragment(store, InviteFragment.class));
        // Header plus the single invite.
        waitFor(() -> inbox.getAdapter().getCount() == 1 + 1);

        View row = inbox.getAdapter().getView(1, null, inbox);
        // With no kind, the title falls back to the login date line, and the reward stays
        // claimable.
        assertEquals("날 자 : 2026.12.16 10:00:00", ((TextView) row.findViewById(R.id.invite_title_text)).getText().toString());
        assertTrue(row.findViewById(R.id.reward_button).isEnabled());
    }

    @Test
    public void rankingListsTheMonthlyInviteSums() throws Exception {
        Host host = new Host();
        Activity main = host.launch();
        final String me = MainApplication.mediaId;
        // Three invites this month should give the user a sum of 3.
        invitesFor(me, "friendA", "friendB", "friendC");
        Activity store = fromMenu(host, main, R.id.action_present);
        RankingFragment2 ranking = fragment(store, RankingFragment2.class);
        final TextView count = (TextView) ranking.getView().findViewById(R.id.count_text);
        // The header's own count appears before the ranking rows arrive, so each is awaited
        // separately.
        waitFor(() -> count.getText().toString().startsWith("나의 친구초대(월간) : 3 건"));

        final ListView list = list(ranking);
        waitFor(() -> list.getAdapter().getCount() > 1);
        // MAX_VALUE lets the first row pass; every later sum must be no greater than the one
        // before, so the list is in descending order.
        int previousSum = Integer.MAX_VALUE;
        boolean listed = false;
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.rank_text) == null) {
                continue; // the ad row after every tenth rank
            }
            String sum = ((TextView) row.findViewById(R.id.inviteCount_text)).getText().toString();
            // A count such as "3회" becomes 3 after the suffix is removed.
            int value = Integer.parseInt(sum.replace("회", ""));
            assertTrue(value <= previousSum);
            previousSum = value;
            // |= keeps listed true once any row shows this user's mediaId with a sum of 3.
            listed |= me.equals(((TextView) row.findViewById(R.id.ranking_mediaid_text)).getText().toString()) && value == 3;
        }
        assertTrue(listed);
    }
}
