/*
 * Shows a three-page tabbed store screen and credits reward points that arrive through two
 * IgaWorks reward listeners, recording each reward in a Parse "Reward" table. onCreate sets up the
 * pager, tabs and analytics tracker, then registers the offer-wall listener and the
 * cross-promotion listener, which follow the same two-stage path. First, on reward info, a Reward
 * row keyed by media id and RTID is created if none exists, and the item is confirmed. Then, on
 * the confirmation result, the single matching row is flagged and the user's point and rewardCount
 * are incremented. The options menu holds the point title, which refreshPointTitle rewrites after
 * a credit and onResume rewrites on return, while the static tracker is started and stopped with
 * the activity lifecycle.
 */
package com.media.net.ktheme.present;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.igaworks.IgawCommon;
import com.igaworks.adpopcorn.IgawAdpopcorn;
import com.igaworks.adpopcorn.IgawAdpopcornExtension;
import com.igaworks.adpopcorn.cores.model.APClientRewardItem;
import com.igaworks.adpopcorn.interfaces.IAPClientRewardCallbackListener;
import com.igaworks.interfaces.IgawRewardItem;
import com.igaworks.interfaces.IgawRewardItemEventListener;
import com.igaworks.liveops.IgawLiveOps;
import com.media.net.ktheme.MainApplication;
import com.media.net.ktheme.R;
import com.parse.CountCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AnalyticsTracker;
import unnamed.InviteFragment;
import unnamed.RankingFragment2;
import unnamed.PremiumFragment;

public class PresentActivity extends AppCompatActivity {
    /**
     * Read by resizePager to find the current page's view and to take the new layout size.
     */
    private ViewPager pager;
    private PresentPagerAdapter pagerAdapter;

    /**
     * Null until onCreateOptionsMenu runs; every title update wraps its access in a try block, so
     * a missing menu is ignored rather than crashing.
     */
    Menu optionsMenu;

    /**
     * Static, so it is replaced on every onCreate; the reward callbacks, onResume and onPause all
     * use whichever instance was created last.
     */
    public static AnalyticsTracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_present);

        // Matches the page-0 title set in onPageSelected, because the pager opens on the first
        // page and that listener does not fire for the initial page.
        setTitle("스토어");

        // Clears the search word held statically in MainApplication each time the store opens.
        MainApplication.searchWord = "";


        setSupportActionBar((Toolbar) findViewById(R.id.my_toolbar));

        pagerAdapter = new PresentPagerAdapter(getSupportFragmentManager());

        pager = (ViewPager) findViewById(R.id.container);
        pager.setAdapter(pagerAdapter);
        // On each page change the pager is resized to the selected page's measured view, and the
        // toolbar title follows the page; positions other than 0–2 leave the title unchanged.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                resizePager(position);

                switch(position) {
                    case 0:
                        setTitle("스토어");
                        break;

                    case 1:
                        setTitle("선물함");
                        break;

                    case 2:
                        setTitle("월간 친구초대랭킹");
                        break;
                }
            }
        });
        // With only three pages, a limit of 3 keeps every fragment alive, so switching tabs never
        // recreates a page or loses its state.
        pager.setOffscreenPageLimit(3);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Tab labels come from PresentPagerAdapter.getPageTitle, not from the toolbar titles
        // above.
        tabLayout.setupWithViewPager(pager);


        // Created before the reward listeners are registered, because their callbacks log through
        // this static field.
        tracker = new AnalyticsTracker(getApplicationContext());
        tracker.start();
        tracker.logEvent("스토어 오픈");


        // 애드팝콘
        IgawCommon.startApplication(this);

        //////////////////////////////////////////////////////////////////////
        // 클라이언트 완료 리스너 설정 부분
        IgawAdpopcornExtension.setClientRewardCallbackListener(this, new IAPClientRewardCallbackListener() {
            // Stage one for offer-wall rewards: each item starts its own asynchronous duplicate
            // check, so items are processed independently and may finish in any order.
            @Override
            public void onGetRewardInfo(boolean isSuccess, String message, APClientRewardItem[] items) {
                for(APClientRewardItem item: items){
                    ///////////////////////////////////////
                    // 보상 데이터
                    final String campaignKey = item.getCampaignKey();
                    final String campaignTitle = item.getCampaignTitle();
                    final String rtid = item.getRTID(); // 보상 트랜잭션 아이디
                    final long quantity = item.getRewardQuantity(); // 보상 수량

                    // A reward counts as already recorded when a row with the same media id and
                    // RTID exists.
                    ParseQuery<ParseObject> rewardQuery = ParseQuery.getQuery("Reward");
                    rewardQuery.whereEqualTo("mediaId", MainApplication.mediaId);
                    rewardQuery.whereEqualTo("RTID", rtid);
                    rewardQuery.countInBackground(new CountCallback() {
                        @Override
                        public void done(int count, ParseException e) {
                            if (e == null) {
                                if (count == 0) {
                                    // 동일한 리워드 정보가 존재하지 않을 때 등록 처리

                                    String rewardDate = MainApplication.getCurrentTimestamp();

                                    // The new row stores the campaign, quantity and current user,
                                    // but result is not set here; it is set to true only in
                                    // onDidGiveRewardItemResult.
                                    ParseObject object = new ParseObject("Reward");
                                    object.put("user_email", MainApplication.accountName);
                                    object.put("mediaId", MainApplication.mediaId);
                                    object.put("campaign_key", campaignKey);
                                    object.put("campaign_title", campaignTitle);
                                    object.put("RTID", rtid);
                                    object.put("quantity", quantity);
                                    object.put("rewardDate", rewardDate);
                                    object.put("user", ParseUser.getCurrentUser());
                                    object.put("signupDate", MainApplication.signupDate);
                                    object.put("where", "PresentActivity");

                                    // The item is confirmed only after the row is saved, so if the
                                    // save fails the row is absent and the reward is not
                                    // confirmed.
                                    object.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            if (e == null) {
                                                item.didGiveRewardItem();
                                            }
                                        }
                                    });

                                    Map<String, Object> offereventParams = new HashMap<>();
                                    offereventParams.put("아이디", MainApplication.mediaId);
                                    offereventParams.put("캠페인", campaignTitle);
                                    offereventParams.put("갯수", quantity);
                                    // The amount is quantity multiplied by 14.2; for example, a
                                    // quantity of 10 logs 142.0.
                                    offereventParams.put("금액",quantity * 14.2);
                                    offereventParams.put("where", "MainActivity");

                                    tracker.trackEvent("애드팝콘 결제", offereventParams);
                                } else {
                                    // 이미 등록된 리워드는 지급 확인만 다시 한다
                                    item.didGiveRewardItem();
                                }
                            } else {
                                // A failed count query shows the error text and neither saves nor
                                // confirms this item.
                                MainApplication.showToast("리워드 관련 에러:" + e.getMessage());
                            }

                        }
                    });

                }
            }

            // Stage two: runs after a confirmation attempt, and only a successful one credits
            // points.
            @Override
            public void onDidGiveRewardItemResult(boolean isSuccess, String message, int status, String rtid) {
                if (isSuccess) {
                    ParseQuery<ParseObject> rewardQuery = ParseQuery.getQuery("Reward");
                    // This lookup filters by RTID alone, unlike the stage-one count, which also
                    // filters by media id.
                    rewardQuery.whereEqualTo("RTID", rtid);
                    rewardQuery.findInBackground(new FindCallback<ParseObject>() {
                        @Override
                        public void done(List<ParseObject> objectList, ParseException e) {
                            if (e == null) {
                                // Points are credited only when exactly one row matches and its
                                // result flag is not yet true. For example, a repeated
                                // confirmation for an already-credited RTID finds result true and
                                // does nothing; zero or two matching rows also do nothing, with no
                                // message.
                                if (objectList.size() == 1 && !objectList.get(0).getBoolean("result")) {
                                    // The trailing break and the size check together mean this
                                    // loop body runs once, for the single matching row.
                                    for (final ParseObject object : objectList) {
                                        final int quantity = object.getInt("quantity");
                                        object.put("completedRewardKey", rtid);
                                        object.put("result", true);
                                        // The row is flagged first and the user's counters are
                                        // changed only after that save succeeds. If flagging
                                        // fails, no points are added, and the unflagged row still
                                        // allows a later confirmation to credit them.
                                        object.saveInBackground(new SaveCallback() {
                                            @Override
                                            public void done(ParseException e) {
                                                if (e == null) {
                                                    // For example, a row with quantity 5 adds 5 to point
                                                    // and 1 to rewardCount; both changes are sent in the
                                                    // single save that follows.
                                                    ParseUser.getCurrentUser().increment("point", quantity);
                                                    ParseUser.getCurrentUser().increment("rewardCount", 1);
                                                    ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
                                                        @Override
                                                        public void done(ParseException e) {
                                                            if (e == null) {
                                                                // Refreshes the menu title only after the user save
                                                                // succeeds, so the displayed point count includes
                                                                // the new credit.
                                                                refreshPointTitle();
                                                                MainApplication.showColoredToast("하트가 지급되었습니다.", Color.RED, Color.WHITE);
                                                            } else {
                                                                MainApplication.showColoredToast("리워드 지급 실패", Color.RED, Color.WHITE);
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    MainApplication.showColoredToast("리워드 정보 저장 실패", Color.RED, Color.WHITE);
                                                }
                                            }
                                        });

                                        break;
                                    }
                                }
                            } else {
                                // A failed lookup shows the same failure message as a failed user
                                // save.
                                MainApplication.showColoredToast("리워드 지급 실패", Color.RED, Color.WHITE);
                            }
                        }
                    });
                }
            }
        });


        //////////////////////////////////////////////////////////////////////
        // PLC(Play library Cross promotion) 완료 리스너 설정 부분
        IgawCommon.setClientRewardEventListener(new IgawRewardItemEventListener() {
            // Cross-promotion listener with the same two stages as the offer-wall listener above.
            // Here an already-recorded RTID is only logged and not confirmed again, and no
            // analytics event is sent.
            @Override
            public void onGetRewardInfo(boolean isSuccess, String message, IgawRewardItem[] items) {
                for(IgawRewardItem item: items){
                    ///////////////////////////////////////
                    // 보상 데이터
                    final String campaignKey = item.getCampaignKey();
                    final String campaignTitle = item.getCampaignTitle();
                    final String rtid = item.getRTID(); // 보상 트랜잭션 아이디
                    // This SDK gives the quantity as an int, whereas the offer-wall item above
                    // gives a long.
                    final int quantity = item.getRewardQuantity(); // 보상 수량

                    ParseQuery<ParseObject> rewardQuery = ParseQuery.getQuery("Reward");
                    rewardQuery.whereEqualTo("mediaId", MainApplication.mediaId);
                    rewardQuery.whereEqualTo("RTID", rtid);
                    rewardQuery.countInBackground(new CountCallback() {
                        @Override
                        public void done(int count, ParseException e) {
                            if (e == null) {
                                if (count == 0) {
                                    // 동일한 리워드 정보가 존재하지 않을 때 등록 처리

                                    String rewardDate =  MainApplication.getCurrentTimestamp();

                                    ParseObject object = new ParseObject("Reward");
                                    object.put("user_email", MainApplication.accountName);
                                    object.put("mediaId", MainApplication.mediaId);
                                    object.put("campaign_key", campaignKey);
                                    object.put("campaign_title", campaignTitle);
                                    object.put("RTID", rtid);
                                    object.put("quantity", quantity);
                                    object.put("rewardDate", rewardDate);
                                    object.put("user", ParseUser.getCurrentUser());
                                    object.put("signupDate", MainApplication.signupDate);
                                    object.put("where", "PresentActivity");

                                    object.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            if (e == null) {
                                                item.didGiveRewardItem();
                                            }
                                        }
                                    });
                                } else if (count >= 1) {
                                    Log.d("@@@@Reward", "이미 리워드 정보가 등록 되어 있음");
                                }
                            } else {
                                MainApplication.showToast("리워드 관련 에러:" + e.getMessage());
                            }

                        }
                    });
                }
            }

            @Override
            public void onDidGiveRewardItemResult(boolean isSuccess, String message, int status, String rtid) {
                // Same crediting path as the offer-wall result: exactly one unflagged row is
                // flagged, and then the user's point and rewardCount are incremented.
                if (isSuccess) {
                    ParseQuery<ParseObject> rewardQuery = ParseQuery.getQuery("Reward");
                    rewardQuery.whereEqualTo("RTID", rtid);
                    rewardQuery.findInBackground(new FindCallback<ParseObject>() {
                        @Override
                        public void done(List<ParseObject> objectList, ParseException e) {
                            if (e == null) {
                                // The same guard as the offer-wall path: it credits only a single
                                // row whose result is still false.
                                if (objectList.size() == 1 && !objectList.get(0).getBoolean("result")) {
                                    for (final ParseObject object : objectList) {
                                        final int quantity = object.getInt("quantity");
                                        object.put("completedRewardKey", rtid);
                                        object.put("result", true);
                                        object.saveInBackground(new SaveCallback() {
                                            @Override
                                            public void done(ParseException e) {
                                                if (e == null) {
                                                    // The quantity is read back from the stored row, not
                                                    // from the SDK item, so the credited amount is
                                                    // whatever stage one saved.
                                                    ParseUser.getCurrentUser().increment("point", quantity);
                                                    ParseUser.getCurrentUser().increment("rewardCount", 1);
                                                    ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
                                                        @Override
                                                        public void done(ParseException e) {
                                                            if (e == null) {
                                                                refreshPointTitle();
                                                                MainApplication.showColoredToast("하트가 지급되었습니다.", Color.RED, Color.WHITE);
                                                            } else {
                                                                MainApplication.showColoredToast("리워드 지급 실패", Color.RED, Color.WHITE);
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    MainApplication.showColoredToast("리워드 정보 저장 실패", Color.RED, Color.WHITE);
                                                }
                                            }
                                        });

                                        break;
                                    }
                                }
                            } else {
                                MainApplication.showColoredToast("리워드 지급 실패", Color.RED, Color.WHITE);
                            }
                        }
                    });
                }
            }
        });
    }


    @Nullable
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // Delegates unchanged to the superclass.
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Starts the IgaWorks session and LiveOps for this activity on every resume.
        IgawCommon.startSession(this);
        IgawLiveOps.resume(this);

        // Calling toString on point throws when the field is null, and using optionsMenu throws
        // before the menu exists; both cases are swallowed, leaving the title as it was.
        try {
            String heartCount = ParseUser.getCurrentUser().get("point").toString();
            optionsMenu.findItem(R.id.menu_point_title).setTitle("하트 " + heartCount + "개");
        } catch (Exception e) {}

        // Paired with tracker.stop in onPause, so tracking restarts on each return to the screen.
        tracker.start();
        tracker.trackScreen("스토어 화면");
    }



    /**
     * Supplies the three store pages in tab order; the position numbers here must match those in
     * onPageSelected.
     */
    public class PresentPagerAdapter extends FragmentPagerAdapter {
        public PresentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Stays null for positions other than 0–2, but getCount returns 3, so the pager only
            // asks for positions 0 to 2.
            Fragment fragment = null;

            switch(position) {
                case 0:
                    fragment = new PremiumFragment();
                    break;

                case 1:
                    fragment = new InviteFragment();
                    break;

                case 2:
                    fragment = new RankingFragment2();
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

        /**
         * Tab labels; the label for page 2 is shorter than the toolbar title that onPageSelected
         * sets for the same page.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;

            switch(position) {
                case 0:
                    title = "스토어";
                    break;

                case 1:
                    title = "선물함";
                    break;

                case 2:
                    title = "친구초대랭킹";
                    break;
            }

            return title;
        }
    }

    /**
     * Uses string concatenation on the raw value, so a null point shows as "null" in the title
     * instead of throwing; the catch covers an unset menu.
     */
    public void refreshPointTitle() {
        try {
            Object heartCount = ParseUser.getCurrentUser().get("point");
            optionsMenu.findItem(R.id.menu_point_title).setTitle("하트 " + heartCount + "개");
        } catch (Exception e) {}
    }


    /**
     * Stops the tracker before the superclass pause, mirroring the start in onResume.
     */
    public void onPause() {
        tracker.stop();

        super.onPause();
    }


    /**
     * Resizes the pager to fit the page view tagged with this position; if no view carries that
     * tag, the pager keeps its current size.
     */
    public void resizePager(int position) {
        View view = pager.findViewWithTag(position);
        if(view != null) {
            // The WRAP_CONTENT constants are passed directly as the width and height measure
            // specs.
            view.measure(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            int width = view.getMeasuredWidth();  // 측정된 view 의 width
            int height = view.getMeasuredHeight();  // 측정된 view의 height

            // Replaces the pager's layout params with new RelativeLayout params, so any rules set
            // on the previous params are not carried over.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            pager.setLayoutParams(params);  // 측정된 크기로 ViewPager Size 변경
        }
    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_store, menu);

        // Stored so that refreshPointTitle and onResume can later rewrite the point item's title.
        optionsMenu = menu;

        // Fills the point title as soon as the menu exists, because the onResume update may have
        // run before the menu was created.
        refreshPointTitle();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Stays true for the two items handled here; only the default case defers to the
        // superclass.
        boolean returnValue = true;

        switch (id)
        {
            // Consumed with no action.
            case R.id.action_settings:
                break;

            case R.id.menu_get_heart:
                // Requests any pending client reward items and sets the user id before the offer
                // wall opens.
                IgawAdpopcornExtension.getClientPendingRewardItems(this);

                IgawCommon.setUserId(MainApplication.mediaId);

                IgawAdpopcorn.openOfferWall(PresentActivity.this);

                // Adds 1 to the user's offerViewCnt; the save has no callback, so its outcome is
                // not checked.
                ParseUser.getCurrentUser().increment("offerViewCnt");
                ParseUser.getCurrentUser().saveInBackground();

                tracker.logEvent("애드팝콘 실행");

                break;

            default :
                // Unhandled items, such as the toolbar's home item, fall back to the superclass
                // handling.
                returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }
}
