/*
 * Hosts the theme editor: a nine-page pager of editing fragments, plus menus and popups for
 * building the edited theme into an APK, sharing it, and earning or spending heart points held in
 * the Parse user's "point" field. Two reward listeners first store each offer-wall reward in a
 * "Reward" row and credit points only after that row is marked given. Builds and shares subtract
 * buildCost or shareCost only after their own row saves. A build runs checkPrefaceExpiry, the free
 * or paid path, writeReadmeJava, setProjectId, initVariables and startBuild, and onBuildResult
 * then records the outcome. Project paths and identity live in static MainApplication fields.
 */
package com.media.net.ktheme;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.igaworks.IgawCommon;
import com.igaworks.adpopcorn.IgawAdpopcorn;
import com.igaworks.adpopcorn.IgawAdpopcornExtension;
import com.igaworks.adpopcorn.cores.model.APClientRewardItem;
import com.igaworks.adpopcorn.interfaces.IAPClientRewardCallbackListener;
import com.igaworks.interfaces.IgawRewardItem;
import com.igaworks.interfaces.IgawRewardItemEventListener;
import com.igaworks.liveops.IgawLiveOps;
import com.kakao.util.KakaoParameterException;
import com.media.net.ktheme.park.ParkActivity;
import com.parse.CountCallback;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.robertlevonyan.views.customfloatingactionbutton.CustomFloatingActionButton;
import com.unity3d.ads.android.UnityAds;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AdListener;
import unnamed.ActionDialogBuilder;
import unnamed.AdRequest;
import unnamed.AnalyticsTracker;
import unnamed.BuildManager;
import unnamed.DialogButtonCallback;
import unnamed.DialogHandle;
import unnamed.FabClickListener;
import unnamed.InterstitialAd;
import unnamed.KakaoLinkBuilder;
import unnamed.KakaoLinkService;
import unnamed.Logger;
import unnamed.OffsetPopup;
import unnamed.PreferenceHelper;
import unnamed.ProgressDialogFragment;
import unnamed.ThemeChatroomFragment;
import unnamed.ThemeCoverFragment;
import unnamed.ThemeEditFragment;
import unnamed.ThemeEditFragment2;
import unnamed.ThemeEditFragment3;
import unnamed.ThemeEditorFragment;
import unnamed.ThemeEditorFragment2;
import unnamed.ThemeFragment;

/**
 * The static fields analyticsTracker and activityContext are reassigned in every onCreate, so they
 * always refer to the instance created most recently. Every other field belongs to this instance
 * and is wired up in onCreate.
 */
public class ThemeActivity extends AppCompatActivity {

    /**
     * Created in onCreate and used by every logging call in this class. Its session is ended in
     * onPause and started again in onResume, so calls to it must stay paired with the activity
     * lifecycle.
     */
    public static AnalyticsTracker analyticsTracker;
    private static final String TAG = ThemeActivity.class.getSimpleName();
    /**
     * Looks up the same R.id.container view as viewPager. Every OffsetPopup show call in this
     * class uses it as the anchor view.
     */
    ViewPager containerPager;
    /**
     * Set to this at the top of onCreate, before the package-installed check that reads it. The
     * install dialog reads it again later.
     */
    public static Context activityContext;
    AppBarLayout appBarLayout;
    Menu optionsMenu;
    private SectionsPagerAdapter sectionsAdapter;
    /**
     * Built once in onCreate from a Cognito identity pool. Each share creates a fresh
     * AmazonS3Client from these credentials.
     */
    CognitoCachingCredentialsProvider credentialsProvider;
    /**
     * Fetched again on every shareViaKakao call. kakaoLinkTemplate is rebuilt after each send, so
     * the next message starts empty.
     */
    private KakaoLinkService kakaoLinkClient;
    private KakaoLinkBuilder kakaoLinkTemplate;
    private ViewPager viewPager;
    /**
     * Derived by setProjectId as "com.kakao.talk.theme." plus projectId. initVariables passes both
     * values to BuildManager, so setProjectId must run first.
     */
    private String packageName;
    private String projectId;
    /**
     * Loaded in onCreate. It is shown only from onDestroy, and only when it reported a load and
     * sharing is disabled.
     */
    private InterstitialAd interstitialAd;
    private InterstitialAd rewardedAd;
    /**
     * Set only by the interstitial's onAdLoaded callback. If the load fails, the flag stays false
     * and no ad appears on exit.
     */
    boolean interstitialLoaded = false;
    /**
     * Cleared at the start of checkPrefaceExpiry and set only when the free-pass dialog is
     * confirmed. saveBuildProject reads it when the build result arrives, so it must keep its
     * value for the whole build.
     */
    boolean isFreeBuild = false;
    /**
     * Popup offering the offer wall or a video. showRewardOptions shows it only when the user's
     * VungleCount is positive.
     */
    private OffsetPopup offerDialog;
    private OffsetPopup rewardDialog;
    /**
     * Share popup with theme-park, Kakao and SNS buttons. verifyApkExists shows it only after
     * finding the built APK on disk.
     */
    private OffsetPopup themeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        activityContext = this;

        // When this package is installed, the shared static buildCost becomes 0. Any non-negative
        // balance then passes createThemeWithPoints' check, and saveBuildProject deducts nothing.
        if (MainApplication.isPackageInstalled(activityContext, "net.mediacanvas.enggle")) {
            MainApplication.buildCost = 0;
        }

        setTitle(MainApplication.projectName + " 테마");
        // setStatusBarColor exists only from API 21 onward, so older devices keep the theme's
        // status bar color.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(Color.parseColor("#121212"));
        }

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.AdRequestBuilder().build();
        interstitialAd.loadAd(adRequest);
        // Of these callbacks only onAdLoaded does work: it sets the flag that onDestroy checks.
        // The others are empty, so opening, closing or a failed load changes nothing here.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialLoaded = true;
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
            }
        });

        // Fills MainApplication's path and account fields from preferences if the base path is
        // empty. The reward listeners and popups below read mediaId and the paths from those
        // fields.
        loadPreferences();

        rewardedAd = new InterstitialAd(this);
        rewardedAd.setAdUnitId(getResources().getString(R.string.rewarded_ad_unit_id));
        AdRequest rewardedAdRequest = new AdRequest.AdRequestBuilder().build();
        rewardedAd.loadAd(rewardedAdRequest);
        // The listener calls show as soon as the load finishes, so this ad appears without any
        // user action. If the load fails, nothing is shown.
        rewardedAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                rewardedAd.show();
            }
        });

        // Starts the analytics session and logs the editor-open event before the views are set up.
        analyticsTracker = new AnalyticsTracker(getApplicationContext());
        analyticsTracker.startSession();
        analyticsTracker.logEvent("테마편집 오픈");

        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Create the adapter that will return a fragment for each of the sections of the activity.
        sectionsAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        viewPager = (ViewPager) findViewById(R.id.container);

        // The adapter supplies nine pages; getCount returns 9.
        viewPager.setAdapter(sectionsAdapter);

        // All three callbacks are empty, so switching pages triggers no work in the activity
        // itself.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Eight tabs are added here by hand, but setupWithViewPager below removes all tabs and
        // creates one per adapter page, titled by getPageTitle. The tabs the user sees are
        // therefore the nine section titles, not these labels.
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.addTab(tabLayout.newTab().setText("Tab 1"));
        tabLayout.addTab(tabLayout.newTab().setText("Tab 2"));
        tabLayout.addTab(tabLayout.newTab().setText("Tab 3"));
        tabLayout.addTab(tabLayout.newTab().setText("Tab 4"));
        tabLayout.addTab(tabLayout.newTab().setText("Tab 5"));
        tabLayout.addTab(tabLayout.newTab().setText("Tab 6"));
        tabLayout.addTab(tabLayout.newTab().setText("Tab 7"));
        tabLayout.addTab(tabLayout.newTab().setText("Tab 8"));
        tabLayout.setupWithViewPager(viewPager);

        // Keeps one page on each side of the current page attached. FragmentPagerAdapter detaches
        // pages farther away and reattaches them on return, which runs their pause and resume
        // callbacks.
        viewPager.setOffscreenPageLimit(1);

        // Stores the theme's action bar height in pixels. PlaceholderFragment subtracts four times
        // this value from the screen height to size its preview.
        MainApplication.actionBarHeight = getActionBarSize(this, android.R.attr.actionBarSize);

        // Reward handling has two phases. onGetRewardInfo stores each pending reward once in the
        // Parse "Reward" table and then confirms it to the SDK. onDidGiveRewardItemResult credits
        // points only after that confirmation succeeds.
        IgawAdpopcornExtension.setClientRewardCallbackListener(this, new IAPClientRewardCallbackListener() {
            @Override
            public void onGetRewardInfo(boolean isReward, String failMessage, final APClientRewardItem[] rewardItems) {
                // Each item starts its own background count query, so items are handled
                // independently and their callbacks can finish in any order.
                for (APClientRewardItem rewardItem : rewardItems) {

                    final String campaignKey = rewardItem.getCampaignKey();
                    final String campaignTitle = rewardItem.getCampaignTitle();
                    final String rtid = rewardItem.getRTID();
                    final long quantity = rewardItem.getRewardQuantity();

                    // Counting rows by mediaId and RTID is the duplicate guard: a transaction ID
                    // already stored for this user is not inserted again.
                    ParseQuery<ParseObject> query = ParseQuery.getQuery("Reward");
                    query.whereEqualTo("mediaId", MainApplication.mediaId);
                    query.whereEqualTo("RTID", rtid);
                    query.countInBackground(new CountCallback() {
                        @Override
                        public void done(int count, ParseException e) {
                            if (e == null) {
                                // A count of 0 means the RTID is new. The row is written first,
                                // and didGiveRewardItem is called only after that save succeeds,
                                // so in this branch the SDK is confirmed only when a stored record
                                // exists.
                                if (count == 0) {
                                    //데이터 없음
                                    String rewardDate = MainApplication.getCurrentTimestamp();
                                    ParseObject parseObject = new ParseObject("Reward");
                                    parseObject.put("user_email", MainApplication.accountName);
                                    parseObject.put("mediaId", MainApplication.mediaId);
                                    parseObject.put("campaign_key", campaignKey);
                                    parseObject.put("campaign_title", campaignTitle);
                                    parseObject.put("RTID", rtid);
                                    parseObject.put("quantity", quantity);
                                    parseObject.put("rewardDate", rewardDate);
                                    parseObject.put("user", ParseUser.getCurrentUser());
                                    parseObject.put("signupDate", MainApplication.signupDate);
                                    parseObject.put("where", "ThemeActivity");
                                    parseObject.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            if (e == null) {
                                                // If the save fails, confirmation is skipped. No row
                                                // exists, and nothing has been credited.
                                                rewardItem.didGiveRewardItem();
                                            }
                                        }
                                    });
                                    // Logs one analytics event per newly stored reward. The amount
                                    // property is 14.2 times the quantity; for example, quantity 3
                                    // logs about 42.6.
                                    Map<String, Object> platform = new HashMap<String, Object>();
                                    platform.put("아이디", MainApplication.mediaId);
                                    platform.put("캠페인", campaignTitle);
                                    platform.put("갯수", quantity);
                                    platform.put("금액", 14.2 * quantity);
                                    platform.put("where", "ThemeActivity");
                                    analyticsTracker.logEventWithProperties("애드팝콘 결제", platform);
                                } else {
                                    // 이미 등록된 리워드는 지급 확인만 다시 한다
                                    rewardItem.didGiveRewardItem();
                                }
                            } else {
                                // A query error only shows a toast. The item is neither stored nor
                                // confirmed.
                                MainApplication.showToast("리워드 관련 에러:" + e.getMessage());
                            }
                        }
                    });
                }
            }

            @Override
            public void onDidGiveRewardItemResult(boolean isGiven, String failMessage, int failErrorCode, String rewardTID) {
                // Only a successful confirmation leads to a credit. When isGiven is false, the row
                // keeps result unset and the user's points do not change.
                if (isGiven) {
                    //리워드 아이템 지급 성공시 호출됩니다.

                    ParseQuery<ParseObject> query = ParseQuery.getQuery("Reward");
                    // The lookup filters by RTID alone. The duplicate check earlier also filtered
                    // by mediaId.
                    query.whereEqualTo("RTID", rewardTID);
                    query.findInBackground(new FindCallback<ParseObject>() {
                        public void done(List<ParseObject> objects, ParseException e) {
                            if (e == null) {
                                // Points are credited only when exactly one row matches and its
                                // result flag is still false. Because result is saved as true
                                // before crediting, a later callback for the same RTID that runs
                                // after this save finds true and adds nothing. Zero or several
                                // matches credit nothing.
                                if (objects.size() == 1 && !objects.get(0).getBoolean("result")) {
                                    // The size check above limits this loop to one pass.
                                    for (ParseObject object : objects) {
                                        final int quantity = object.getInt("quantity");
                                        //완료됨 업데이트
                                        object.put("completedRewardKey", rewardTID);
                                        object.put("result", true);
                                        // The user is incremented only after the Reward row saves.
                                        // Parse increment is an atomic counter update applied when
                                        // saved, so point 10 plus quantity 5 becomes 15 on the
                                        // server even if the stored value changed in between.
                                        object.saveInBackground(new SaveCallback() {
                                            @Override
                                            public void done(ParseException e) {
                                                if (e == null) {
                                                    ParseUser.getCurrentUser().increment("point", quantity);
                                                    ParseUser.getCurrentUser().increment("rewardCount", 1);
                                                    ParseUser.getCurrentUser().saveInBackground(
                                                            new SaveCallback() {
                                                                @Override
                                                                public void done(ParseException e) {
                                                                    if (e == null) {
                                                                        // Refreshes the menu title from the local user
                                                                        // object after the save, then confirms with a toast.
                                                                        updatePointMenuTitle();
                                                                        MainApplication.showColoredToast("하트가 지급되었습니다.", Color.RED, Color.WHITE);
                                                                    } else {
                                                                        MainApplication.showColoredToast("리워드 지급 실패", Color.RED, Color.WHITE);
                                                                    }
                                                                }
                                                            }
                                                    );

                                                } else {
                                                    MainApplication.showColoredToast("리워드 정보 저장 실패", Color.RED, Color.WHITE);
                                                }
                                            }
                                        });
                                    }
                                }
                            } else {
                                // A failed lookup leaves the row and the user unchanged and only
                                // shows a toast.
                                MainApplication.showColoredToast("리워드 지급 실패", Color.RED, Color.WHITE);
                            }
                        }
                    });
                }
            }
        });

        // Same two-phase flow as the listener above, for rewards that arrive through IgawCommon.
        // Differences: an RTID already stored is not confirmed again, no analytics event is
        // logged, and a successful credit also pushes targeting data.
        IgawCommon.setClientRewardEventListener(new IgawRewardItemEventListener() {
            @Override
            public void onGetRewardInfo(boolean isReward, String failMessage, final IgawRewardItem[] rewardItems) {
                for (IgawRewardItem rewardItem : rewardItems) {

                    final String campaignKey = rewardItem.getCampaignKey();
                    final String campaignTitle = rewardItem.getCampaignTitle();
                    final String rtid = rewardItem.getRTID();
                    // Quantity is an int here, while the other listener reads a long. Both are
                    // stored in the same "quantity" column.
                    final int quantity = rewardItem.getRewardQuantity();

                    ParseQuery<ParseObject> query = ParseQuery.getQuery("Reward");
                    query.whereEqualTo("mediaId", MainApplication.mediaId);
                    query.whereEqualTo("RTID", rtid);
                    query.countInBackground(new CountCallback() {
                        @Override
                        public void done(int count, ParseException e) {
                            if (e == null) {
                                // A count other than 0 does nothing in this listener, so rewards
                                // already stored are not confirmed again from here.
                                if (count == 0) {
                                    //데이터 없음
                                    String rewardDate = MainApplication.getCurrentTimestamp();
                                    ParseObject parseObject = new ParseObject("Reward");
                                    parseObject.put("user_email", MainApplication.accountName);
                                    parseObject.put("mediaId", MainApplication.mediaId);
                                    parseObject.put("campaign_key", campaignKey);
                                    parseObject.put("campaign_title", campaignTitle);
                                    parseObject.put("RTID", rtid);
                                    parseObject.put("quantity", quantity);
                                    parseObject.put("rewardDate", rewardDate);
                                    parseObject.put("user", ParseUser.getCurrentUser());
                                    parseObject.put("signupDate", MainApplication.signupDate);
                                    parseObject.put("where", "ThemeActivity");
                                    parseObject.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            if (e == null) {
                                                rewardItem.didGiveRewardItem();
                                            }
                                        }
                                    });
                                }
                            } else {
                                MainApplication.showToast("리워드 관련 에러:" + e.getMessage());
                            }
                        }
                    });
                }
            }

            @Override
            public void onDidGiveRewardItemResult(boolean isGiven, String failMessage, int failErrorCode, String rewardTID) {
                if (isGiven) {
                    //리워드 아이템 지급 성공시 호출됩니다.

                    ParseQuery<ParseObject> query = ParseQuery.getQuery("Reward");
                    query.whereEqualTo("RTID", rewardTID);
                    query.findInBackground(new FindCallback<ParseObject>() {
                        public void done(List<ParseObject> objects, ParseException e) {
                            if (e == null) {
                                // Same single-unmarked-row guard as in the other listener: a row
                                // already marked as credited adds no points.
                                if (objects.size() == 1 && !objects.get(0).getBoolean("result")) {
                                    for (ParseObject object : objects) {
                                        final int quantity = object.getInt("quantity");
                                        //완료됨 업데이트
                                        object.put("completedRewardKey", rewardTID);

                                        object.put("result", true);
                                        object.saveInBackground(new SaveCallback() {
                                            @Override
                                            public void done(ParseException e) {
                                                if (e == null) {
                                                    ParseUser.getCurrentUser().increment("point", quantity);
                                                    ParseUser.getCurrentUser().increment("rewardCount", 1);
                                                    ParseUser.getCurrentUser().saveInBackground(
                                                            new SaveCallback() {
                                                                @Override
                                                                public void done(ParseException e) {
                                                                    if (e == null) {
                                                                        updatePointMenuTitle();
                                                                        // Pushes the updated counters to IgawLiveOps once
                                                                        // the credited user has saved.
                                                                        sendTargetingData();
                                                                        MainApplication.showColoredToast("하트가 지급되었습니다.", Color.RED, Color.WHITE);
                                                                    } else {
                                                                        MainApplication.showColoredToast("리워드 지급 실패", Color.RED, Color.WHITE);
                                                                    }
                                                                }
                                                            }
                                                    );

                                                } else {
                                                    MainApplication.showColoredToast("리워드 정보 저장 실패", Color.RED, Color.WHITE);
                                                }
                                            }
                                        });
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

        // Protocol.valueOf needs the system property, when set, to match an enum constant exactly
        // (HTTP or HTTPS). Any other text throws IllegalArgumentException from onCreate. If the
        // property is unset, HTTPS is used.
        ClientConfiguration awsConfiguration = new ClientConfiguration();
        awsConfiguration.setProtocol(Protocol.valueOf(System.getProperty("ktheme.awsProtocol", "HTTPS")));
        // Credentials come from a Cognito identity pool in the AP_NORTHEAST_1 region. They are
        // cached by the provider and reused for every share upload.
        credentialsProvider = new CognitoCachingCredentialsProvider(
                getApplicationContext(),
                "YOUR_COGNITO_IDENTITY_POOL_ID", // Identity Pool ID
                Regions.AP_NORTHEAST_1, // Region
                awsConfiguration
        );

        // Builds the offer popup once per activity. Each of its buttons dismisses it after acting.
        RelativeLayout offerView = (RelativeLayout) getLayoutInflater().inflate(R.layout.popup_offer, null);
        offerDialog = new OffsetPopup(this, R.style.PauseDialog, offerView, offerView);
        Button offerwallButton = (Button) offerView.findViewById(R.id.offer_wall_button);
        offerwallButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Requests pending reward items before opening the offer wall; they are delivered
                // to the listeners registered above. The SDK user id is mediaId, the same value
                // stored in each Reward row.
                IgawAdpopcornExtension.getClientPendingRewardItems(ThemeActivity.this);
                IgawCommon.setUserId(MainApplication.mediaId);
                IgawAdpopcorn.openOfferWall(ThemeActivity.this);
                // offerViewCnt counts offer-wall openings. sendTargetingData later reads it and
                // forwards it as targeting data.
                ParseUser.getCurrentUser().increment("offerViewCnt");
                ParseUser.getCurrentUser().saveInBackground();
                analyticsTracker.logEvent("애드팝콘 실행");
                offerDialog.dismiss();
            }
        });

        Button videoButton = ((Button) offerView.findViewById(R.id.vunge_button));
        // The label includes MainApplication.videoRewardPoint as read here in onCreate. A later
        // change to that value does not update the label.
        videoButton.setText("하트" + MainApplication.videoRewardPoint + "개 받기");

        videoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Two limits guard a video: the stored Today_Ad_count must be below 2, and at
                // least 60 seconds must have passed since Today_Ad_Datetime. Both are
                // PreferenceHelper strings, and an empty string means no value has been stored.
                int advertise_count = 0;
                String AdvertiseCount = PreferenceHelper.getString(getApplicationContext(), "Today_Ad_count");
                if (!AdvertiseCount.equals("")) {
                    advertise_count = Integer.parseInt(AdvertiseCount);
                }
                if (advertise_count < 2) {

                    String latestDateTime = PreferenceHelper.getString(getApplicationContext(), "Today_Ad_Datetime");
                    // 999999 is the fallback when the stored time is empty or unparseable, because
                    // the parse error leaves the fallback unchanged. It exceeds 60,000 ms, so
                    // those cases pass. For example, a stored 1,000,000 at now 1,045,000 gives
                    // 45,000, which is too soon; at 1,060,000 the check passes.
                    long timeout = 999999;
                    try {
                        timeout = System.currentTimeMillis() - Long.parseLong(latestDateTime);
                    } catch (Exception ignored) {
                    }

                    // at most one video per minute
                    if (latestDateTime.equals("") || timeout >= 1000 * 60) {
                        // show runs only when the SDK reports an ad ready. The count and timestamp
                        // below are written either way, so a press with no ad ready still uses one
                        // of the two slots and restarts the 60-second wait.
                        if (UnityAds.canShow()) {
                            UnityAds.show();
                        }
                        offerDialog.dismiss();
                        PreferenceHelper.putString(getApplicationContext(), "Today_Ad_count", String.valueOf(advertise_count + 1));
                        PreferenceHelper.putString(getApplicationContext(), "Today_Ad_Datetime", String.valueOf(System.currentTimeMillis()));
                    } else {
                        MainApplication.showColoredToast("동영상 무료충전 이벤트는\n연속으로 진행할 수 없습니다. \n60초후에 다시 시도해 주세요.", Color.RED, Color.WHITE);
                    }

                } else {
                    MainApplication.showColoredToast("광고 물량이 없거나 일일 동영상 보기 횟수를 초과했습니다.", Color.RED, Color.WHITE);
                }
            }
        });
        containerPager = (ViewPager) findViewById(R.id.container);

        // Popup with support and feedback buttons. Each button opens its own dialog and then
        // dismisses the popup.
        RelativeLayout rewardOptionsView = (RelativeLayout) getLayoutInflater().inflate(R.layout.popup_reward_options, null);
        rewardDialog = new OffsetPopup(this, R.style.PauseDialog, rewardOptionsView, rewardOptionsView);
        Button supportBtn = (Button) rewardOptionsView.findViewById(R.id.btn_support);
        supportBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                showSupportDialog();
                rewardDialog.dismiss();
            }
        });

        Button feedbackBtn = (Button) rewardOptionsView.findViewById(R.id.btn_feedback);
        feedbackBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                showFeedbackDialog();
                rewardDialog.dismiss();
            }
        });

        // Builds the share popup. verifyApkExists is the method that shows it.
        RelativeLayout sharePopupView = (RelativeLayout) getLayoutInflater().inflate(R.layout.popup_theme, null);
        themeDialog = new OffsetPopup(this, R.style.PauseDialog, sharePopupView, sharePopupView);
        Button btnPark = (Button) sharePopupView.findViewById(R.id.btn_theme_park);
        btnPark.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                themeDialog.dismiss();
                Intent parkIntent = new Intent(ThemeActivity.this, PopupShareThemePark.class);
                // Opens the theme-park share screen for a result, with request code 8888.
                startActivityForResult(parkIntent, 8888);
            }
        });

        Button kakaoButton = (Button) sharePopupView.findViewById(R.id.btn_share_kakao);
        kakaoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                themeDialog.dismiss();
                // shareThemeToKakao runs its own point check and upload, so this button only
                // closes the popup first.
                shareThemeToKakao();
            }
        });

        Button SNSButton = (Button) sharePopupView.findViewById(R.id.btn_share_sns);
        SNSButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                shareThemeToSns();
                themeDialog.dismiss();
            }
        });
    }

    /**
     * The dialog is built with autoDismiss(false), so each button callback dismisses it itself;
     * without those calls, pressing a button would leave it open.
     */
    public void showSupportDialog() {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title("응원하기")
                .content("\r\n케이테마가 맘에 드셨다면 \n구글플레이 스토어에 리뷰를 남겨 주시겠습니까? \r\n응원은 케이테마에게 큰 힘이 됩니다.")
                .negativeText("취소")
                .positiveText("응원하기")
                .icon(getResources().getDrawable(R.drawable.ic_launcher))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Opens the store page for MainApplication.appPackageName with a generic
                        // ACTION_VIEW intent.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + MainApplication.appPackageName));
                        startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .autoDismiss(false)
                .build();
        dialog.show();
    }

    /**
     * Same dialog pattern as showSupportDialog. The positive button hands a prefilled plain-text
     * message with recipient, subject and body to any app that accepts ACTION_SEND.
     */
    public void showFeedbackDialog() {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title("평가하기")
                .content("\r\n케이테마가 부족한 부분에 대한 의견을 남겨 주시겠습니까? \r\n보내주신 의견은 개발자에게 전달됩니다.")
                .negativeText("취소")
                .positiveText("의견보내기")
                .icon(getResources().getDrawable(R.drawable.ic_launcher))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        String[] recipients = {"developer@feedback.example"};
                        emailIntent.setType("text/plain");
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "케이테마에 의견");
                        emailIntent.putExtra(Intent.EXTRA_TEXT, "케이테마 개발자에게 부족한 부분을 평가해 주세요.");
                        startActivity(emailIntent);
                        dialog.dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .autoDismiss(false)
                .build();
        dialog.show();
    }

    /**
     * Decides between the offer popup and the offer wall. A positive VungleCount on the Parse user
     * shows offerDialog, which also offers videos. A zero count, or an exception while reading it,
     * opens the offer wall directly with the same sequence as the popup's button.
     */
    public void showRewardOptions() {
        int advertiseCount = 0;
        try {
            advertiseCount = ParseUser.getCurrentUser().getInt("VungleCount");
        } catch (Exception ignored) {
        }

        if (advertiseCount > 0) {
            offerDialog.show(containerPager);
        } else {
            IgawAdpopcornExtension.getClientPendingRewardItems(this);
            IgawCommon.setUserId(MainApplication.mediaId);
            IgawAdpopcorn.openOfferWall(this);
            ParseUser.getCurrentUser().increment("offerViewCnt");
            ParseUser.getCurrentUser().saveInBackground();
            analyticsTracker.logEvent("애드팝콘 실행");
        }
    }

    /**
     * Copies six counters from the cached Parse user into IgawLiveOps targeting data. Each goes
     * through toString and parseInt inside its own try, so one missing field or non-integer text
     * becomes 0 without affecting the rest. For example, a stored 12 sends 12, while an absent
     * SharingCount or a stored 12.0 sends 0.
     */
    public void sendTargetingData() {
        int point = 0;
        try {
            point = Integer.parseInt(ParseUser.getCurrentUser().get("point").toString());
        } catch (Exception igonred) {

        }
        int buildCount = 0;
        try {
            buildCount = Integer.parseInt(ParseUser.getCurrentUser().get("buildCount").toString());
        } catch (Exception ignored) {
        }
        int SharingCount = 0;
        try {
            SharingCount = Integer.parseInt(ParseUser.getCurrentUser().get("SharingCount").toString());
        } catch (Exception ignored) {
        }
        int vungleCount = 0;
        try {
            vungleCount = Integer.parseInt(ParseUser.getCurrentUser().get("VungleCount").toString());
        } catch (Exception ignored) {
        }
        int rewardCount = 0;
        try {
            rewardCount = Integer.parseInt(ParseUser.getCurrentUser().get("rewardCount").toString());
        } catch (Exception ignored) {
        }
        int offerViewCount = 0;
        try {
            offerViewCount = Integer.parseInt(ParseUser.getCurrentUser().get("offerViewCnt").toString());
        } catch (Exception ignored) {
        }

        // Values come from the locally cached user object, so they reflect the last save or fetch
        // rather than a fresh server read.
        IgawLiveOps.setTargetingData(getApplicationContext(), "point", point);
        IgawLiveOps.setTargetingData(getApplicationContext(), "buildCount", buildCount);
        IgawLiveOps.setTargetingData(getApplicationContext(), "SharingCount", SharingCount);
        IgawLiveOps.setTargetingData(getApplicationContext(), "VungleCount", vungleCount);
        IgawLiveOps.setTargetingData(getApplicationContext(), "rewardCount", rewardCount);
        IgawLiveOps.setTargetingData(getApplicationContext(), "offerViewCnt", offerViewCount);
    }

    /**
     * Back does not close the editor directly. A confirmation dialog appears, and only its
     * positive button pushes targeting data, returns RESULT_OK and finishes; the negative button
     * just closes the dialog and the editor stays open.
     */
    @Override
    public void onBackPressed() {

        boolean bReview = false;
        int buildCount = 0;
        bReview = ParseUser.getCurrentUser().getBoolean("review");
        buildCount = ParseUser.getCurrentUser().getInt("buildCount");

        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title("알림")
                .content("\r\n편집중인 테마를 종료하시겠습니까?\r\n")
                .negativeText("아니오")
                .positiveText("예")
                .icon(getResources().getDrawable(R.drawable.ic_launcher))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();

                        // Reads the same six counters as sendTargetingData, with the same
                        // fall-back to 0 for each field.
                        int point = 0;
                        try {
                            point = Integer.parseInt(ParseUser.getCurrentUser().get("point").toString());
                        } catch (Exception igonred) {

                        }
                        int buildCount = 0;
                        try {
                            buildCount = Integer.parseInt(ParseUser.getCurrentUser().get("buildCount").toString());
                        } catch (Exception ignored) {
                        }
                        int SharingCount = 0;
                        try {
                            SharingCount = Integer.parseInt(ParseUser.getCurrentUser().get("SharingCount").toString());
                        } catch (Exception ignored) {
                        }
                        int vungleCount = 0;
                        try {
                            vungleCount = Integer.parseInt(ParseUser.getCurrentUser().get("VungleCount").toString());
                        } catch (Exception ignored) {
                        }
                        int rewardCount = 0;
                        try {
                            rewardCount = Integer.parseInt(ParseUser.getCurrentUser().get("rewardCount").toString());
                        } catch (Exception ignored) {
                        }
                        int offerViewCount = 0;
                        try {
                            offerViewCount = Integer.parseInt(ParseUser.getCurrentUser().get("offerViewCnt").toString());
                        } catch (Exception ignored) {
                        }

                        IgawLiveOps.setTargetingData(getApplicationContext(), "point", point);
                        IgawLiveOps.setTargetingData(getApplicationContext(), "buildCount", buildCount);
                        IgawLiveOps.setTargetingData(getApplicationContext(), "SharingCount", SharingCount);
                        IgawLiveOps.setTargetingData(getApplicationContext(), "VungleCount", vungleCount);
                        IgawLiveOps.setTargetingData(getApplicationContext(), "rewardCount", rewardCount);
                        IgawLiveOps.setTargetingData(getApplicationContext(), "offerViewCnt", offerViewCount);

                        Intent returnIntent = new Intent();
                        // The caller receives the integer 4 under the "data" extra along with
                        // RESULT_OK.
                        returnIntent.putExtra("data", 4);
                        setResult(RESULT_OK, returnIntent);
                        // finish runs only after setResult, so the result is delivered to the
                        // activity that started this one for a result.
                        finish();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .autoDismiss(false)
                .build();
        dialog.show();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The interstitial appears on exit only if it finished loading and
        // MainApplication.sharingEnabled is false. Otherwise the loaded ad is dropped with the
        // activity.
        if (interstitialLoaded) {
            if (!MainApplication.sharingEnabled) {
                interstitialAd.show();
            }
        }

        Log.d("테마편집", "종료");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Resolves one dimension attribute from the context's theme. A one-element attribute array
     * puts it at index 0, and getDimensionPixelSize returns the default 0 if the theme lacks it.
     * The return value is computed before the finally block recycles the TypedArray, which also
     * runs when the lookup throws.
     */
    public static int getActionBarSize(Context context, int resid) {
        TypedArray ta = null;
        try {
            ta = context.getTheme().obtainStyledAttributes(new int[]{resid});
            return ta.getDimensionPixelSize(0, 0);
        } finally {
            if (ta != null) {
                ta.recycle();
            }
        }
    }

    /**
     * Shows the locally cached point count in the action_point menu title. Any failure is
     * swallowed: optionsMenu still null before onCreateOptionsMenu, a missing point field, or
     * non-integer text. In those cases the title keeps its previous text.
     */
    public void updatePointMenuTitle() {
        try {
            int point = Integer.parseInt(ParseUser.getCurrentUser().get("point").toString());
            optionsMenu.findItem(R.id.action_point).setTitle("하트 " + point + "개");
        } catch (Exception ignore) {

        }
    }

    @Override
    protected void onPause() {
        // Ends the analytics session before super.onPause. onResume starts a new one, so each
        // visible period is a separate session.
        analyticsTracker.endSession();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Unlike updatePointMenuTitle, this uses the point text without integer parsing. On the
        // first resume optionsMenu can still be null; the catch absorbs that, and
        // onCreateOptionsMenu sets the title afterward.
        try {
            String point = ParseUser.getCurrentUser().get("point").toString();
            optionsMenu.findItem(R.id.action_point).setTitle("하트 " + point + "개");
        } catch (Exception ignore) {

        }
        // Reloads the shared project fields only if their base path was cleared while the activity
        // was in the background.
        loadPreferences();
        analyticsTracker.startSession();
        analyticsTracker.logScreen("테마편집 화면");
    }

    /**
     * Refills MainApplication's project and account fields from the "ThemeOnResume" preferences,
     * but only when themeBasePath is null or empty, so values already in memory take priority.
     * Missing keys become empty strings, and "open" becomes false.
     */
    public void loadPreferences()
    {
        if (MainApplication.themeBasePath == null || MainApplication.themeBasePath.equals("")) {
            SharedPreferences sharedPref = getSharedPreferences("ThemeOnResume", Context.MODE_PRIVATE);
            MainApplication.themeBasePath = sharedPref.getString("gDefaultPath", "");
            MainApplication.themeFolderName = sharedPref.getString("gCurrentProjectId", "");
            MainApplication.projectName = sharedPref.getString("projectName", "");
            MainApplication.accountName = sharedPref.getString("user_email", "");
            MainApplication.mediaId = sharedPref.getString("mediaId", "");
            MainApplication.isProjectOpen = sharedPref.getBoolean("open", false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.theme, menu);
        // Keeps the menu so later point changes can retitle the action_point item; the title is
        // set right away from the cached user.
        optionsMenu = menu;
        updatePointMenuTitle();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The share, free-charge and build items return true directly. Theme park, guide and the
        // install item start their work and then fall through to the superclass handler.
        int id = item.getItemId();

        if (id == R.id.action_share_kakao) {
            shareThemeToKakao();
            return true;
        } else if (id == R.id.action_free_charge) {
            showRewardOptions();
            return true;
        } else if (id == R.id.action_build) {
            // The build menu item enters the same flow as the build button, starting with the
            // free-pass check.
            checkPrefaceExpiry();
            return true;
        } else if (id == R.id.action_theme_park) {
            startActivity(new Intent(this, ParkActivity.class));
        } else if (id == R.id.action_guide) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://blog.example/theme-guide")));
        } else if (id == R.id.action_enggle_install_guide) {
            showEnggleInstallDialog();
        }

        return super.onOptionsItemSelected(item);
    }

    public void showEnggleInstallDialog() {
        // The prompt appears only when the package checked in onCreate is absent. When that
        // package is installed, builds are already free and nothing is shown.
        if (!MainApplication.isPackageInstalled(activityContext, "net.mediacanvas.enggle")) {
            new ActionDialogBuilder(this)
                    .setTitle("하트 무제한 이용 방법 안내")
                    .setMessage("\n잉글 플레이어 깔고\n카톡테마 마음대로 만드세요.\n잉글플레이어를 설치되어 있어야만 하트가 무제한입니다.\n\n잉글 플레이어는 영화미드로 영어회화를 공부할수 있도록 도와주는 동영상 플레이어입니다.")
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("잉글플레이어 설치", new DialogButtonCallback() {
                        @Override
                        public void onClick(DialogHandle handler) {
                            // Opens that package's store page, then dismisses the dialog.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=net.mediacanvas.enggle"));
                            startActivity(intent);
                            handler.dismiss();
                        }
                    })
                    .setNegativeButton("다음에 설치", new DialogButtonCallback() {
                        @Override
                        public void onClick(DialogHandle handler) {
                            handler.dismiss();
                        }
                    })
                    .build()
                    .show();
        }
    }

    /**
     * Expects the built APK at <themeBasePath><folder>/out/<folder>.apk. Base path "/sdcard/kt/"
     * and folder "abc" give "/sdcard/kt/abc/out/abc.apk"; no separator is added, so the base path
     * must end with one. A missing file shows a toast; a present file opens the share popup.
     */
    public void verifyApkExists() {
        String filePath = MainApplication.themeBasePath + MainApplication.themeFolderName + "/out/" + MainApplication.themeFolderName + ".apk";
        File fileToRead = new File(filePath);

        if (!fileToRead.exists()) {
            MainApplication.showToast("생성된 카카오톡 테마 파일이 없습니다.\n아래 카톡테마 생성 버튼을 눌러 카톡 테마 파일을 먼저 생성하세요.");
        } else {
            themeDialog.show(containerPager);
        }
    }

    /**
     * Compares the cached point balance with shareCost before anything else. With enough points, a
     * confirmation leads to the upload; otherwise a dialog offers the offer wall. The charge is
     * applied only after the APK upload completes and the SharingTheme row saves.
     */
    public void shareThemeToSns() {
        int requiredPoint = MainApplication.shareCost;
        // The "point" field must be present and hold integer text. For example, 30 against a
        // shareCost of 20 shows the confirmation, while 15 shows the recharge dialog.
        int point = Integer.parseInt(ParseUser.getCurrentUser().get("point").toString());
        if (point >= requiredPoint) {
            MaterialDialog md = new MaterialDialog.Builder(this)
                    .title("알림")
                    .content("\r\nSNS로 테마를 친구에게 보내시겠습니까?\n테마는 7일간 공유됩니다.\n(테마를 선물받은 친구가 신규유저일 경우 하트를 선물 받으실수 있습니다.)\n")
                    .negativeText("취소")
                    .positiveText("확인")
                    .icon(getResources().getDrawable(R.drawable.ic_launcher))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                  @Override
                                  public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                      dialog.dismiss();
                                      // Creates a new S3 client and TransferUtility for each
                                      // share. The endpoint comes from the ktheme.s3Endpoint
                                      // system property and defaults to the standard S3 host.
                                      AmazonS3Client s3Client = new AmazonS3Client(credentialsProvider);
                                      s3Client.setEndpoint(System.getProperty("ktheme.s3Endpoint", "s3.amazonaws.com"));
                                      TransferUtility transferUtility = new TransferUtility(s3Client, getApplicationContext());
                                      String filePath = MainApplication.themeBasePath + MainApplication.themeFolderName + "/out/" + MainApplication.themeFolderName + ".apk";
                                      final File apkFile = new File(filePath);
                                      // Without a built APK there is nothing to upload, so the
                                      // else branch starts the build flow through
                                      // checkPrefaceExpiry instead.
                                      if (apkFile.exists()) {
                                          final ProgressDialog loading = ProgressDialog.show(ThemeActivity.this, "", "테마 파일을 업로드중입니다. 잠시만 기다려 주세요.", true);
                                          // The object key is public/<date string>/<folder>.apk.
                                          // The share link and the stored uploadUrl below are
                                          // built from the same date string, folder and
                                          // storageBaseUrl.
                                          final TransferObserver apkObserver = transferUtility.upload(
                                                  "example-shared-uploads",     /* 업로드 할 버킷 이름 */
                                                  "public/" + MainApplication.getCurrentDateString() + "/" + MainApplication.themeFolderName + ".apk",
                                                  apkFile
                                          );

                                          String filename = MainApplication.themeBasePath + MainApplication.themeFolderName + "/res/drawable-hdpi/thm_general_splash_thumbnail_image.png";
                                          File thumbnailImageFile = new File(filename);
                                          // Uploads the thumbnail under the same prefix with a
                                          // .png key. Its observer is not kept, so only the APK
                                          // transfer drives the progress dialog and the share.
                                          transferUtility.upload(
                                                  "example-shared-uploads",     /* 업로드 할 버킷 이름 */
                                                  "public/" + MainApplication.getCurrentDateString() + "/" + MainApplication.themeFolderName + ".png",
                                                  thumbnailImageFile
                                          );

                                          apkObserver.setTransferListener(new TransferListener() {
                                              @Override
                                              public void onStateChanged(int id, TransferState state) {
                                                  String currentState = state.toString();
                                                  // Compares the state's name as text. Only COMPLETED
                                                  // moves on; other states, such as IN_PROGRESS,
                                                  // change nothing.
                                                  if (currentState.equals("COMPLETED")) {
                                                      loading.dismiss();
                                                      // Passes "<date string>/<folder>" as the share id,
                                                      // which shareViaIntent appends to the download link.
                                                      shareViaIntent(MainApplication.getCurrentDateString() + "/" + MainApplication.themeFolderName);
                                                      ParseObject parseObject = new ParseObject("SharingTheme");
                                                      parseObject.put("user_email", MainApplication.accountName);
                                                      parseObject.put("mediaId", MainApplication.mediaId);
                                                      parseObject.put("username", MainApplication.userEmail);
                                                      parseObject.put("directoryUUID", MainApplication.themeFolderName);
                                                      parseObject.put("projectName", MainApplication.projectName);
                                                      // The stored URL joins storageBaseUrl with the
                                                      // upload key, so it points to the same object the
                                                      // APK was uploaded to.
                                                      parseObject.put("uploadUrl", MainApplication.storageBaseUrl + "public/" + MainApplication.getCurrentDateString() + "/" + MainApplication.themeFolderName + ".apk");
                                                      parseObject.put("createDate", MainApplication.getCurrentTimestamp());
                                                      parseObject.put("user", ParseUser.getCurrentUser());
                                                      parseObject.put("brand", Build.BRAND);
                                                      parseObject.put("device", Build.DEVICE);
                                                      parseObject.put("display", Build.DISPLAY);
                                                      parseObject.put("osid", Build.ID);
                                                      parseObject.put("version", Build.VERSION.RELEASE);
                                                      parseObject.put("model", Build.MODEL);
                                                      parseObject.put("board", Build.BOARD);
                                                      parseObject.put("signupDate", MainApplication.signupDate);
                                                      // The charge depends on this save. On success, point
                                                      // drops by shareCost (50 with a cost of 20 leaves
                                                      // 30) and SharingCount rises by 1. On failure
                                                      // nothing is charged and a toast appears, although
                                                      // the link was already sent.
                                                      parseObject.saveInBackground(new SaveCallback() {
                                                          @Override
                                                          public void done(ParseException e) {
                                                              if (e == null) {
                                                                  ParseUser.getCurrentUser().increment("point", -MainApplication.shareCost);
                                                                  ParseUser.getCurrentUser().increment("SharingCount", 1);
                                                                  ParseUser.getCurrentUser().saveInBackground(
                                                                          new SaveCallback() {
                                                                              @Override
                                                                              public void done(ParseException e) {
                                                                                  updatePointMenuTitle();

                                                                                  sendTargetingData();
                                                                              }
                                                                          }
                                                                  );

                                                              } else {
                                                                  MainApplication.showToast("프로젝트 빌드 저장 실패");
                                                              }
                                                              // Refreshes the menu title whatever the save
                                                              // outcome. After a successful save, the inner
                                                              // callback refreshes it again and also pushes
                                                              // targeting data.
                                                              updatePointMenuTitle();
                                                          }
                                                      });
                                                  }
                                              }

                                              @Override
                                              public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                                                  int percentage = (int) (bytesCurrent / bytesTotal * 100);

                                              }

                                              @Override
                                              public void onError(int id, Exception ex) {
                                                  // A failed transfer closes the progress dialog and
                                                  // shows a toast. No row is saved and no points are
                                                  // deducted.
                                                  loading.dismiss();
                                                  MainApplication.showColoredToast("테마 파일 전송 실패", Color.RED, Color.WHITE);
                                              }
                                          });
                                      } else {
                                          // Reached when the confirmation was accepted but the APK
                                          // is missing, so the user is sent into a build.
                                          checkPrefaceExpiry();
                                      }
                                  }
                              }
                    )
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .autoDismiss(false)
                    .build();
            md.show();
        } else {
            // Shown when the balance is below shareCost. Its positive button runs the same
            // offer-wall sequence as the offer popup.
            MaterialDialog md = new MaterialDialog.Builder(this)
                    .title("알림")
                    .content("\r\n하트가 부족합니다. \r\n무료충전소에서 하트를 충전하세요.\r\n")
                    .negativeText("취소")
                    .positiveText("무료충전소가기")
                    .icon(getResources().getDrawable(R.drawable.ic_launcher))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                  @Override
                                  public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                      IgawAdpopcornExtension.getClientPendingRewardItems(ThemeActivity.this);
                                      IgawCommon.setUserId(MainApplication.mediaId);
                                      IgawAdpopcorn.openOfferWall(ThemeActivity.this);
                                      ParseUser.getCurrentUser().increment("offerViewCnt");
                                      ParseUser.getCurrentUser().saveInBackground();
                                      analyticsTracker.logEvent("애드팝콘 실행");
                                      dialog.dismiss();
                                  }
                              }
                    )
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .autoDismiss(false)
                    .build();
            md.show();
        }
    }

    /**
     * Same flow as shareThemeToSns: the same point check, uploads, SharingTheme row and charge
     * after save. The confirmation text states the cost, and a completed upload sends the link
     * through shareViaKakao instead of a system chooser.
     */
    public void shareThemeToKakao() {
        int requiredPoint = MainApplication.shareCost;
        int point = Integer.parseInt(ParseUser.getCurrentUser().get("point").toString());
        if (point >= requiredPoint) {
            MaterialDialog md = new MaterialDialog.Builder(this)
                    .title("알림")
                    .content("\r\n카카오톡으로 테마를 친구에게 보내시겠습니까?\n테마 공유하는데 하트 "+MainApplication.shareCost+"개가 소비됩니다. \n테마는 7일간 공유됩니다.\n")
                    .negativeText("취소")
                    .positiveText("확인")
                    .icon(getResources().getDrawable(R.drawable.ic_launcher))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                  @Override
                                  public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                      dialog.dismiss();
                                      AmazonS3Client s3Client = new AmazonS3Client(credentialsProvider);
                                      s3Client.setEndpoint(System.getProperty("ktheme.s3Endpoint", "s3.amazonaws.com"));
                                      TransferUtility transferUtility = new TransferUtility(s3Client, getApplicationContext());
                                      String filePath = MainApplication.themeBasePath + MainApplication.themeFolderName + "/out/" + MainApplication.themeFolderName + ".apk";
                                      final File apkFile = new File(filePath);
                                      if (apkFile.exists()) {
                                          final ProgressDialog loading = ProgressDialog.show(ThemeActivity.this, "", "테마 파일을 업로드중입니다. 잠시만 기다려 주세요.", true);
                                          final TransferObserver apkObserver = transferUtility.upload(
                                                  "example-shared-uploads",     /* 업로드 할 버킷 이름 */
                                                  "public/" + MainApplication.getCurrentDateString() + "/" + MainApplication.themeFolderName + ".apk",
                                                  apkFile
                                          );

                                          String filename = MainApplication.themeBasePath + MainApplication.themeFolderName + "/res/drawable-hdpi/thm_general_splash_thumbnail_image.png";
                                          File thumbnailImageFile = new File(filename);
                                          transferUtility.upload(
                                                  "example-shared-uploads",     /* 업로드 할 버킷 이름 */
                                                  "public/" + MainApplication.getCurrentDateString() + "/" + MainApplication.themeFolderName + ".png",
                                                  thumbnailImageFile
                                          );

                                          apkObserver.setTransferListener(new TransferListener() {
                                              @Override
                                              public void onStateChanged(int id, TransferState state) {
                                                  String currentState = state.toString();
                                                  if (currentState.equals("COMPLETED")) {
                                                      loading.dismiss();
                                                      // The share id is "<date string>/<folder>", matching
                                                      // the keys of the two uploads above.
                                                      shareViaKakao(MainApplication.getCurrentDateString() + "/" + MainApplication.themeFolderName);
                                                      ParseObject parseObject = new ParseObject("SharingTheme");
                                                      parseObject.put("user_email", MainApplication.accountName);
                                                      parseObject.put("mediaId", MainApplication.mediaId);
                                                      parseObject.put("username", MainApplication.userEmail);
                                                      parseObject.put("directoryUUID", MainApplication.themeFolderName);
                                                      parseObject.put("projectName", MainApplication.projectName);
                                                      parseObject.put("uploadUrl", MainApplication.storageBaseUrl + "public/" + MainApplication.getCurrentDateString() + "/" + MainApplication.themeFolderName + ".apk");
                                                      parseObject.put("createDate", MainApplication.getCurrentTimestamp());
                                                      parseObject.put("user", ParseUser.getCurrentUser());
                                                      parseObject.put("brand", Build.BRAND);
                                                      parseObject.put("device", Build.DEVICE);
                                                      parseObject.put("display", Build.DISPLAY);
                                                      parseObject.put("osid", Build.ID);
                                                      parseObject.put("version", Build.VERSION.RELEASE);
                                                      parseObject.put("model", Build.MODEL);
                                                      parseObject.put("board", Build.BOARD);
                                                      parseObject.put("signupDate", MainApplication.signupDate);
                                                      parseObject.saveInBackground(new SaveCallback() {
                                                          @Override
                                                          public void done(ParseException e) {
                                                              if (e == null) {
                                                                  // Deducts shareCost only after the SharingTheme row
                                                                  // has saved, exactly as in the SNS path.
                                                                  ParseUser.getCurrentUser().increment("point", -MainApplication.shareCost);
                                                                  ParseUser.getCurrentUser().increment("SharingCount", 1);
                                                                  ParseUser.getCurrentUser().saveInBackground(
                                                                          new SaveCallback() {
                                                                              @Override
                                                                              public void done(ParseException e) {
                                                                                  updatePointMenuTitle();
                                                                                  sendTargetingData();
                                                                              }
                                                                          }
                                                                  );

                                                              } else {
                                                                  MainApplication.showToast("프로젝트 빌드 저장 실패");
                                                              }
                                                              updatePointMenuTitle();
                                                          }
                                                      });
                                                  }
                                              }

                                              @Override
                                              public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                                                  int percentage = (int) (bytesCurrent / bytesTotal * 100);

                                              }

                                              @Override
                                              public void onError(int id, Exception ex) {
                                                  loading.dismiss();
                                                  MainApplication.showColoredToast("테마 파일 전송 실패", Color.RED, Color.WHITE);
                                              }
                                          });
                                      } else {
                                          // A missing APK starts the build flow, as in
                                          // shareThemeToSns.
                                          checkPrefaceExpiry();
                                      }
                                  }
                              }
                    )
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .autoDismiss(false)
                    .build();
            md.show();
        } else {
            MaterialDialog md = new MaterialDialog.Builder(this)
                    .title("알림")
                    .content("\r\n하트가 부족합니다. \r\n무료충전소에서 하트를 충전하세요.\r\n")
                    .negativeText("취소")
                    .positiveText("무료충전소가기")
                    .icon(getResources().getDrawable(R.drawable.ic_launcher))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                  @Override
                                  public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                      IgawAdpopcornExtension.getClientPendingRewardItems(ThemeActivity.this);
                                      IgawCommon.setUserId(MainApplication.mediaId);
                                      IgawAdpopcorn.openOfferWall(ThemeActivity.this);
                                      ParseUser.getCurrentUser().increment("offerViewCnt");
                                      ParseUser.getCurrentUser().saveInBackground();
                                      analyticsTracker.logEvent("애드팝콘 실행");
                                      dialog.dismiss();
                                  }
                              }
                    )
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .autoDismiss(false)
                    .build();
            md.show();
        }
    }

    /**
     * shareID has the form "<date string>/<folder>". uploadUrl + ".png" therefore addresses the
     * thumbnail uploaded under public/, and the download button carries the theme id plus ".apk".
     * For date string D and folder abc, the image is at storageBaseUrl + "public/D/abc.png".
     */
    public void shareViaKakao(String shareID) {
        String base_url = "https://files.example/download.html?rcId=" + MainApplication.mediaId + "&themeId=" + shareID;

        String uploadUrl = MainApplication.storageBaseUrl + "public/" + shareID;
        try {
            kakaoLinkClient = KakaoLinkService.getInstance(getApplicationContext());
            // A fresh message builder is created for each share, so text and buttons from an
            // earlier message are not carried over.
            kakaoLinkTemplate = kakaoLinkClient.createMessageBuilder();

            // 메시지에 들어갈 텍스트
            kakaoLinkTemplate.addText("<케이테마>\n\r\n직접 만든 카카오톡 테마를 공유합니다.");

            Log.d("@@@@@@", base_url + ".apk");
            // The numbers are the width and height passed with the thumbnail URL; the image itself
            // is fetched from the uploaded .png.
            kakaoLinkTemplate.addImage(uploadUrl + ".png", 180, 286);
            // 버튼에 들어갈 텍스트와 링크
            kakaoLinkTemplate.addWebButton("카카오톡 테마 \n다운로드", base_url + ".apk");

            // Sends the message through the Kakao link SDK with this activity as context, then
            // creates a new empty builder for the next share.
            kakaoLinkClient.sendMessage(kakaoLinkTemplate, this);
            kakaoLinkTemplate = kakaoLinkClient.createMessageBuilder();
            // The event is logged only when every builder call succeeded. A
            // KakaoParameterException skips it and just writes a log line.
            analyticsTracker.logEvent("카카오톡으로 테마 공유");
        } catch (KakaoParameterException e) {
            // Link object 생성시 에러 핸들링.
            Log.e("error", e.getMessage());
        }
    }


    /**
     * Builds a chooser limited to apps whose package name contains one of four fixed substrings
     * and that accept a plain-text ACTION_SEND. Each match gets an explicit intent with a subject
     * and the download link. The first becomes the chooser's main target, and the rest go in
     * EXTRA_INITIAL_INTENTS.
     */
    public void shareViaIntent(String shareID) {

        List targetedShareIntents = new ArrayList();
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.setType("text/plain");
        // Flag 0 asks the PackageManager for every activity that resolves a plain-text
        // ACTION_SEND, with no filtering flags.
        List resInfo = getPackageManager().queryIntentActivities(share, 0);

        String uploadUrl = MainApplication.storageBaseUrl + "public/";
        String base_url = "https://files.example/download.html?rcId=" + MainApplication.mediaId + "&themeId=" + shareID;

        // If no activity handles the send at all, the method returns without a message. If
        // handlers exist but none match the filter, a toast is shown.
        if (!resInfo.isEmpty()) {
            for (Object info : resInfo) {
                ResolveInfo resolveInfo = (ResolveInfo) info;
                String packageName = resolveInfo.activityInfo.packageName;
                Log.i("Package Name", packageName);
                if (packageName.contains("com.kakao.story")
                        || packageName.contains("com.facebook.katana")
                        || packageName.contains("com.twitter.android")
                        || packageName.contains("com.nhn.android.band")
                        ) {
                    Intent targetedShare = new Intent();
                    // An explicit component plus setPackage makes each entry open exactly that
                    // activity instead of another chooser.
                    targetedShare.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
                    targetedShare.setAction(Intent.ACTION_SEND);
                    targetedShare.setType("text/plain");
                    targetedShare.putExtra(Intent.EXTRA_SUBJECT, "<케이테마>\n" + "직접 만든 " + MainApplication.projectName + " 카카오톡 테마를 공유합니다.\n");
                    targetedShare.putExtra(Intent.EXTRA_TEXT, base_url + ".apk");
                    targetedShare.setPackage(packageName);
                    targetedShareIntents.add(targetedShare);
                }
            }
            if (!targetedShareIntents.isEmpty()) {
                // remove(0) takes the first match out of the list so it is not offered twice. For
                // example, three matches give one base target and two initial intents.
                Intent chooserIntent = Intent.createChooser((Intent) targetedShareIntents.remove(0), "케이테마 공유");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, (Parcelable[]) targetedShareIntents.toArray(new Parcelable[]{}));
                // Started for a result with request code 88.
                startActivityForResult(chooserIntent, 88);
            } else {
                MainApplication.showToast("공유할 어플이 없네요.");
            }
        }
    }

    /**
     * Empty method; the build button calls it just before checkPrefaceExpiry.
     */
    public void doNothing() {

    }

    /**
     * Paid build path. Compares the cached point balance with buildCost (25 against 10 passes) and
     * asks for confirmation. No points are deducted here; saveBuildProject deducts them after a
     * successful build. With too few points, the user is offered the offer wall.
     */
    public void createThemeWithPoints() {
        int requiredPoint = MainApplication.buildCost;
        int currentPoint = Integer.parseInt(ParseUser.getCurrentUser().get("point").toString());

        if (currentPoint >= requiredPoint) {
            String prompt = "\r\n테마를 생성하겠습니까 ? \r\n";
            // The prompt shows both the cost and the current balance, so the user sees what
            // remains before confirming.
            prompt += "\r\n테마를 생성하는데 하트 " + MainApplication.buildCost + "개가 소비됩니다.\r\n";
            prompt += MainApplication.accountName + "님의 보유 하트는 " + currentPoint + "개 입니다.\r\n";
            prompt += "하트가 부족한 경우 무료 충전소에서 충전하세요.\r\n";
            MaterialDialog md = new MaterialDialog.Builder(this)
                    .title("알림")
                    .content(prompt)
                    .negativeText("아니오")
                    .positiveText("예")
                    .icon(getResources().getDrawable(R.drawable.ic_launcher))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                  @Override
                                  public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                      dialog.dismiss();
                                      // The order matters: the generated source is written and any
                                      // __MACOSX folder removed before building. setProjectId must
                                      // run before initVariables and startBuild, which both read
                                      // projectId and packageName.
                                      writeReadmeJava();
                                      Logger.debug(TAG, "onMakeJavaFile");
                                      MainApplication.deleteRecursively(MainApplication.themeBasePath + MainApplication.themeFolderName + "/__MACOSX");
                                      Logger.debug(TAG, "MainApplication.removeDir");

                                      FragmentManager fm = getSupportFragmentManager();
                                      ProgressDialogFragment editNameDialogFragment = new ProgressDialogFragment();
                                      // Shows a progress dialog fragment before the build starts.
                                      editNameDialogFragment.show(fm, "fragment_dialog_test");
                                      setProjectId(MainApplication.themeFolderName);
                                      Logger.debug(TAG, "InitVariables");
                                      initVariables();
                                      Logger.debug(TAG, "InitBuild");
                                      startBuild();
                                      Logger.debug(TAG, "OnBuild");
                                  }
                              }
                    )
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .autoDismiss(false)
                    .build();
            md.show();
        } else {
            MaterialDialog md = new MaterialDialog.Builder(this)
                    .title("알림")
                    .content("\r\n하트가 부족합니다. \r\n무료충전소에서 하트를 충전하세요.\r\n")
                    .negativeText("취소")
                    .positiveText("무료충전소가기")
                    .icon(getResources().getDrawable(R.drawable.ic_launcher))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                  @Override
                                  public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                      IgawAdpopcornExtension.getClientPendingRewardItems(ThemeActivity.this);
                                      IgawCommon.setUserId(MainApplication.mediaId);
                                      IgawAdpopcorn.openOfferWall(ThemeActivity.this);
                                      ParseUser.getCurrentUser().increment("offerViewCnt");
                                      ParseUser.getCurrentUser().saveInBackground();
                                      analyticsTracker.logEvent("애드팝콘 실행");
                                      dialog.dismiss();
                                  }
                              }
                    )
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .autoDismiss(false)
                    .build();
            md.show();
        }
    }

    /**
     * Entry point for every build. With no launchTime it goes straight to the paid path. Otherwise
     * it compares launchTime with the time returned by the ServerTime cloud function rather than
     * the device clock.
     */
    public void checkPrefaceExpiry() {
        // Cleared first so a free flag left from an earlier build never applies to this one. Only
        // the free-pass dialog sets it again.
        isFreeBuild = false;
        if (MainApplication.launchTime != null) {
            HashMap<String, String> data = new HashMap<String, String>();
            ParseCloud.callFunctionInBackground("ServerTime", data, new FunctionCallback<String>() {
                @Override
                public void done(String serverTime, ParseException e) {
                    Date currentServerTime = new Date(serverTime);
                    // timeout is the free-pass time left in milliseconds. launchTime 12:00:00
                    // against server time 11:30:00 leaves 1,800,000 ms, shown through
                    // formatDuration. A negative value means the pass has ended, and the paid path
                    // runs.
                    long timeout = MainApplication.launchTime.getTime() - (currentServerTime).getTime();
                    int res = MainApplication.launchTime.compareTo(currentServerTime);
                    if (timeout >= 0) {
                        MaterialDialog dialog = new MaterialDialog.Builder(ThemeActivity.this)
                                .title("프리패스 안내")
                                .content("\n남은시간 " + MainApplication.formatDuration(timeout) + "\n프리패스 기간동안 무제한으로 테마를 만들수 있습니다.\n")
                                .positiveText("확인")
                                .icon(getResources().getDrawable(R.drawable.ic_launcher))
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                        // Set before the build starts, so saveBuildProject skips
                                        // the charge when the result arrives.
                                        isFreeBuild = true;
                                        writeReadmeJava();
                                        MainApplication.deleteRecursively(MainApplication.themeBasePath + MainApplication.themeFolderName + "/__MACOSX");

                                        FragmentManager fm = getSupportFragmentManager();
                                        ProgressDialogFragment editNameDialogFragment = new ProgressDialogFragment();
                                        editNameDialogFragment.show(fm, "fragment_dialog_test");
                                        setProjectId(MainApplication.themeFolderName);
                                        initVariables();
                                        startBuild();
                                    }
                                })
                                .autoDismiss(false)
                                .build();
                        dialog.show();
                        // With cancel disabled and only a positive button, confirming is the only
                        // way to close the dialog, so the free build starts once it appears.
                        dialog.setCancelable(false);
                    } else
                        createThemeWithPoints();
                }
            });
        } else
            createThemeWithPoints();
    }

    /**
     * Writes the theme's MainActivity.java as a package line for com.kakao.talk.theme.<folder>,
     * followed by the text of the readme.txt asset. For folder "abc" the file starts with "package
     * com.kakao.talk.theme.abc ;". Any failure is only printed, and the build continues.
     */
    public void writeReadmeJava() {
        try {
            String sourcePath = "com.kakao.talk.theme." + MainApplication.themeFolderName;
            String readmeSource = "package " + sourcePath + " ; \r\n";
            readmeSource += readAssetFile("readme.txt");
            writeMainActivity(readmeSource);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole asset in a single read into a buffer sized by available(), then decodes it
     * with the platform default charset.
     */
    private String readAssetFile(String resName) throws IOException {

        InputStream is = getAssets().open(resName);
        int size = is.available();
        byte[] buffer = new byte[size];
        is.read(buffer);
        is.close();

        return new String(buffer);
    }

    /**
     * The target path is <base><folder>/src/com/kakao/talk/theme/<folder>/MainActivity.java,
     * overwritten each time. FileOutputStream does not create missing parent directories, and any
     * IOException is only printed.
     */
    public void writeMainActivity(String content) {
        String sourceDir = MainApplication.themeBasePath + MainApplication.themeFolderName + "/src/com/kakao/talk/theme/" + MainApplication.themeFolderName + "/";
        String javaFile = sourceDir + "MainActivity.java";
        File mainActivityFile = new File(javaFile);

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(mainActivityFile);
            fileOutputStream.write(content.getBytes());
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Records a successful build in BuildProject with account, device and app-version fields, then
     * charges the user. On a successful save, buildCount rises by 1 and, unless isFreeBuild, point
     * drops by buildCost (40 with a cost of 10 leaves 30). On failure nothing is charged and a
     * toast appears.
     */
    public void saveBuildProject() {

        ParseObject parseObject = new ParseObject("BuildProject");
        parseObject.put("user_email", MainApplication.accountName);
        parseObject.put("mediaId", MainApplication.mediaId);
        parseObject.put("username", MainApplication.userEmail);
        parseObject.put("directoryUUID", MainApplication.themeFolderName);
        parseObject.put("projectName", MainApplication.projectName);
        parseObject.put("createDate", MainApplication.getCurrentTimestamp());
        parseObject.put("bBuildSuccess", true);
        parseObject.put("user", ParseUser.getCurrentUser());
        parseObject.put("brand", Build.BRAND);
        parseObject.put("device", Build.DEVICE);
        parseObject.put("display", Build.DISPLAY);
        parseObject.put("osid", Build.ID);
        parseObject.put("version", Build.VERSION.RELEASE);
        parseObject.put("model", Build.MODEL);
        parseObject.put("board", Build.BOARD);
        parseObject.put("signupDate", MainApplication.signupDate);
        int versionCode = 0;
        try {
            // Reads this app's own versionCode. If the lookup fails, 0 is stored.
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        parseObject.put("versionCode", versionCode);
        parseObject.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    // builds during the free pass cost no hearts
                    if (!isFreeBuild)
                        ParseUser.getCurrentUser().increment("point", -MainApplication.buildCost);
                    ParseUser.getCurrentUser().increment("buildCount", 1);
                    ParseUser.getCurrentUser().saveInBackground(
                            new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    updatePointMenuTitle();
                                    sendTargetingData();
                                }
                            }
                    );

                } else {
                    MainApplication.showToast("프로젝트 빌드 저장 실패");
                }
                // Refreshes the title whatever the save outcome. The inner callback refreshes it
                // again once the user save finishes.
                updatePointMenuTitle();
            }
        });

    }

    /**
     * Records a failed build in BuildFail with account and device fields and bumps buildFailCount.
     * A failed build never changes the point balance.
     */
    public void saveBuildFailure() {

        ParseObject parseObject = new ParseObject("BuildFail");
        parseObject.put("user_email", MainApplication.accountName);
        parseObject.put("mediaId", MainApplication.mediaId);
        parseObject.put("username", MainApplication.userEmail);
        parseObject.put("directoryUUID", MainApplication.themeFolderName);
        parseObject.put("projectName", MainApplication.projectName);
        parseObject.put("createDate", MainApplication.getCurrentTimestamp());
        parseObject.put("bBuildFail", true);
        parseObject.put("user", ParseUser.getCurrentUser());
        parseObject.put("brand", Build.BRAND);
        parseObject.put("device", Build.DEVICE);
        parseObject.put("display", Build.DISPLAY);
        parseObject.put("osid", Build.ID);
        parseObject.put("version", Build.VERSION.RELEASE);
        parseObject.put("model", Build.MODEL);
        parseObject.put("board", Build.BOARD);
        parseObject.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    ParseUser.getCurrentUser().increment("buildFailCount", 1);
                    ParseUser.getCurrentUser().saveInBackground();

                } else {
                    MainApplication.showToast("프로젝트 빌드 저장 실패");
                }
            }
        });
    }

    /**
     * Sets both build identifiers together: project "abc" gives package
     * "com.kakao.talk.theme.abc".
     */
    void setProjectId(String newProjectId) {
        projectId = newProjectId;
        packageName = "com.kakao.talk.theme." + projectId;
    }

    /**
     * Applies settings through BuildManager.applySettings and prepares directories only when it
     * returns 0 and packageName is non-empty. A non-zero result leaves the directories as they
     * are, and the callers still go on to startBuild.
     */
    public void initVariables() {
        int nResult = BuildManager.applySettings(this, projectId, packageName);

        if (nResult == 0) {
            if (packageName == null || packageName.equals("")) return;

            BuildManager.prepareDirs(getApplicationContext(), projectId, packageName);
            BuildManager.prepareDirs(getApplicationContext(), projectId, packageName);
        }
    }

    /**
     * Starts a build only for SDK levels 10 through 999; other levels get a toast. clearBuildTask
     * runs before startBuild. A non-zero start code is shown by toast: -10000 gets its own
     * message, and any other code is included as a number.
     */
    private void startBuild() {
        int nSdkVer = Build.VERSION.SDK_INT;
        Logger.debug(TAG, "OnClickMakeTheme()  Build.VERSION.SDK_INT :" + nSdkVer);

        if (10 <= nSdkVer && nSdkVer <= 999) {
            BuildManager.clearBuildTask();
            int nResult = BuildManager.startBuild(this, projectId);

            if (nResult != 0) {
                // no build runs, so no result will close the progress dialog
                MainApplication.isBusy = true;
                switch (nResult) {
                    case -10000:
                        showToast(getApplicationContext(), "테마 빌드 시작 실패. 저장소(메모리)에 접근할 수 없습니다.!!");
                        break;
                    default:
                        showToast(getApplicationContext(), "테마 빌드 시작 실패. 다시 시도하세요.!! 에러코드:" + nResult);
                        break;
                }
            }
        } else
            showToast(getApplicationContext(), "빌드는 진저 브레드 이상일때만 작동한다.");
    }

    /**
     * Handles the build outcome code: 0 is success, anything else is failure. On success it
     * deletes the file named by readme_message, saves the project (which charges points) and shows
     * a dialog that opens the installer. On failure it records BuildFail, shows a toast and an
     * alert, and logs analytics.
     */
    public void onBuildResult(int nResult) {
        Logger.debug(TAG, "SetResultBuild() nResult:" + nResult);
        MainApplication.isBusy = true;

        if (nResult == 0) {

            // The file name comes from R.string.readme_message. The file lives in the same source
            // folder that writeMainActivity writes to.
            String readmeJavaPath = MainApplication.themeBasePath + MainApplication.themeFolderName + "/src/com/kakao/talk/theme/" + MainApplication.themeFolderName + "/" + getString(R.string.readme_message);
            MainApplication.deleteFileIfExists(readmeJavaPath);

            saveBuildProject();


            String buildPrompt = "\r\n제작하신 테마가 만들어졌습니다.\r\n\r\n설치버튼이 안 눌리는 경우, 블루라이트,눈,꽃 내리는 앱을 끄시고 설치해 주세요\r\n";
            buildPrompt += "제작하신 테마는 카카오톡을 통해 친구,연인에게 보내실수 있습니다.\r\n";
            MaterialDialog md = new MaterialDialog.Builder(this)
                    .title("카카오톡 테마 생성 완료")
                    .content(buildPrompt)
                    .positiveText("확인")
                    .icon(getResources().getDrawable(R.drawable.ic_launcher))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                  @Override
                                  public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                      dialog.dismiss();
                                      updatePointMenuTitle();
                                      sendTargetingData();
                                      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                          Uri fileUri = FileProvider.getUriForFile(ThemeActivity.this, "com.media.net.ktheme.provider",
                                                  BuildManager.getApkFile(getApplicationContext(), projectId));
                                          if (fileUri != null) {
                                              Intent intent = new Intent(Intent.ACTION_VIEW);
                                              intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
                                              intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                              // Starts the installer with request code 17, then
                                              // calls verifyApkExists, which opens the share popup
                                              // because the APK now exists.
                                              startActivityForResult(intent, 17);
                                              verifyApkExists();
                                          }
                                      } else {
                                          Uri apkUri = BuildManager.getApkUri(getApplicationContext(), projectId);
                                          if (apkUri != null) {
                                              Intent intent = new Intent(Intent.ACTION_VIEW);
                                              intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                                              startActivityForResult(intent, 17);
                                              verifyApkExists();
                                          }
                                      }
                                  }

                              }
                    )
                    .autoDismiss(false)
                    .build();
            md.show();
            // Cancel is disabled after show, so the confirm button, which opens the installer, is
            // the only way to close the dialog.
            md.setCancelable(false);

            Map<String, Object> platform = new HashMap<String, Object>();
            platform.put("아이디", MainApplication.mediaId);
            // Analytics events are logged for both outcomes with the same mediaId property, so
            // successes and failures can be compared.
            analyticsTracker.logEventWithProperties("테마빌드 성공", platform);
        } else {
            saveBuildFailure();

            MainApplication.showColoredToast("APK 빌드 실패", Color.RED, Color.WHITE);

            final AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);

            alert_confirm.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            alert_confirm.setMessage("테마를 만드는데 실패하였습니다.");
            alert_confirm.show();

            Map<String, Object> platform = new HashMap<String, Object>();
            platform.put("아이디", MainApplication.mediaId);
            analyticsTracker.logEventWithProperties("테마빌드 실패", platform);
        }
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Intro page: splash image preview with build, preview and image-pick buttons.
     */
    public static class PlaceholderFragment extends Fragment {

        /**
         * Preview of the intro splash image; its size is set in onViewCreated and its image
         * changes after picking or cropping.
         */
        ImageView previewImage;
        CustomFloatingActionButton primaryFab;
        CustomFloatingActionButton pickImageFab;
        /**
         * Layout whose drawing cache saveCapture writes to capture0.png in the project folder.
         */
        LinearLayout captureView;
        /**
         * Last image shown in the preview: the splash file from onCreateView or a picked image.
         * onViewStateRestored applies it again.
         */
        Uri imageUri;
        /**
         * The image chosen in the picker, used as the crop input.
         */
        Uri sourceUri;
        CustomFloatingActionButton apkFab;

        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            // Stores the section number in the arguments bundle, which the framework keeps when it
            // recreates the fragment.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onResume() {
            super.onResume();

            // Restores the shared paths before saving, because the capture file's path is built
            // from them.
            loadPreferences();
            saveCapture();
        }

        /**
         * Same restore rule as the activity's loadPreferences, using the host activity's
         * preferences. The fragment must be attached for getActivity to be non-null.
         */
        public void loadPreferences() {
            if (MainApplication.themeBasePath == null || MainApplication.themeBasePath.equals("")) {
                SharedPreferences sharedPref = getActivity().getSharedPreferences("ThemeOnResume", Context.MODE_PRIVATE);
                MainApplication.themeBasePath = sharedPref.getString("gDefaultPath", "");
                MainApplication.themeFolderName = sharedPref.getString("gCurrentProjectId", "");
                MainApplication.projectName = sharedPref.getString("projectName", "");
                MainApplication.accountName = sharedPref.getString("user_email", "");
                MainApplication.mediaId = sharedPref.getString("mediaId", "");
                MainApplication.isProjectOpen = sharedPref.getBoolean("open", false);
            }
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
        }

        @Override
        public void onPause() {

            // The capture is saved before super.onPause, so leaving the page or the app writes the
            // current screen.
            saveCapture();
            super.onPause();
        }

        /**
         * Scales bm to exactly newWidth by newHeight. The matrix scales about the target centre,
         * and the bitmap is drawn centred there, so its corners land on the target's edges. For
         * example, 200x400 into 100x200: ratio 0.5, drawn at (-50,-100), mapped to (0,0) through
         * (100,200).
         */
        public Bitmap scaleBitmap(Bitmap bm, int newWidth, int newHeight) {
            Bitmap newOne = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
            float ratioX = newWidth / (float) bm.getWidth();
            float ratioY = newHeight / (float) bm.getHeight();
            float middleX = newWidth / 2.0f;
            float middleY = newHeight / 2.0f;

            Matrix scaleMatrix = new Matrix();
            scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

            Canvas canvas = new Canvas(newOne);
            canvas.setMatrix(scaleMatrix);
            // FILTER_BITMAP_FLAG smooths the image while it is scaled.
            canvas.drawBitmap(bm, middleX - bm.getWidth() / 2, middleY - bm.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

            return newOne;
        }

        /**
         * Writes captureView's drawing cache to <base><folder>/capture0.png, scaled to
         * MainApplication.captureWidth with the height kept in proportion. A 720x1280 capture at
         * captureWidth 360 gives 360x640. Multiplying before dividing keeps the integer result
         * exact.
         */
        public void saveCapture() {
            int originWidth = 0;
            int originHeight = 0;
            try {
                // The outer catch also covers captureView still being null before onCreateView,
                // and a null drawing cache from a zero-size view. In those cases nothing is
                // written.
                captureView.buildDrawingCache();
                Bitmap captureBitmap = captureView.getDrawingCache();
                originWidth = captureBitmap.getWidth();
                originHeight = captureBitmap.getHeight();

                try {
                    String fileName = MainApplication.themeBasePath + MainApplication.themeFolderName + "/capture0.png";
                    FileOutputStream pathOut = new FileOutputStream(fileName);
                    int nWidthNew = MainApplication.captureWidth;
                    int nHeightNew = originHeight * MainApplication.captureWidth / originWidth;
                    captureBitmap = scaleBitmap(captureBitmap, nWidthNew, nHeightNew);
                    captureBitmap.compress(Bitmap.CompressFormat.PNG, 100, pathOut);
                    pathOut.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (captureBitmap != null)
                        captureBitmap.recycle();
                }
            } catch (Exception ignored) {

            }
        }

        /**
         * Shows imageUri again with FIT_XY when it is non-empty. A null imageUri throws inside the
         * try and is ignored.
         */
        @Override
        public void onViewStateRestored(Bundle savedInstanceState) {
            try {
                if (!imageUri.toString().equals("")) {
                    previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    previewImage.setImageURI(imageUri);
                }
            } catch (Exception ignored) {
            }
            super.onViewStateRestored(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            // The preferences must be loaded before the splash path below is built from them.
            loadPreferences();

            final View rootView = inflater.inflate(R.layout.fragment_theme, container, false);


            captureView = (LinearLayout) rootView.findViewById(R.id.capture_view);

            // The build button saves a fresh capture, then enters the activity's build flow
            // through checkPrefaceExpiry.
            primaryFab = (CustomFloatingActionButton) rootView.findViewById(R.id.fab_card_build);
            primaryFab.setOnFabClickListener(new FabClickListener() {
                @Override
                public void onFabClick(View v) {
                    refreshUi();
                    saveCapture();
                    ((ThemeActivity) getActivity()).doNothing();
                    ((ThemeActivity) getActivity()).checkPrefaceExpiry();
                }
            });

            // Saves a capture, then calls verifyApkExists, which shows the share popup or a toast.
            apkFab = (CustomFloatingActionButton) rootView.findViewById(R.id.fab_card_preview);
            apkFab.setOnFabClickListener(new FabClickListener() {
                @Override
                public void onFabClick(View v) {
                    refreshUi();
                    saveCapture();
                    ((ThemeActivity) getActivity()).verifyApkExists();
                }
            });

            pickImageFab = (CustomFloatingActionButton) rootView.findViewById(R.id.fab_card_share);
            // Starts the gallery picker with request 0 through the fragment's own
            // startActivityForResult, so the result arrives in this fragment's onActivityResult.
            pickImageFab.setOnFabClickListener(new FabClickListener() {
                @Override
                public void onFabClick(View v) {
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                    photoPickerIntent.setType("vnd.android.cursor.dir/image");
                    photoPickerIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(photoPickerIntent, 0);
                }
            });
            previewImage = (ImageView) rootView.findViewById(R.id.image_preview);
            previewImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            // Initially previews the theme's splash 9-patch file from the project folder.
            String filePath = MainApplication.themeBasePath + MainApplication.themeFolderName + "/res/drawable-hdpi/thm_general_splash_image.9.png";
            imageUri = Uri.fromFile(new File(filePath));
            previewImage.setImageURI(imageUri);

            return rootView;
        }

        public void refreshUi() {
        }


        /**
         * Copies the current display size in pixels into shared MainApplication fields;
         * onViewCreated reads them right afterward.
         */
        public void updateScreenSize() {
            DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
            MainApplication.screenWidth = metrics.widthPixels;
            MainApplication.screenHeight = metrics.heightPixels;
        }

        @Override
        public void onViewCreated(final View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // Posting defers the sizing until the view is attached and laid out. For example, a
            // 1920-pixel screen with a 168-pixel action bar gives a preview height of 1248, and
            // scaleValue(65, 100, 1248) sets the width.
            view.post(new Runnable() {
                @Override
                public void run() {
                    updateScreenSize();

                    int previewMaxHeight = MainApplication.screenHeight - MainApplication.actionBarHeight * 4;

                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) previewImage.getLayoutParams();
                    params.width = MainApplication.scaleValue(65, 100, previewMaxHeight);
                    params.height = previewMaxHeight;
                    previewImage.setLayoutParams(params);
                    // Brings the pick-image button in front of the resized preview so it stays
                    // drawn on top.
                    pickImageFab.bringToFront();
                }
            });
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
            super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

            refreshUi();
            Uri selectedImage;

            // Any result other than RESULT_OK only triggers refreshUi, so a cancelled pick or crop
            // leaves the preview unchanged.
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    // A picked image goes to UCrop, with output written to temp.png under external
                    // storage. The ratio 482:764 and the maximum 964x1528 have the same shape (the
                    // maximum is exactly double), so a full-size crop is 964x1528.
                    case 0:
                        Uri prevUri = sourceUri;

                        sourceUri = imageReturnedIntent.getData();
                        Uri destinationUri = Uri.fromFile(new File(MainApplication.getExternalStorageRoot() + "/temp.png"));
                        UCrop uCrop = UCrop.of(sourceUri, destinationUri);
                        uCrop.withAspectRatio(482, 764);
                        uCrop.withMaxResultSize(964, 1528);
                        uCrop = configureCrop(uCrop);

                        // Starting with this fragment sends the crop result to this fragment's
                        // onActivityResult.
                        uCrop.start(getActivity(), this);
                        break;
                    case 1:
                        // Cases 1 and 2 do the same thing: rebuild the splash thumbnail from the
                        // returned image and show it.
                        selectedImage = imageReturnedIntent.getData();
                        imageUri = selectedImage;
                        MainApplication.composeSplashThumbnail(MainApplication.themeBasePath + MainApplication.themeFolderName + "/res/drawable-hdpi/thm_general_splash_image.9.png", selectedImage.toString());
                        previewImage.setImageResource(R.drawable.jelly);
                        previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
                        previewImage.setImageURI(imageUri);
                        break;
                    case 2:
                        selectedImage = imageReturnedIntent.getData();
                        imageUri = selectedImage;
                        MainApplication.composeSplashThumbnail(MainApplication.themeBasePath + MainApplication.themeFolderName + "/res/drawable-hdpi/thm_general_splash_image.9.png", selectedImage.toString());
                        previewImage.setImageResource(R.drawable.jelly);
                        previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
                        previewImage.setImageURI(imageUri);
                        break;
                    // crop results
                    case 69:
                    case 6709:
                        // Rebuilds the splash thumbnail from the cropped temp.png, the file the
                        // crop above was set to write.
                        MainApplication.composeSplashThumbnail(MainApplication.themeBasePath + MainApplication.themeFolderName + "/res/drawable-hdpi/thm_general_splash_image.9.png", MainApplication.getExternalStorageRoot() + "/temp.png");
                        // Setting a resource first clears the ImageView's stored URI. The
                        // following setImageURI then reloads even though temp.png gives the same
                        // URI on every crop, which setImageURI alone would skip.
                        previewImage.setImageResource(R.drawable.jelly);
                        previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
                        previewImage.setImageURI(UCrop.getOutput(imageReturnedIntent));
                        break;
                    case 8888:
                        // On request 8888, this fragment starts a new ThemeActivity.
                        startActivity(new Intent(getActivity(), ThemeActivity.class));
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * Sets PNG output for the crop. PNG is lossless, so the quality value of 100 does not
         * change the output.
         */
        private UCrop configureCrop(@NonNull UCrop uCrop) {
            UCrop.Options options = new UCrop.Options();
            options.setCompressionFormat(Bitmap.CompressFormat.PNG);
            options.setCompressionQuality(100);
            return uCrop.withOptions(options);
        }


    }


    /**
     * A FragmentPagerAdapter that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Maps positions 0 through 8 to the nine editor fragments; any other position returns
         * null. FragmentPagerAdapter calls this only when no fragment for that position is already
         * in the FragmentManager, so each page is created once and then reused.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    // Only the intro page takes a section number, which is the position plus one.
                    fragment = PlaceholderFragment.newInstance(position + 1);
                    break;
                case 1:
                    fragment = ThemeEditorFragment.newInstance();
                    break;
                case 2:
                    fragment = ThemeEditFragment2.newInstance();
                    break;
                case 3:
                    fragment = ThemeEditFragment.newInstance();
                    break;
                case 4:
                    fragment = ThemeEditFragment3.newInstance();
                    break;
                case 5:
                    fragment = ThemeChatroomFragment.newInstance();
                    break;
                case 6:
                    fragment = ThemeFragment.newInstance();
                    break;
                case 7:
                    fragment = ThemeEditorFragment2.newInstance();
                    break;
                case 8:
                    fragment = ThemeCoverFragment.newInstance();
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the cases in getItem and getPageTitle. A larger count without matching
            // cases makes getItem return null.
            return 9;
        }

        /**
         * These titles become the tab labels through setupWithViewPager. Some include surrounding
         * spaces, which appear in the tab text as written.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            switch (position) {
                case 0:
                    title = "카톡인트로";
                    break;
                case 1:
                    title = "친구리스트";
                    break;
                case 2:
                    title = "채팅리스트";
                    break;
                case 3:
                    title = "친구찾기&채널";
                    break;
                case 4:
                    title = " 더보기 ";
                    break;
                case 5:
                    title = " 채팅방 ";
                    break;
                case 6:
                    title = " 암호입력  ";
                    break;
                case 7:
                    title = " 알림팝업  ";
                    break;
                case 8:
                    title = "미니프로필";
                    break;
            }
            return title;
        }
    }


}
