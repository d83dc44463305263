/*
 * Hosts a five-tab theme browser with a toolbar search box and a heart-count title, and turns
 * offerwall rewards into Parse "Reward" rows and user point totals. onCreate builds the pager and
 * tabs, starts the analytics tracker and registers two reward listeners. Each reward passes
 * through two phases: onGetRewardInfo stores a "Reward" row keyed by RTID and then confirms
 * delivery to the SDK, and onDidGiveRewardItemResult marks that row done and adds its quantity to
 * the current user's "point". Session values live in static MainApplication fields, which
 * loadSavedState refills from SharedPreferences. The heart title needs optionsMenu, which
 * onCreateOptionsMenu sets, so updates made before that are swallowed by their empty catch blocks.
 */
package com.media.net.ktheme.park;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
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
import unnamed.PickedThemeFragment;
import unnamed.SearchThemeFragment;
import unnamed.ThemeParkListFragment;
import unnamed.MyThemeParkListFragment;
import unnamed.RankingFragment;
import unnamed.DialogHandle;
import unnamed.ActionDialogBuilder;
import unnamed.DialogButtonCallback;

public class ParkActivity extends AppCompatActivity {
    /**
     * Assigned only in onCreateOptionsMenu and null until then, which is why both places that set
     * the heart title wrap their work in try/catch.
     */
    Menu optionsMenu;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;

    /**
     * Static, so the reward callbacks and other code share one tracker; each onCreate replaces it
     * with a new instance, started here and again in onResume and stopped in onPause.
     */
    public static AnalyticsTracker tracker;
    //자주 사용될 컨텍스트 정의
    Context activityContext;
    /**
     * Kept from onCreateOptionsMenu; its action view is the SearchView that launches SearchTheme.
     */
    MenuItem searchItem;
    boolean isLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_park);
        setTitle("테마 파크");
        activityContext = this;
        // Window.setStatusBarColor exists only from API 21, so older devices keep the theme's
        // status bar color.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(Color.parseColor("#121212"));
        }
        MainApplication.searchWord = "";
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //페이저어탭터 생성
        this.pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager)findViewById(R.id.container);

        viewPager.setAdapter(pagerAdapter);
        // Each time a tab is selected, the pager is resized to that page's measured size through
        // resizeForPage.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                resizeForPage(position);
            }
        });
        // With only five pages, a limit of 5 keeps every page alive once created, so switching
        // tabs does not destroy and rebuild fragments.
        viewPager.setOffscreenPageLimit(5);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Tab labels come from TabPagerAdapter.getPageTitle, one per adapter position.
        tabLayout.setupWithViewPager(viewPager);

        tracker = new AnalyticsTracker(getApplicationContext());
        tracker.start();
        tracker.sendEvent("테마파크 오픈");
        
        //***** 애드팝콘 세팅 시작 *****
        IgawCommon.startApplication(ParkActivity.this);
        // Adpopcorn client reward listener: phase one records each reward in Parse before
        // confirming it, phase two credits points once the SDK reports the confirmation succeeded.
        IgawAdpopcornExtension.setClientRewardCallbackListener(ParkActivity.this, new IAPClientRewardCallbackListener(){

            @Override
            public void onGetRewardInfo(boolean giveRewardResult, String errorString, APClientRewardItem[] rewardItemList) {
                // Each item runs its own background query, so callbacks for several items may
                // complete in any order.
                for(final APClientRewardItem rewardItem : rewardItemList){
                    final String A_CAMPAIGN_KEY = rewardItem.getCampaignKey();
                    final String A_CAMPAIGN_TITLE = rewardItem.getCampaignTitle();
                    final String A_RTID = rewardItem.getRTID();
                    final long A_REWARD_QUANTITY = rewardItem.getRewardQuantity();
                    // Counts rows with the same mediaId and RTID so a reward the SDK delivers
                    // again does not get a second row.
                    ParseQuery<ParseObject> query = ParseQuery.getQuery("Reward");
                    query.whereEqualTo("mediaId", MainApplication.mediaId);
                    query.whereEqualTo("RTID", A_RTID);
                    query.countInBackground(new CountCallback() {
                        @Override
                        public void done(int count, ParseException e) {
                            if(e == null){
                                // Count 0 creates the row; any other count means a row exists and
                                // didGiveRewardItem is simply called again, letting an earlier
                                // unconfirmed reward finish. The new row has no "result" field, so
                                // the later getBoolean check reads false.
                                if(count == 0) {
                                    final String rewardDate = MainApplication.getCurrentTimestamp();
                                    ParseObject parseObject = new ParseObject("Reward");
                                    parseObject.put("user_email", MainApplication.userEmail);
                                    parseObject.put("mediaId", MainApplication.mediaId);
                                    parseObject.put("campaign_key", A_CAMPAIGN_KEY);
                                    parseObject.put("campaign_title", A_CAMPAIGN_TITLE);
                                    parseObject.put("RTID", A_RTID);
                                    parseObject.put("quantity", A_REWARD_QUANTITY);
                                    parseObject.put("rewardDate", rewardDate);
                                    parseObject.put("user", ParseUser.getCurrentUser());
                                    parseObject.put("signupDate", MainApplication.signupDate);
                                    parseObject.put("where", "ParkActivity");
                                    // The SDK is told the reward was given only after the row is
                                    // saved; if the save fails the reward is not confirmed and
                                    // stays pending for a later fetch.
                                    parseObject.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            if (e == null) {
                                                //디비에 정상적으로 저장 되면 지급을 실행하라
                                                rewardItem.didGiveRewardItem();
                                            }
                                        }
                                    });
                                    // This analytics event is queued as soon as the save starts,
                                    // independent of the save's outcome.
                                    Map<String, Object> event = new HashMap<String, Object>();
                                    event.put("아이디",MainApplication.mediaId);
                                    event.put("캠페인",A_CAMPAIGN_TITLE);
                                    event.put("갯수",A_REWARD_QUANTITY);
                                    // Amount is quantity times 14.2; for example, 10 hearts report
                                    // 142.0.
                                    event.put("금액",A_REWARD_QUANTITY*14.2);
                                    event.put("where","MainActivity");
                                    tracker.sendEventData("애드팝콘 결제", event);
                                } else {
                                    // 이미 등록된 리워드는 지급 확인만 다시 한다
                                    rewardItem.didGiveRewardItem();
                                }
                            }else{
                                // On a query error nothing is stored or confirmed, so the reward
                                // remains pending and can arrive again through
                                // getClientPendingRewardItems.
                                MainApplication.showToast("리워드 관련 에러:"+e.getMessage());
                            }
                        }
                    });
                }

            }

            @Override
            public void onDidGiveRewardItemResult(boolean giveRewardResult, String errorString, int resultCode, String A_RTID) {
                if(giveRewardResult){
                    ParseQuery<ParseObject> query = ParseQuery.getQuery("Reward");
                    // Looks the row up by RTID alone, without the mediaId filter used when it was
                    // created.
                    query.whereEqualTo("RTID", A_RTID);
                    query.findInBackground(new FindCallback<ParseObject>() {
                        @Override
                        public void done(List<ParseObject> list, ParseException e) {
                            if(e == null){
                                // Credits only when exactly one row exists and its "result" is
                                // still false; zero rows, duplicates or a row already marked true
                                // do nothing, so repeated confirmations of the same RTID add
                                // points once.
                                if(list.size() == 1 && !list.get(0).getBoolean("result") ){
                                    // Given the size check, this loop body runs exactly once.
                                    for (final ParseObject object: list){
                                        final int rowQuantity = object.getInt("quantity");
                                        // The RTID is copied into completedRewardKey and "result"
                                        // set true in the same save, which is what the check above
                                        // reads on any later callback.
                                        object.put("completedRewardKey", A_RTID);
                                        object.put("result", true);
                                        object.saveInBackground(new SaveCallback() {
                                            @Override
                                            public void done(ParseException e) {
                                                if(e == null){
                                                    // Both increments are applied locally and sent with
                                                    // the single save below; for example, point 30 and
                                                    // quantity 10 become point 40 and rewardCount goes
                                                    // up by one.
                                                    ParseUser.getCurrentUser().increment("point",rowQuantity);
                                                    ParseUser.getCurrentUser().increment("rewardCount", 1);
                                                    ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
                                                        @Override
                                                        public void done(ParseException e) {
                                                            if (e == null) {
                                                                // Refreshes the menu title from the just-saved point
                                                                // value before showing the success toast.
                                                                updatePointTitle();
                                                                MainApplication.showColoredToast("하트가 지급되었습니다.", Color.RED, Color.WHITE);
                                                            } else {
                                                                MainApplication.showColoredToast("리워드 지급 실패", Color.RED, Color.WHITE);
                                                            }
                                                        }
                                                    });
                                                }else{
                                                    MainApplication.showColoredToast("리워드 정보 저장 실패",Color.RED, Color.WHITE);
                                                }
                                            }
                                        });
                                    }
                                }
                            }else{
                                // Only a query error reaches this toast; a row that fails the size
                                // or result check is skipped silently.
                                MainApplication.showColoredToast("리워드 지급 실패",Color.RED, Color.WHITE);
                            }

                        }
                    });
                }
            }
        });
        // Second listener, for rewards delivered through IgawCommon; it follows the same two
        // phases as the Adpopcorn listener above.
        IgawCommon.setClientRewardEventListener(new IgawRewardItemEventListener(){

            @Override
            public void onGetRewardInfo(boolean getRewardResult, String errorString, IgawRewardItem[] rewardItemList) {
                for(final IgawRewardItem rewardItem : rewardItemList){
                    final String A_CAMPAIGN_KEY = rewardItem.getCampaignKey();
                    final String A_CAMPAIGN_TITLE = rewardItem.getCampaignTitle();
                    final String A_RTID = rewardItem.getRTID();
                    // Quantity is an int here where the Adpopcorn item returns a long; both are
                    // stored under "quantity".
                    final int A_REWARD_QUANTITY = rewardItem.getRewardQuantity();
                    ParseQuery<ParseObject> query = ParseQuery.getQuery("Reward");
                    query.whereEqualTo("mediaId", MainApplication.mediaId);
                    query.whereEqualTo("RTID", A_RTID);
                    query.countInBackground(new CountCallback() {
                        @Override
                        public void done(int count, ParseException e) {
                            if(e == null){
                                if(count == 0) {
                                    final String rewardDate = MainApplication.getCurrentTimestamp();
                                    ParseObject parseObject = new ParseObject("Reward");
                                    parseObject.put("user_email", MainApplication.userEmail);
                                    parseObject.put("mediaId", MainApplication.mediaId);
                                    parseObject.put("campaign_key", A_CAMPAIGN_KEY);
                                    parseObject.put("campaign_title", A_CAMPAIGN_TITLE);
                                    parseObject.put("RTID", A_RTID);
                                    parseObject.put("quantity", A_REWARD_QUANTITY);
                                    parseObject.put("rewardDate", rewardDate);
                                    parseObject.put("user", ParseUser.getCurrentUser());
                                    parseObject.put("signupDate", MainApplication.signupDate);
                                    parseObject.put("where", "ParkActivity");
                                    parseObject.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            if (e == null) {
                                                //디비에 정상적으로 저장 되면 지급을 실행하라
                                                rewardItem.didGiveRewardItem();
                                            }
                                        }
                                    });
                                }else if (count >= 1){
                                    // Unlike the Adpopcorn listener, an existing row is only
                                    // logged here and didGiveRewardItem is not called again.
                                    Log.d("@@@@Reward","이미 리워드 정보가 등록 되어 있음");
                                }

                            }else{
                                // As above, a query error leaves the reward unrecorded and
                                // unconfirmed.
                                MainApplication.showToast("리워드 관련 에러:"+e.getMessage());
                            }
                        }
                    });

                }

            }

            @Override
            public void onDidGiveRewardItemResult(boolean result, String errorString, int resultCode, String rewardTID) {
                // Same completion rule as the first listener: one uncompleted row per RTID is
                // credited, anything else is left unchanged.
                if(result){
                    ParseQuery<ParseObject> query = ParseQuery.getQuery("Reward");
                    query.whereEqualTo("RTID", rewardTID);
                    query.findInBackground(new FindCallback<ParseObject>() {
                        @Override
                        public void done(List<ParseObject> list, ParseException e) {
                            if(e == null){
                                // Zero rows, several rows, or a row whose "result" is already true
                                // all skip crediting.
                                if(list.size() == 1 && !list.get(0).getBoolean("result") ){
                                    for (final ParseObject object: list){
                                        final int rowQuantity = object.getInt("quantity");
                                        object.put("completedRewardKey", rewardTID);
                                        object.put("result", true);
                                        object.saveInBackground(new SaveCallback() {
                                            @Override
                                            public void done(ParseException e) {
                                                if(e == null){
                                                    // Point and rewardCount are incremented locally and
                                                    // persisted by the save below.
                                                    ParseUser.getCurrentUser().increment("point",rowQuantity);
                                                    ParseUser.getCurrentUser().increment("rewardCount", 1);
                                                    ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
                                                        @Override
                                                        public void done(ParseException e) {
                                                            if (e == null) {
                                                                updatePointTitle();
                                                                MainApplication.showColoredToast("하트가 지급되었습니다.", Color.RED, Color.WHITE);
                                                            } else {
                                                                MainApplication.showColoredToast("리워드 지급 실패", Color.RED, Color.WHITE);
                                                            }
                                                        }
                                                    });
                                                }else{
                                                    MainApplication.showColoredToast("리워드 정보 저장 실패",Color.RED, Color.WHITE);
                                                }
                                            }
                                        });
                                    }
                                }
                            }else{
                                // Shown only when the RTID query itself fails.
                                MainApplication.showColoredToast("리워드 지급 실패",Color.RED, Color.WHITE);
                            }

                        }
                    });
                }
            }
        });
        //***** 애드팝콘 세팅 끝 *****
    }

    //context 최상단 세팅 여기서 초기화 필요
    @Nullable
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // Activity.onCreateView runs for each view inflated through this activity, so this runs
        // many times; loadSavedState does work only while themeBasePath is empty.
        loadSavedState();
        // Order matters: loadSavedState may reset buildCost to 1, and this check then drops it to
        // 0 when the checked package is installed.
        if(MainApplication.isPackageInstalled(context, "net.mediacanvas.enggle")){
            //엔글플레이어를 설치 했으면 유효제한 해제
            MainApplication.buildCost = 0;
        }
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //IGAWorks 액티비티가 컨틴뉴 될때 onResume에서 호출해 줘야 한다.
        IgawCommon.startSession(this);
        IgawLiveOps.resume(this);
        loadSavedState();
        try{
            //메뉴 타이틀 설정
            String pointTitle = ParseUser.getCurrentUser().get("point").toString();
            optionsMenu.findItem(R.id.action_point).setTitle("하트 "+pointTitle+"개");
        }catch (Exception e){}
        // Restarts the tracker stopped in onPause, so screen tracking covers each visible period.
        tracker.start();
        tracker.sendScreen("테마파크 화면");

    }

    @Override
    public void onPause() {
        // Tracker is stopped before the base onPause, mirroring the start in onResume.
        tracker.stop();
        super.onPause();

    }

    /**
     * Refills the static session fields only when themeBasePath is null or empty, so values
     * already set in this process are not overwritten; mode 0 is MODE_PRIVATE and each missing key
     * falls back to an empty string or false.
     */
    public void loadSavedState(){
        if(MainApplication.themeBasePath == null || MainApplication.themeBasePath.equals("")){
            SharedPreferences sharedPref = getSharedPreferences("ThemeOnResume",0);
            MainApplication.themeBasePath = sharedPref.getString("gDefaultPath","");
            MainApplication.themeFolderName = sharedPref.getString("gCurrentProjectId","");
            MainApplication.projectName = sharedPref.getString("projectName","");
            MainApplication.userEmail = sharedPref.getString("user_email","");
            MainApplication.mediaId = sharedPref.getString("mediaId","");
            MainApplication.isProjectOpen = sharedPref.getBoolean("open",false);
            // Reset only on this refill path; onCreateView sets it back to 0 when the checked
            // package is installed.
            MainApplication.buildCost = 1;
        }
    }

    /**
     * String.valueOf turns a missing point into "null" instead of throwing, so the catch handles
     * only a null menu or user; a point of 25 shows "하트 25개".
     */
    public void updatePointTitle(){
        String pointTitle;
        try {
            //메뉴 타이틀 설정
            pointTitle = String.valueOf(ParseUser.getCurrentUser().get("point"));
            optionsMenu.findItem(R.id.action_point).setTitle("하트 "+pointTitle+"개");
        }catch (Exception e){}
    }

    public void resizeForPage(int page){
        // Finds a page only if its root view was tagged with its integer position; otherwise
        // nothing is resized.
        View view = viewPager.findViewWithTag(page);
        if (view != null) {
            view.measure(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // New RelativeLayout params built from the measured width and height replace the
            // pager's existing layout params.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(view.getMeasuredWidth(), view.getMeasuredHeight());
            viewPager.setLayoutParams(params);
        }
    }

    /**
     * FragmentPagerAdapter calls getItem once per position and keeps the fragment in the
     * FragmentManager, so each tab's fragment is created only once while the activity lives.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter{

        public TabPagerAdapter(FragmentManager fm){
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position order is 0 search, 1 my-list, 2 picked, 3 list, 4 ranking; the default null
            // is unreachable while getCount returns 5.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new SearchThemeFragment();
                    break;
                case 4:
                    fragment = new RankingFragment();
                    break;
                case 3:
                    fragment = new ThemeParkListFragment();
                    break;
                case 2:
                    fragment = new PickedThemeFragment();
                    break;
                case 1:
                    fragment = new MyThemeParkListFragment();
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position){
            // Titles are keyed by the same positions as getItem, so reordering one switch means
            // reordering the other to keep labels on the right pages.
            String title = null;
            switch (position) {
                case 4:
                    title = "월간테마 제작랭킹";
                    break;
                case 0:
                    title = "최신순";
                    break;
                case 3:
                    title = "My 테마";
                    break;
                case 2:
                    title = "에디터 추천";
                    break;
                case 1:
                    title = "인기순";
                    break;
                default:
                    break;
            }
            return title;
        }

        @Override
        public int getCount() {
            // Must match the cases handled in getItem and getPageTitle; a larger count without new
            // cases would hand the pager a null fragment.
            return 5;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_loggin, menu);
        // Stored before updatePointTitle, which reads it to set the heart title.
        optionsMenu = menu;
        updatePointTitle();
        searchItem = menu.findItem(R.id.action_search);
        // Submitting a query opens SearchTheme with the text in the "searchWord" extra; returning
        // true stops the SearchView's default submit handling.
        SearchView searchView = (SearchView)searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
            @Override
            public boolean onQueryTextSubmit(String query) {
                Intent searchIntent = new Intent(getApplicationContext(), SearchTheme.class);
                searchIntent.putExtra("searchWord", query);
                startActivity(searchIntent);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // False leaves text changes to the SearchView's default behavior; nothing is
                // filtered while typing.
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Consumed with no action; falls through to return true.
            case R.id.action_settings:
                break;
            case R.id.action_earn:
                showUnlimitedGuide();
                // Shows the guide but returns the base class result rather than true.
                return super.onOptionsItemSelected(item);
            case R.id.action_offerwall:
                //**************오퍼월 시작**************
                IgawAdpopcornExtension.getClientPendingRewardItems(ParkActivity.this);
                IgawCommon.setUserId(MainApplication.mediaId);
                IgawAdpopcorn.openOfferWall(ParkActivity.this);

                // Counts offerwall openings on the user; the save has no callback, so a failure is
                // ignored.
                ParseUser.getCurrentUser().increment("offerViewCnt");
                ParseUser.getCurrentUser().saveInBackground();
                tracker.sendEvent("애드팝콘 실행");
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Shows the guide only when the checked package is missing; with auto-dismiss off, each button
     * dismisses the dialog itself, the positive one after opening the store page through
     * ACTION_VIEW.
     */
    public void showUnlimitedGuide(){
        if(!MainApplication.isPackageInstalled(activityContext, "net.mediacanvas.enggle")){
            new ActionDialogBuilder(this).setTitle("하트 무제한 이용 방법 안내")
                    .setMessage(
                            "\n잉글 플레이어 깔고\n카톡테마 마음대로 만드세요.\n잉글플레이어를 설치되어 있어야만 하트가 무제한입니다.\n\n잉글 플레이어는 영화미드로 영어회화를 공부할수 있도록 도와주는 동영상 플레이어입니다.")
                    .setCancelable(true).setAutoDismiss(false)
                    .setPositiveButton("잉글플레이어 설치", new DialogButtonCallback() {
                        @Override
                        public void onClick(DialogHandle handle) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=net.mediacanvas.enggle"));
                            startActivity(intent);
                            handle.dismiss();
                        }
                    }).setNegativeButton("다음에 설치", new DialogButtonCallback() {
                @Override
                public void onClick(DialogHandle handle) {
                    handle.dismiss();
                }
            }).build().show();
        }
    }
}
