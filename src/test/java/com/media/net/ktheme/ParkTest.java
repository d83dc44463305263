/*
 * Exercises the Theme Park screens against the local Parse server. Each test seeds rows through
 * ParkRows, opens the park from the main screen's menu, and polls the lists with waitFor until
 * they show the expected names. Every seeded name starts with a per-instance tag, so mine() drops
 * rows that other data on the server adds to the same lists. The ranking tab is read through its
 * adapter items rather than its row views.
 */
package com.media.net.ktheme;

import static com.media.net.ktheme.ParkRows.mine;
import static com.media.net.ktheme.ParkRows.tab;
import static com.media.net.ktheme.ParkRows.texts;
import static com.media.net.ktheme.ParkRows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.AbsListView;
import android.widget.ListView;

import com.media.net.ktheme.park.SearchTheme;
import com.parse.ParseObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.RankItem;

@RunWith(RobolectricTestRunner.class)
public class ParkTest {
    final Host host = new Host();
    /**
     * Base-36 milliseconds give a short lowercase prefix that differs between runs; every row name
     * and the other user's mediaId are built from it.
     */
    final String tag = "pk" + Long.toString(System.currentTimeMillis(), 36);

    @After
    public void cleanup() throws Exception {
        // openPark stores this user's rows under MainApplication.mediaId, which StartTest shows
        // equals the current user's objectId, so this deletes every ThemePark and MatrixThemePark
        // row of this user, not only this test's, plus the other user's.
        ParkRows.cleanup(com.parse.ParseUser.getCurrentUser().getObjectId(), tag + "-other");
    }

    @Test
    public void eachTabListsTheRowsInItsOrder() throws Exception {
        final Activity park = ParkRows.openPark(host, tag);
        final String a = tag + "A", b = tag + "B", c = tag + "C";
        // Newest first: C was created at now+2s, then B at now+1s, then A at now.
        waitFor(() -> mine(texts(tab(park, 0), R.id.tv_project_name), tag), Arrays.asList(c, b, a));
        // By downloads, highest first: B 9, C 7, A 5.
        waitFor(() -> mine(texts(tab(park, 1), R.id.tvProjectName), tag), Arrays.asList(b, c, a));
        // Only picked rows, newest first, so B is absent.
        waitFor(() -> mine(texts(tab(park, 2), R.id.tv_project_name), tag), Arrays.asList(c, a));
        // Only this user's rows, B before A, and no tag filter, so any other row of this user
        // would fail the check.
        waitFor(() -> texts(tab(park, 3), R.id.tv_title), Arrays.asList(b, a));
        // monthly ranking: rows by sum, mine counting my two rows; the header counts mine too
        waitFor(() -> ranked(tab(park, 4)).contains(MainApplication.mediaId + " 2"));
        // Other users' rows can rank anywhere, so only the order between neighbours is checked:
        // each sum must be at least the next one.
        List<String> ranked = ranked(tab(park, 4));
        for (int i = 1; i < ranked.size(); i++) {
            assertTrue(sum(ranked.get(i - 1)) >= sum(ranked.get(i)));
        }
        // texts keeps only rows that have tvMonthlyCnt, so this expects exactly one such row,
        // showing 2 for the two rows seeded under this mediaId.
        waitFor(() -> texts(tab(park, 4), R.id.tvMonthlyCnt), Arrays.asList("2"));
    }

    @Test
    public void searchFindsByNamePrefix() throws Exception {
        Activity park = ParkRows.openPark(host, tag);
        search(park, tag);
        // The submitted query starts a new activity, and settle returns it; the list is then read
        // from that search screen.
        final Activity found = host.settle();
        assertTrue(found instanceof SearchTheme);
        final ListView list = (ListView) found.findViewById(R.id.listView);
        // All three names share the tag prefix and come back newest first.
        waitFor(() -> texts(list, R.id.tv_project_name), Arrays.asList(tag + "C", tag + "B", tag + "A"));
        assertEquals(Arrays.asList("테마제작자 : 작가 " + tag + "C", "테마제작자 : 작가 " + tag + "B", "테마제작자 : 작가 " + tag + "A"), texts(list, R.id.tv_author));
        assertEquals("(설명 " + tag + "C)", texts(list, R.id.tv_description).get(0));

        // The second search is made from the search screen's own toolbar, and the same list object
        // is expected to refill with only B.
        search(found, tag + "B");
        waitFor(() -> texts(list, R.id.tv_project_name), Arrays.asList(tag + "B"));
        // A word that no row name starts with must empty the list.
        search(found, "없는" + tag);
        waitFor(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void aRowWithoutThumbnailIsListed() throws Exception {
        Activity main = host.launch();
        // yyyymm becomes "2026.12", the first seven characters of the date.
        ParseObject row = ParkRows.row(tag + "A", MainApplication.mediaId, 0, false, "2026.12.17 00:00:00");
        row.remove("thumbNailUrl");
        // Saved again so the stored row has no thumbNailUrl at all. The park is opened after this,
        // so its first load already sees the row.
        row.save();
        shadowOf(main).clickMenuItem(R.id.action_park);
        final Activity park = host.settle();
        waitFor(() -> texts(tab(park, 3), R.id.tv_title), Arrays.asList(tag + "A"));

        search(park, tag);
        final ListView found = (ListView) host.settle().findViewById(R.id.listView);
        waitFor(() -> texts(found, R.id.tv_project_name), Arrays.asList(tag + "A"));
    }

    @Test
    public void aPageAskedForTwiceBeforeItArrivesIsListedOnce() throws Exception {
        final Activity park = ParkRows.openPark(host, tag);
        final ListView popular = tab(park, 1);
        waitFor(() -> mine(texts(popular, R.id.tvProjectName), tag).size() == 3);
        // the least downloaded theme, on the next page
        ParkRows.row(tag + "D", MainApplication.mediaId, -1, false, "2026.01.01 00:00:00");

        // ListView has no getter for its scroll listener, so the private field is read by
        // reflection.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(popular, "mOnScrollListener");
        int rows = popular.getAdapter().getCount();
        // first=0 with visible and total both equal to the row count reports that the end of the
        // list is shown.
        scroll.onScroll(popular, 0, rows, rows);
        scroll.onScrollStateChanged(popular, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // A second idle event before the next page has arrived asks for the same page again.
        scroll.onScrollStateChanged(popular, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> texts(popular, R.id.tvProjectName).contains(tag + "D"));
        // Lets any late second response land before the count, so a duplicate would show up.
        host.settle();
        assertEquals(1, Collections.frequency(texts(popular, R.id.tvProjectName), tag + "D"));
    }

    static void search(Activity activity, String word) {
        // The search screen's toolbar has a different id from the park's; setQuery with true
        // submits the query.
        Toolbar toolbar = (Toolbar) activity.findViewById(activity instanceof SearchTheme ? R.id.my_toolbar : R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(word, true);
    }

    /** The ranking's rows as "mediaId sum". */
    static List<String> ranked(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Items that are not RankItem, such as a header, are skipped; only the first line of
            // the invite mediaId is kept, so "abc\nxyz" with sum 14 becomes "abc 14".
            if (item instanceof RankItem) rows.add(((RankItem) item).getInviteMediaId().split("\n")[0] + " " + ((RankItem) item).getSum());
        }
        return rows;
    }

    static int sum(String row) {
        // Parses what follows the last space: "abc 14" gives 14.
        return Integer.parseInt(row.substring(row.lastIndexOf(' ') + 1));
    }
}
