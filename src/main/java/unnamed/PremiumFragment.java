/*
 * Sells 7-, 30- and 90-day passes paid for from the signed-in Parse user's integer "point" field,
 * and sends users who lack points to the Adpopcorn offer wall. onCreateView inflates the layout,
 * prints the three costs taken from MainApplication, creates the static AnalyticsTracker, and
 * binds a click listener to both the button and the surrounding layout of each pass. That gives
 * six listeners. They share one flow and differ only in day count, item label and cost. A purchase
 * is a chain of callbacks: a confirm dialog, the "ServerTime" cloud function, saving a BuyItem
 * row, then charging and saving the user, and finally moving MainApplication.launchTime to the new
 * expiry. The expiry extends from launchTime when launchTime is not earlier than server time, and
 * otherwise starts from server time.
 */
package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.igaworks.IgawCommon;
import com.igaworks.adpopcorn.IgawAdpopcorn;
import com.igaworks.adpopcorn.IgawAdpopcornExtension;
import com.media.net.ktheme.MainApplication;
import com.media.net.ktheme.R;
import com.media.net.ktheme.present.PresentActivity;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * A support-library Fragment that must be hosted by a PresentActivity, because the purchase
 * callbacks cast getActivity() to that type. It reads and writes shared static state on
 * MainApplication (costs, accountName, mediaId, signupDate, launchTime) rather than keeping
 * purchase state of its own.
 */
public class PremiumFragment extends Fragment {

    /**
     * The view inflated in onCreateView and returned from it; every widget field below is looked
     * up inside this view.
     */
    public View rootView;
    /**
     * Each pass has a trio of widgets: a button and an enclosing RelativeLayout that both start
     * the same purchase, and a TextView showing the cost.
     */
    Button weekButton;
    RelativeLayout weekLayout;
    TextView weekCountText;
    Button monthButton;
    RelativeLayout monthLayout;
    TextView monthCountText;
    Button threeMonthButton;
    RelativeLayout threeMonthLayout;
    TextView threeMonthCountText;

    /**
     * Static, so it is shared by every instance of this fragment. It is replaced each time
     * onCreateView runs, and the offer-wall callbacks read it when they fire, so they log through
     * the most recently created tracker.
     */
    public static AnalyticsTracker adManager;

    boolean pendingFlag = false;
    int pendingCount = 0;
    boolean retryFlag = false;
    int retryCount = 0;


    /**
     * Fragments need a public no-argument constructor so the framework can re-create them, for
     * example after a configuration change; all setup happens in onCreateView instead.
     */
    public PremiumFragment() {
    }



    /**
     * Inflates the layout, fills in the three cost labels, creates the analytics tracker, then
     * registers six click listeners and returns the root view. Nothing here touches the network;
     * calls to Parse start only when a listener runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the FragmentManager adds the returned view to the
        // container itself; attaching it here as well would add it twice.
        rootView = inflater.inflate(R.layout.fragment_premium, container, false);

        // set item layout
        weekLayout = (RelativeLayout) rootView.findViewById(R.id.premiumWeekLayout);
        // The casts assume these ids are RelativeLayouts in fragment_premium; a different view
        // type there makes onCreateView throw ClassCastException.
        monthLayout = (RelativeLayout) rootView.findViewById(R.id.premiumMonthLayout);
        threeMonthLayout = (RelativeLayout) rootView.findViewById(R.id.premiumThreeMonthLayout);

        // set item button
        weekButton = (Button) rootView.findViewById(R.id.premiumWeekButton);
        // The button casts rely on the same rule: each id must be a Button in the layout.
        monthButton = (Button) rootView.findViewById(R.id.premiumMonthButton);
        threeMonthButton = (Button) rootView.findViewById(R.id.premiumThreeMonthButton);

        // These TextViews only show the cost label set just below; no purchase code writes to them
        // later.
        weekCountText = (TextView) rootView.findViewById(R.id.premiumWeekButtonText);
        monthCountText = (TextView) rootView.findViewById(R.id.premiumMonthButtonText);
        threeMonthCountText = (TextView) rootView.findViewById(R.id.premiumThreeMonthButtonText);

        // The labels are built once, when the view is created, so a cost changed later on
        // MainApplication shows up only after the view is re-created. Example: if weekPassCost
        // were 5, the week label would read " 5개". The three-month label gets no leading space.
        weekCountText.setText(" " + MainApplication.weekPassCost + "개");
        monthCountText.setText(" " + MainApplication.monthPassCost + "개");
        threeMonthCountText.setText(MainApplication.threeMonthPassCost + "개");

        // The tracker is created and initialized before any listener is attached, so logEvent in
        // the offer-wall callbacks always has an initialized tracker to use.
        adManager = new AnalyticsTracker(getActivity());
        adManager.initialize();

        // # 프리미엄 메뉴
        // 3개월 구매 button click
        threeMonthButton.setOnClickListener(new View.OnClickListener() {
            // The 90-day pass button. It compares the cached point value with threeMonthPassCost,
            // then opens either the confirm dialog or the shortage dialog. Nothing is sent to the
            // server until 예 is pressed.
            @Override
            public void onClick(View v) {

                // 아이템 구매 팝업
                final int currentPoint = ParseUser.getCurrentUser().getInt("point");
                // The check is inclusive. With 40 points and a cost of 40, the confirm dialog
                // opens and a purchase would leave 0; with 39, the shortage dialog opens instead.
                if (currentPoint >= MainApplication.threeMonthPassCost) {

                    // The text is joined line by line with \r\n breaks: a blank first line, the
                    // question, the cost, the account name with its current point count, and a
                    // pointer to the free charging station.
                    String message = "";
                    message = message + "\r\n" + "90일 프리패스를 구매하시겠습니까 ?" + "\r\n";
                    message = message + "\r\n" + "90일 프리패스 아이템은 하트 " +  MainApplication.threeMonthPassCost + "개가 소비됩니다." + "\r\n";
                    message = message + MainApplication.accountName + "님의 보유 하트는 " + currentPoint + "개 입니다." + "\r\n";
                    message = message + "하트가 부족한 경우 무료 충전소에서 충전하세요." + "\r\n";


                    // autoDismiss(false) keeps the dialog open when a button is pressed, so both
                    // callbacks below must call dialog.dismiss() themselves; without those calls
                    // the dialog would stay on screen.
                    new MaterialDialog.Builder(getActivity())
                            .title("알림")
                            .content(message)
                            .negativeText("아니오")
                            .positiveText("예")
                            .icon(getResources().getDrawable(R.drawable.ic_drawer))
                            .autoDismiss(false)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                // Runs the purchase on 예 as a chain: server time, then the BuyItem
                                // row, then the user charge, then the launchTime update. Each step
                                // starts inside the previous step's callback, so a failure at any
                                // step stops everything after it.
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                    // The dialog closes before the network call, so nothing stays
                                    // on screen while the chain runs. The only feedback later is
                                    // the completion toast, which means the silent returns below
                                    // show the user nothing.
                                    dialog.dismiss();

                                    HashMap<String, String> params = new HashMap<String, String>();
                                    // The params map is empty because the cloud function is called
                                    // without arguments. The server's time comes back as a String
                                    // in done(), after this click handler has already returned.
                                    ParseCloud.callFunctionInBackground("ServerTime", params, new FunctionCallback<String>() {
                                        @Override
                                        public void done(String serverTime, ParseException e) {
                                            // If the cloud function fails, the callback returns
                                            // before any row is written or any point is taken, and
                                            // no message is shown.
                                            if (e != null) {
                                                return;
                                            }
                                            // tempDate is the server's "now", parsed with the
                                            // legacy Date(String) constructor. serverTime must
                                            // therefore be text that Date.parse accepts, or the
                                            // constructor throws IllegalArgumentException inside
                                            // this callback. Using server time keeps the device
                                            // clock out of the expiry math.
                                            Date tempDate = new Date(serverTime);
                                            // -9999 is just a negative starting value. If the
                                            // subtraction below throws, for example because
                                            // launchTime is null, the value stays negative and the
                                            // pass is counted from server time.
                                            long remainHours = -9999;
                                            try {
                                                // Despite its name, the difference is in
                                                // milliseconds, and only its sign is used. Example:
                                                // launchTime two days after server time gives
                                                // 172,800,000, which is not negative.
                                                remainHours = (MainApplication.launchTime.getTime() - tempDate.getTime());
                                            } catch (Exception e1) {
                                            }

                                            int timeout = MainApplication.launchTime.compareTo(tempDate);

                                            // A non-negative difference means the current expiry
                                            // is at or after server time, so 90 days are added to
                                            // that expiry; otherwise the pass starts from server
                                            // time. Example: expiry 5 days ahead gives server time
                                            // plus 95 days; expiry 3 days behind gives server time
                                            // plus 90 days. At exactly 0 both bases are equal.
                                            if(remainHours >= 0) {
                                                // 이미 임시 프리미엄인 경우 현재 만료 날짜에서 구매 주 수만큼 추가
                                                Calendar cal = Calendar.getInstance() ;
                                                cal.setTime(MainApplication.launchTime) ;
                                                // Calendar.DATE adds calendar days in the device's
                                                // default time zone. Month and year rollovers are
                                                // handled, and the wall-clock time is kept even
                                                // across a daylight-saving change.
                                                cal.add(Calendar.DATE, 90) ;


                                                // One BuyItem row is written per purchase. It holds
                                                // the account name, mediaId, the pass label, the
                                                // server purchase time, the computed expiry, a
                                                // pointer to the user and the signup date.
                                                ParseObject buyItem = new ParseObject("BuyItem");
                                                buyItem.put("user_email", MainApplication.accountName);
                                                buyItem.put("mediaId", MainApplication.mediaId);
                                                buyItem.put("item", "90일 프리패스");
                                                buyItem.put("itemBuyDate", tempDate);
                                                // itemToDate on this row and on the user (set after
                                                // this save succeeds) come from the same Calendar,
                                                // so both carry the same expiry.
                                                buyItem.put("itemToDate", cal.getTime());

                                                buyItem.put("user", ParseUser.getCurrentUser());
                                                buyItem.put("signupDate", MainApplication.signupDate);

                                                // A final reference to the Calendar so the anonymous
                                                // callbacks below can read the computed expiry after
                                                // the saves finish.
                                                final Calendar finalCal = cal;
                                                // The row is saved before the user is charged. If
                                                // this save fails, no points are taken and the user
                                                // record is not changed.
                                                buyItem.saveInBackground(new SaveCallback(){
                                                    @Override
                                                    public void done(ParseException err) {
                                                        // Any non-null err ends the chain here with no
                                                        // message, so a failed row save leaves the purchase
                                                        // without effect.
                                                        if( err == null ){ // 성공이면
                                                            // A negative increment lowers point by the pass cost
                                                            // as an increment operation on save, rather than
                                                            // writing back a value computed from currentPoint.
                                                            // The cost field is read again here, at callback
                                                            // time.
                                                            ParseUser.getCurrentUser().increment("point", -MainApplication.threeMonthPassCost);
                                                            // itemBuyCount goes up by one per completed row
                                                            // save, and itemToDate is set to the expiry computed
                                                            // above.
                                                            ParseUser.getCurrentUser().increment("itemBuyCount", 1);
                                                            ParseUser.getCurrentUser().put("itemToDate", finalCal.getTime());

                                                            // The point change, the purchase count and the new
                                                            // expiry are sent to the server together in this one
                                                            // user save.
                                                            ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {

                                                                // err is not checked in this callback, so the title
                                                                // refresh, the launchTime update and the toast
                                                                // follow the user save either way. The cast needs
                                                                // the fragment to still be attached to a
                                                                // PresentActivity: once it is detached,
                                                                // getActivity() returns null.
                                                                @Override
                                                                public void done(ParseException err) {

                                                                    ((PresentActivity) getActivity()).refreshPointTitle();

                                                                    // Setting launchTime to the new expiry is what lets
                                                                    // a later purchase in this session extend from it
                                                                    // through the non-negative difference check.
                                                                    MainApplication.launchTime = finalCal.getTime();

                                                                    // Completion message for the 90-day pass, shown with
                                                                    // Color.RED and Color.WHITE.
                                                                    MainApplication.showColoredToast("90일 프리패스 아이템 구매가 완료 되었습니다.", Color.RED, Color.WHITE);

                                                                }
                                                            });
                                                        }
                                                    }
                                                });

                                            } else {
                                                // Reached when launchTime is before server time or
                                                // the subtraction threw. The 90 days are counted
                                                // from server time, and the rest of the branch is
                                                // the same record, charge and update sequence with
                                                // this expiry.
                                                Calendar cal = Calendar.getInstance() ;
                                                cal.setTime(tempDate) ;
                                                cal.add(Calendar.DATE, 90) ;

                                                // Same BuyItem fields as the other branch; here
                                                // itemBuyDate and the expiry's base are both
                                                // tempDate, so the two differ by exactly 90 calendar
                                                // days.
                                                ParseObject buyItem = new ParseObject("BuyItem");
                                                buyItem.put("user_email", MainApplication.accountName);
                                                buyItem.put("mediaId", MainApplication.mediaId);
                                                buyItem.put("item", "90일 프리패스");
                                                buyItem.put("itemBuyDate", tempDate);
                                                buyItem.put("itemToDate", cal.getTime());

                                                buyItem.put("user", ParseUser.getCurrentUser());
                                                buyItem.put("signupDate", MainApplication.signupDate);

                                                final Calendar finalCal = cal;
                                                // As above, the user is charged only after this row
                                                // is stored.
                                                buyItem.saveInBackground(new SaveCallback(){

                                                    @Override
                                                    public void done(ParseException err) {
                                                        if( err == null ){ // 성공이면
                                                            // The decrement uses threeMonthPassCost, the same
                                                            // field that was checked before the dialog opened.
                                                            ParseUser.getCurrentUser().increment("point", -MainApplication.threeMonthPassCost);
                                                            ParseUser.getCurrentUser().increment("itemBuyCount", 1);
                                                            ParseUser.getCurrentUser().put("itemToDate", finalCal.getTime());

                                                            ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {

                                                                @Override
                                                                public void done(ParseException err) {

                                                                    ((PresentActivity) getActivity()).refreshPointTitle();

                                                                    // launchTime becomes server time plus 90 days, so
                                                                    // the next purchase stacks on top of it.
                                                                    MainApplication.launchTime = finalCal.getTime();

                                                                    MainApplication.showColoredToast("90일 프리패스 아이템 구매가 완료 되었습니다.", Color.RED, Color.WHITE);
                                                                }
                                                            });
                                                        }
                                                    }
                                                });

                                            }

                                        }
                                    });


                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                // 아니오 only closes the dialog. Nothing is read or written, and the
                                // explicit dismiss is needed because auto-dismiss is off.
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                    dialog.dismiss();

                                    //아니오
                                }
                            })
                            .build()
                            .show();

                }else {

                    //하트부족 + 충전유도

                    String message = "";
                    // Shortage text shown when currentPoint is below the cost. It states no
                    // numbers, unlike the confirm text.
                    message = message + "\r\n" + "프리패스 구매에 필요한 하트가 부족합니다." + " \r\n";
                    message = message + "무료충전소에서 하트를 충전하세요." + "\r\n";

                    // Offers 취소 or 무료충전소가기. As with the confirm dialog, auto-dismiss is off and
                    // each callback closes the dialog itself.
                    new MaterialDialog.Builder(getActivity())
                            .title("알림")
                            .content(message)
                            .negativeText("취소")
                            .positiveText("무료충전소가기")
                            .icon(getResources().getDrawable(R.drawable.ic_drawer))
                            .autoDismiss(false)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                // Sends the user to the offer wall to earn points. The steps run
                                // in this order: pending reward items are requested, the Adpopcorn
                                // user id is set to mediaId, the offer wall opens, and then the
                                // user's offerViewCnt is raised and an analytics event is logged.
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                    // 에드팝콘 실행
                                    IgawAdpopcornExtension.getClientPendingRewardItems(getActivity());

                                    // Setting UserId according to your policy
                                    IgawCommon.setUserId(MainApplication.mediaId);

                                    // setUserId has already run by this point, so the offer wall
                                    // opens under mediaId.
                                    IgawAdpopcorn.openOfferWall(getActivity());

                                    // increment without an amount adds 1. The save has no
                                    // callback, so a failure is not seen here and does not block
                                    // the offer wall.
                                    ParseUser currentPush = ParseUser.getCurrentUser();
                                    currentPush.increment("offerViewCnt");
                                    currentPush.saveInBackground();

                                    // Logs through the static adManager created in onCreateView,
                                    // using the same event label as every other shortage dialog in
                                    // this fragment.
                                    adManager.logEvent("애드팝콘 실행");

                                    // The dialog is closed last, after the offer wall has been
                                    // asked to open.
                                    dialog.dismiss();
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                    // 취소 closes the dialog without opening the offer wall or
                                    // changing any counter.
                                    dialog.dismiss();

                                    //아니오
                                }
                            })
                            .build()
                            .show();

                }
            }
        });

        // 3개월 구매 layout click
        threeMonthLayout.setOnClickListener(new View.OnClickListener() {
            // The 90-day pass layout. Tapping anywhere on the layout runs the same flow as the
            // 90-day button: same cost, same 90-day extension, same label.
            @Override
            public void onClick(View v) {

                // 아이템 구매 팝업
                final int currentPoint = ParseUser.getCurrentUser().getInt("point");
                // Same inclusive check against threeMonthPassCost. Example: 100 points and a cost
                // of 100 open the confirm dialog; 99 open the shortage dialog.
                if (currentPoint >= MainApplication.threeMonthPassCost) {

                    String message = "";
                    // Same confirm text as the 90-day button, showing the cost and the current
                    // point count read just above.
                    message = message + "\r\n" + "90일 프리패스를 구매하시겠습니까 ?" + "\r\n";
                    message = message + "\r\n" + "90일 프리패스 아이템은 하트 " +  MainApplication.threeMonthPassCost + "개가 소비됩니다." + "\r\n";
                    message = message + MainApplication.accountName + "님의 보유 하트는 " + currentPoint + "개 입니다." + "\r\n";
                    message = message + "하트가 부족한 경우 무료 충전소에서 충전하세요." + "\r\n";


                    // Built with auto-dismiss off, so the 예 and 아니오 callbacks must close it
                    // themselves.
                    new MaterialDialog.Builder(getActivity())
                            .title("알림")
                            .content(message)
                            .negativeText("아니오")
                            .positiveText("예")
                            .icon(getResources().getDrawable(R.drawable.ic_drawer))
                            .autoDismiss(false)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                // Starts the chain by asking the server for its time. Every later
                                // step waits on the previous callback, so nothing is charged
                                // unless all earlier steps succeed.
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                    dialog.dismiss();

                                    HashMap<String, String> params = new HashMap<String, String>();
                                    // The cloud function takes no parameters. Its String result is
                                    // the base for the expiry when the current pass has already
                                    // run out.
                                    ParseCloud.callFunctionInBackground("ServerTime", params, new FunctionCallback<String>() {
                                        @Override
                                        public void done(String serverTime, ParseException e) {
                                            // A failed time request ends the purchase silently;
                                            // the dialog is already gone and no row or charge is
                                            // written.
                                            if (e != null) {
                                                return;
                                            }
                                            // Parsed with Date(String), so a server string in an
                                            // unrecognised format throws here instead of producing
                                            // a date.
                                            Date tempDate = new Date(serverTime);
                                            // Starts negative so that an exception in the
                                            // subtraction, such as a null launchTime, falls
                                            // through to the server-time branch.
                                            long remainHours = -9999;
                                            try {
                                                // Milliseconds between the stored expiry and server
                                                // time. Example: expiry one day ahead gives
                                                // 86,400,000; expiry one day behind gives
                                                // -86,400,000.
                                                remainHours = (MainApplication.launchTime.getTime() - tempDate.getTime());
                                            } catch (Exception e1) {
                                            }

                                            // With the 86,400,000 example, the new expiry is
                                            // launchTime plus 90 days, which is server time plus
                                            // 91 days. With -86,400,000 the else branch gives
                                            // server time plus 90 days.
                                            if(remainHours >= 0) {
                                                // 이미 임시 프리미엄인 경우 현재 만료 날짜에서 구매 주 수만큼 추가
                                                Calendar cal = Calendar.getInstance() ;
                                                cal.setTime(MainApplication.launchTime) ;
                                                // Adds 90 calendar days to the current expiry, with
                                                // month rollover handled by Calendar.
                                                cal.add(Calendar.DATE, 90) ;


                                                // Same BuyItem layout as the button handler: label
                                                // "90일 프리패스", purchase time from the server, expiry
                                                // from the Calendar.
                                                ParseObject buyItem = new ParseObject("BuyItem");
                                                buyItem.put("user_email", MainApplication.accountName);
                                                buyItem.put("mediaId", MainApplication.mediaId);
                                                buyItem.put("item", "90일 프리패스");
                                                buyItem.put("itemBuyDate", tempDate);
                                                buyItem.put("itemToDate", cal.getTime());

                                                buyItem.put("user", ParseUser.getCurrentUser());
                                                buyItem.put("signupDate", MainApplication.signupDate);

                                                final Calendar finalCal = cal;
                                                // The user is changed only if this save reports no
                                                // error.
                                                buyItem.saveInBackground(new SaveCallback(){
                                                    @Override
                                                    public void done(ParseException err) {
                                                        if( err == null ){ // 성공이면
                                                            // Charges threeMonthPassCost as an increment
                                                            // operation, so the amount removed does not depend
                                                            // on the currentPoint read taken before the dialog.
                                                            ParseUser.getCurrentUser().increment("point", -MainApplication.threeMonthPassCost);
                                                            ParseUser.getCurrentUser().increment("itemBuyCount", 1);
                                                            ParseUser.getCurrentUser().put("itemToDate", finalCal.getTime());

                                                            // One save carries the point decrement, the
                                                            // itemBuyCount increment and the new itemToDate.
                                                            ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {

                                                                // Runs whatever the user save returned. It needs an
                                                                // attached PresentActivity host for the title
                                                                // refresh cast to work.
                                                                @Override
                                                                public void done(ParseException err) {

                                                                    ((PresentActivity) getActivity()).refreshPointTitle();

                                                                    // Keeps the session's launchTime in step with the
                                                                    // itemToDate just saved, so the next remainHours
                                                                    // check starts from it.
                                                                    MainApplication.launchTime = finalCal.getTime();

                                                                    MainApplication.showColoredToast("90일 프리패스 아이템 구매가 완료 되었습니다.", Color.RED, Color.WHITE);

                                                                }
                                                            });
                                                        }
                                                    }
                                                });

                                            } else {
                                                // Expired or unreadable launchTime: the 90 days
                                                // start from the server's current time.
                                                Calendar cal = Calendar.getInstance() ;
                                                cal.setTime(tempDate) ;
                                                cal.add(Calendar.DATE, 90) ;

                                                ParseObject buyItem = new ParseObject("BuyItem");
                                                buyItem.put("user_email", MainApplication.accountName);
                                                buyItem.put("mediaId", MainApplication.mediaId);
                                                buyItem.put("item", "90일 프리패스");
                                                buyItem.put("itemBuyDate", tempDate);
                                                buyItem.put("itemToDate", cal.getTime());

                                                buyItem.put("user", ParseUser.getCurrentUser());
                                                buyItem.put("signupDate", MainApplication.signupDate);

                                                final Calendar finalCal = cal;
                                                // Saves the row first; a failed save skips the
                                                // charge and the toast.
                                                buyItem.saveInBackground(new SaveCallback(){

                                                    @Override
                                                    public void done(ParseException err) {
                                                        if( err == null ){ // 성공이면
                                                            ParseUser.getCurrentUser().increment("point", -MainApplication.threeMonthPassCost);
                                                            ParseUser.getCurrentUser().increment("itemBuyCount", 1);
                                                            // The user's itemToDate becomes server time plus 90
                                                            // days.
                                                            ParseUser.getCurrentUser().put("itemToDate", finalCal.getTime());

                                                            ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {

                                                                @Override
                                                                public void done(ParseException err) {

                                                                    ((PresentActivity) getActivity()).refreshPointTitle();

                                                                    // Updates launchTime after the user save returns, so
                                                                    // a purchase started before this point still sees
                                                                    // the old value.
                                                                    MainApplication.launchTime = finalCal.getTime();

                                                                    MainApplication.showColoredToast("90일 프리패스 아이템 구매가 완료 되었습니다.", Color.RED, Color.WHITE);
                                                                }
                                                            });
                                                        }
                                                    }
                                                });

                                            }

                                        }
                                    });


                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                // Declining closes the dialog and leaves the point value and all
                                // records untouched.
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                    dialog.dismiss();

                                    //아니오
                                }
                            })
                            .build()
                            .show();

                }else {

                    //하트부족 + 충전유도

                    String message = "";
                    // Same shortage text as the other handlers; the reason is that currentPoint is
                    // below threeMonthPassCost.
                    message = message + "\r\n" + "프리패스 구매에 필요한 하트가 부족합니다." + " \r\n";
                    message = message + "무료충전소에서 하트를 충전하세요." + "\r\n";

                    new MaterialDialog.Builder(getActivity())
                            .title("알림")
                            .content(message)
                            .negativeText("취소")
                            .positiveText("무료충전소가기")
                            .icon(getResources().getDrawable(R.drawable.ic_drawer))
                            .autoDismiss(false)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                // Same offer-wall sequence as the 90-day button: pending rewards,
                                // set user id, open the wall, count the view, log, close.
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                    // 에드팝콘 실행
                                    IgawAdpopcornExtension.getClientPendingRewardItems(getActivity());

                                    // Setting UserId according to your policy
                                    IgawCommon.setUserId(MainApplication.mediaId);

                                    IgawAdpopcorn.openOfferWall(getActivity());

                                    // The offerViewCnt save is fire-and-forget; its result is not
                                    // checked.
                                    ParseUser currentPush = ParseUser.getCurrentUser();
                                    currentPush.increment("offerViewCnt");
                                    currentPush.saveInBackground();

                                    // Event logged through the shared static tracker.
                                    adManager.logEvent("애드팝콘 실행");

                                    dialog.dismiss();
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                    // 취소 only closes the dialog.
                                    dialog.dismiss();

                                    //아니오
                                }
                            })
                            .build()
                            .show();

                }
                
            }

        });

        // 1달 구매 button click
        monthButton.setOnClickListener(new View.OnClickListener() {
            // The 30-day pass button. Same flow as the 90-day handlers, but priced at
            // monthPassCost and adding 30 days.
            @Override
            public void onClick(View v) {

                // 아이템 구매 팝업
                final int currentPoint = ParseUser.getCurrentUser().getInt("point");
                // Inclusive check against monthPassCost. Example: cost 30 with 30 points opens the
                // confirm dialog; 29 points open the shortage dialog.
                if (currentPoint >= MainApplication.monthPassCost) {

                    String message = "";
                    // Confirm text names the 30-day pass and shows monthPassCost and the current
                    // point count.
                    message = message + "\r\n" + "30일 프리패스를 구매하시겠습니까 ?" + "\r\n";
                    message = message + "\r\n" + "30일 프리패스 아이템은 하트 " +  MainApplication.monthPassCost + "개가 소비됩니다." + "\r\n";
                    message = message + MainApplication.accountName + "님의 보유 하트는 " + currentPoint + "개 입니다." + "\r\n";
                    message = message + "하트가 부족한 경우 무료 충전소에서 충전하세요." + "\r\n";


                    // Auto-dismiss is off, so each button callback closes the dialog explicitly.
                    new MaterialDialog.Builder(getActivity())
                            .title("알림")
                            .content(message)
                            .negativeText("아니오")
                            .positiveText("예")
                            .icon(getResources().getDrawable(R.drawable.ic_drawer))
                            .autoDismiss(false)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                // On 예, the dialog closes and the time request, row save and user
                                // charge run one after another in nested callbacks.
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                    dialog.dismiss();

                                    HashMap<String, String> params = new HashMap<String, String>();
                                    // Server time is fetched so the expiry does not depend on the
                                    // device clock.
                                    ParseCloud.callFunctionInBackground("ServerTime", params, new FunctionCallback<String>() {
                                        @Override
                                        public void done(String serverTime, ParseException e) {
                                            // On error the purchase stops with no feedback and no
                                            // charge.
                                            if (e != null) {
                                                return;
                                            }
                                            // Parsed with the legacy Date(String) constructor; the
                                            // server string has to be in a format it accepts.
                                            Date tempDate = new Date(serverTime);
                                            // The negative start value sends a failed subtraction
                                            // to the server-time branch.
                                            long remainHours = -9999;
                                            try {
                                                // Example: launchTime 10 days ahead gives
                                                // 864,000,000 milliseconds, which is not negative.
                                                remainHours = (MainApplication.launchTime.getTime() - tempDate.getTime());
                                            } catch (Exception e1) {
                                            }

                                            // With the 10-day example, the new expiry is
                                            // launchTime plus 30 days, which is server time plus
                                            // 40 days. If launchTime had passed, it would be
                                            // server time plus 30 days.
                                            if(remainHours >= 0) {
                                                // 이미 임시 프리미엄인 경우 현재 만료 날짜에서 구매 주 수만큼 추가
                                                Calendar cal = Calendar.getInstance() ;
                                                cal.setTime(MainApplication.launchTime) ;
                                                // Thirty calendar days, not 30 × 24 hours, so the
                                                // time of day stays the same across daylight-saving
                                                // shifts.
                                                cal.add(Calendar.DATE, 30) ;


                                                // Same row fields as the other passes; only the item
                                                // label "30일 프리패스" and the expiry differ.
                                                ParseObject buyItem = new ParseObject("BuyItem");
                                                buyItem.put("user_email", MainApplication.accountName);
                                                buyItem.put("mediaId", MainApplication.mediaId);
                                                buyItem.put("item", "30일 프리패스");
                                                buyItem.put("itemBuyDate", tempDate);
                                                buyItem.put("itemToDate", cal.getTime());

                                                buyItem.put("user", ParseUser.getCurrentUser());
                                                buyItem.put("signupDate", MainApplication.signupDate);

                                                final Calendar finalCal = cal;
                                                // The charge waits for this row to be stored.
                                                buyItem.saveInBackground(new SaveCallback(){
                                                    @Override
                                                    public void done(ParseException err) {
                                                        if( err == null ){ // 성공이면
                                                            // Lowers point by monthPassCost as an increment
                                                            // operation.
                                                            ParseUser.getCurrentUser().increment("point", -MainApplication.monthPassCost);
                                                            ParseUser.getCurrentUser().increment("itemBuyCount", 1);
                                                            ParseUser.getCurrentUser().put("itemToDate", finalCal.getTime());

                                                            // Sends the new point total, the count and the
                                                            // expiry in one user save.
                                                            ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {

                                                                // err is not read here. Success and failure both
                                                                // lead to the refresh, the launchTime update and the
                                                                // toast.
                                                                @Override
                                                                public void done(ParseException err) {

                                                                    ((PresentActivity) getActivity()).refreshPointTitle();

                                                                    // Carries the new expiry into the session-wide
                                                                    // launchTime for later purchases.
                                                                    MainApplication.launchTime = finalCal.getTime();

                                                                    // Completion message for the 30-day pass.
                                                                    MainApplication.showColoredToast("30일 프리패스 아이템 구매가 완료 되었습니다.", Color.RED, Color.WHITE);

                                                                }
                                                            });
                                                        }
                                                    }
                                                });

                                            } else {
                                                // Here the stored expiry is behind server time or
                                                // unavailable, so the 30 days start now.
                                                Calendar cal = Calendar.getInstance() ;
                                                cal.setTime(tempDate) ;
                                                cal.add(Calendar.DATE, 30) ;

                                                ParseObject buyItem = new ParseObject("BuyItem");
                                                buyItem.put("user_email", MainApplication.accountName);
                                                buyItem.put("mediaId", MainApplication.mediaId);
                                                buyItem.put("item", "30일 프리패스");
                                                buyItem.put("itemBuyDate", tempDate);
                                                buyItem.put("itemToDate", cal.getTime());

                                                buyItem.put("user", ParseUser.getCurrentUser());
                                                buyItem.put("signupDate", MainApplication.signupDate);

                                                final Calendar finalCal = cal;
                                                // As in the other branch, the user is charged only
                                                // after the row is stored.
                                                buyItem.saveInBackground(new SaveCallback(){

                                                    @Override
                                                    public void done(ParseException err) {
                                                        if( err == null ){ // 성공이면
                                                            ParseUser.getCurrentUser().increment("point", -MainApplication.monthPassCost);
                                                            ParseUser.getCurrentUser().increment("itemBuyCount", 1);
                                                            // Same expiry as the row's itemToDate, taken from
                                                            // finalCal.
                                                            ParseUser.getCurrentUser().put("itemToDate", finalCal.getTime());

                                                            ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {

                                                                @Override
                                                                public void done(ParseException err) {

                                                                    ((PresentActivity) getActivity()).refreshPointTitle();

                                                                    // Updates the session expiry after the user save
                                                                    // completes.
                                                                    MainApplication.launchTime = finalCal.getTime();

                                                                    MainApplication.showColoredToast("30일 프리패스 아이템 구매가 완료 되었습니다.", Color.RED, Color.WHITE);
                                                                }
                                                            });
                                                        }
                                                    }
                                                });

                                            }

                                        }
                                    });


                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                // Closing on 아니오 leaves everything unchanged.
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                    dialog.dismiss();

                                    //아니오
                                }
                            })
                            .build()
                            .show();

                }else {

                    //하트부족 + 충전유도

                    String message = "";
                    // Shown when currentPoint is below monthPassCost.
                    message = message + "\r\n" + "프리패스 구매에 필요한 하트가 부족합니다." + " \r\n";
                    message = message + "무료충전소에서 하트를 충전하세요." + "\r\n";

                    new MaterialDialog.Builder(getActivity())
                            .title("알림")
                            .content(message)
                            .negativeText("취소")
                            .positiveText("무료충전소가기")
                            .icon(getResources().getDrawable(R.drawable.ic_drawer))
                            .autoDismiss(false)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                // Offer-wall path: pending rewards, user id set to mediaId, wall
                                // opened, view counted, event logged, dialog closed.
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                    // 에드팝콘 실행
                                    IgawAdpopcornExtension.getClientPendingRewardItems(getActivity());

                                    // Setting UserId according to your policy
                                    IgawCommon.setUserId(MainApplication.mediaId);

                                    IgawAdpopcorn.openOfferWall(getActivity());

                                    // Raises offerViewCnt by one and saves without waiting for the
                                    // result.
                                    ParseUser currentPush = ParseUser.getCurrentUser();
                                    currentPush.increment("offerViewCnt");
                                    currentPush.saveInBackground();

                                    // Logs via the static tracker.
                                    adManager.logEvent("애드팝콘 실행");

                                    dialog.dismiss();
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                    // 취소 only dismisses.
                                    dialog.dismiss();

                                    //아니오
                                }
                            })
                            .build()
                            .show();

                }

            }
        });

        // 1달 구매 layout click
        monthLayout.setOnClickListener(new View.OnClickListener() {
            // The 30-day pass layout, with the same flow as the 30-day button so that tapping the
            // card or the button buys the same item.
            @Override
            public void onClick(View v) {

                // 아이템 구매 팝업
                final int currentPoint = ParseUser.getCurrentUser().getInt("point");
                // Same inclusive comparison with monthPassCost.
                if (currentPoint >= MainApplication.monthPassCost) {

                    String message = "";
                    message = message + "\r\n" + "30일 프리패스를 구매하시겠습니까 ?" + "\r\n";
                    message = message + "\r\n" + "30일 프리패스 아이템은 하트 " +  MainApplication.monthPassCost + "개가 소비됩니다." + "\r\n";
                    message = message + MainApplication.accountName + "님의 보유 하트는 " + currentPoint + "개 입니다." + "\r\n";
                    message = message + "하트가 부족한 경우 무료 충전소에서 충전하세요." + "\r\n";


                    // Confirm dialog with auto-dismiss off.
                    new MaterialDialog.Builder(getActivity())
                            .title("알림")
                            .content(message)
                            .negativeText("아니오")
                            .positiveText("예")
                            .icon(getResources().getDrawable(R.drawable.ic_drawer))
                            .autoDismiss(false)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                // Purchase chain: close the dialog, fetch server time, save
                                // BuyItem, charge the user, update launchTime.
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                    dialog.dismiss();

                                    HashMap<String, String> params = new HashMap<String, String>();
                                    // The empty params map means the cloud function gets no input.
                                    ParseCloud.callFunctionInBackground("ServerTime", params, new FunctionCallback<String>() {
                                        @Override
                                        public void done(String serverTime, ParseException e) {
                                            // Failure here stops the chain before anything is
                                            // written.
                                            if (e != null) {
                                                return;
                                            }
                                            // tempDate is the purchase time stored on the row and
                                            // the fallback base for the expiry.
                                            Date tempDate = new Date(serverTime);
                                            long remainHours = -9999;
                                            // Starts negative so a thrown subtraction picks the
                                            // server-time branch.
                                            try {
                                                // Only the sign of this millisecond difference
                                                // matters.
                                                remainHours = (MainApplication.launchTime.getTime() - tempDate.getTime());
                                            } catch (Exception e1) {
                                            }

                                            // Extends an unexpired pass, or starts a new one from
                                            // server time. Example: expiry 2 days ahead gives
                                            // server time plus 32 days.
                                            if(remainHours >= 0) {
                                                // 이미 임시 프리미엄인 경우 현재 만료 날짜에서 구매 주 수만큼 추가
                                                Calendar cal = Calendar.getInstance() ;
                                                cal.setTime(MainApplication.launchTime) ;
                                                // Adds 30 calendar days to the current expiry.
                                                cal.add(Calendar.DATE, 30) ;


                                                // Row records label, times, user pointer and signup
                                                // date for this purchase.
                                                ParseObject buyItem = new ParseObject("BuyItem");
                                                buyItem.put("user_email", MainApplication.accountName);
                                                buyItem.put("mediaId", MainApplication.mediaId);
                                                buyItem.put("item", "30일 프리패스");
                                                buyItem.put("itemBuyDate", tempDate);
                                                buyItem.put("itemToDate", cal.getTime());

                                                buyItem.put("user", ParseUser.getCurrentUser());
                                                buyItem.put("signupDate", MainApplication.signupDate);

                                                final Calendar finalCal = cal;
                                                // No charge unless this save succeeds.
                                                buyItem.saveInBackground(new SaveCallback(){
                                                    @Override
                                                    public void done(ParseException err) {
                                                        if( err == null ){ // 성공이면
                                                            // Decrements by monthPassCost and counts the
                                                            // purchase.
                                                            ParseUser.getCurrentUser().increment("point", -MainApplication.monthPassCost);
                                                            ParseUser.getCurrentUser().increment("itemBuyCount", 1);
                                                            ParseUser.getCurrentUser().put("itemToDate", finalCal.getTime());

                                                            // One user save for all three changes.
                                                            ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {

                                                                // Runs after the user save regardless of err.
                                                                // Requires an attached PresentActivity host.
                                                                @Override
                                                                public void done(ParseException err) {

                                                                    ((PresentActivity) getActivity()).refreshPointTitle();

                                                                    // Next purchase in this session extends from here.
                                                                    MainApplication.launchTime = finalCal.getTime();

                                                                    MainApplication.showColoredToast("30일 프리패스 아이템 구매가 완료 되었습니다.", Color.RED, Color.WHITE);

                                                                }
                                                            });
                                                        }
                                                    }
                                                });

                                            } else {
                                                // Expired branch: the base is server time.
                                                Calendar cal = Calendar.getInstance() ;
                                                cal.setTime(tempDate) ;
                                                cal.add(Calendar.DATE, 30) ;

                                                ParseObject buyItem = new ParseObject("BuyItem");
                                                buyItem.put("user_email", MainApplication.accountName);
                                                buyItem.put("mediaId", MainApplication.mediaId);
                                                buyItem.put("item", "30일 프리패스");
                                                buyItem.put("itemBuyDate", tempDate);
                                                buyItem.put("itemToDate", cal.getTime());

                                                buyItem.put("user", ParseUser.getCurrentUser());
                                                buyItem.put("signupDate", MainApplication.signupDate);

                                                final Calendar finalCal = cal;
                                                // The row save gates the charge.
                                                buyItem.saveInBackground(new SaveCallback(){

                                                    @Override
                                                    public void done(ParseException err) {
                                                        if( err == null ){ // 성공이면
                                                            ParseUser.getCurrentUser().increment("point", -MainApplication.monthPassCost);
                                                            // itemBuyCount goes up by one for this purchase.
                                                            ParseUser.getCurrentUser().increment("itemBuyCount", 1);
                                                            ParseUser.getCurrentUser().put("itemToDate", finalCal.getTime());

                                                            ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {

                                                                @Override
                                                                public void done(ParseException err) {

                                                                    ((PresentActivity) getActivity()).refreshPointTitle();

                                                                    // The session expiry becomes server time plus 30
                                                                    // days.
                                                                    MainApplication.launchTime = finalCal.getTime();

                                                                    MainApplication.showColoredToast("30일 프리패스 아이템 구매가 완료 되었습니다.", Color.RED, Color.WHITE);
                                                                }
                                                            });
                                                        }
                                                    }
                                                });

                                            }

                                        }
                                    });


                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                // No change on decline.
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                    dialog.dismiss();

                                    //아니오
                                }
                            })
                            .build()
                            .show();

                }else {

                    //하트부족 + 충전유도

                    String message = "";
                    // Shortage case for the 30-day pass.
                    message = message + "\r\n" + "프리패스 구매에 필요한 하트가 부족합니다." + " \r\n";
                    message = message + "무료충전소에서 하트를 충전하세요." + "\r\n";

                    new MaterialDialog.Builder(getActivity())
                            .title("알림")
                            .content(message)
                            .negativeText("취소")
                            .positiveText("무료충전소가기")
                            .icon(getResources().getDrawable(R.drawable.ic_drawer))
                            .autoDismiss(false)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                // Same offer-wall steps and order as the other shortage dialogs.
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                    // 에드팝콘 실행
                                    IgawAdpopcornExtension.getClientPendingRewardItems(getActivity());

                                    // Setting UserId according to your policy
                                    IgawCommon.setUserId(MainApplication.mediaId);

                                    IgawAdpopcorn.openOfferWall(getActivity());

                                    // Counts the view on the user record; the save result is
                                    // ignored.
                                    ParseUser currentPush = ParseUser.getCurrentUser();
                                    currentPush.increment("offerViewCnt");
                                    currentPush.saveInBackground();

                                    // Shared static tracker.
                                    adManager.logEvent("애드팝콘 실행");

                                    dialog.dismiss();
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                    // Closes without action.
                                    dialog.dismiss();

                                    //아니오
                                }
                            })
                            .build()
                            .show();

                }

            }

        });

        // 1주 구매 button click
        weekButton.setOnClickListener(new View.OnClickListener() {
            // The 7-day pass button, priced at weekPassCost and adding 7 days; otherwise the same
            // flow as the other passes.
            @Override
            public void onClick(View v) {

                // 아이템 구매 팝업
                final int currentPoint = ParseUser.getCurrentUser().getInt("point");
                // Inclusive check. Example: cost 10 and 10 points open the confirm dialog and
                // would leave 0.
                if (currentPoint >= MainApplication.weekPassCost) {

                    String message = "";
                    // Confirm text for the 1-week pass with its cost and the user's points.
                    message = message + "\r\n" + "1주 프리패스를 구매하시겠습니까 ?" + "\r\n";
                    message = message + "\r\n" + "1주 프리패스 아이템은 하트 " +  MainApplication.weekPassCost + "개가 소비됩니다." + "\r\n";
                    message = message + MainApplication.accountName + "님의 보유 하트는 " + currentPoint + "개 입니다." + "\r\n";
                    message = message + "하트가 부족한 경우 무료 충전소에서 충전하세요." + "\r\n";


                    // Auto-dismiss off, so each callback dismisses.
                    new MaterialDialog.Builder(getActivity())
                            .title("알림")
                            .content(message)
                            .negativeText("아니오")
                            .positiveText("예")
                            .icon(getResources().getDrawable(R.drawable.ic_drawer))
                            .autoDismiss(false)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                // Chain on 예: server time, BuyItem save, user charge, launchTime
                                // update.
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                    dialog.dismiss();

                                    HashMap<String, String> params = new HashMap<String, String>();
                                    // Fetches server time to anchor the expiry.
                                    ParseCloud.callFunctionInBackground("ServerTime", params, new FunctionCallback<String>() {
                                        @Override
                                        public void done(String serverTime, ParseException e) {
                                            // A silent stop on error, with no charge.
                                            if (e != null) {
                                                return;
                                            }
                                            // Parsed with Date(String); an unrecognised format
                                            // throws here.
                                            Date tempDate = new Date(serverTime);
                                            // Negative start value so a failed subtraction falls
                                            // to the server-time branch.
                                            long remainHours = -9999;
                                            try {
                                                // Example: launchTime 3 days ahead gives 259,200,000
                                                // milliseconds.
                                                remainHours = (MainApplication.launchTime.getTime() - tempDate.getTime());
                                            } catch (Exception e1) {
                                            }

                                            // With the 3-day example, the new expiry is server
                                            // time plus 10 days; with an expired launchTime it is
                                            // server time plus 7 days.
                                            if(remainHours >= 0) {
                                                // 이미 임시 프리미엄인 경우 현재 만료 날짜에서 구매 주 수만큼 추가
                                                Calendar cal = Calendar.getInstance() ;
                                                cal.setTime(MainApplication.launchTime) ;
                                                // Seven calendar days added to the current expiry.
                                                cal.add(Calendar.DATE, 7) ;


                                                // Row labelled "1주 프리패스" with the same fields as the
                                                // other passes.
                                                ParseObject buyItem = new ParseObject("BuyItem");
                                                buyItem.put("user_email", MainApplication.accountName);
                                                buyItem.put("mediaId", MainApplication.mediaId);
                                                buyItem.put("item", "1주 프리패스");
                                                buyItem.put("itemBuyDate", tempDate);
                                                buyItem.put("itemToDate", cal.getTime());

                                                buyItem.put("user", ParseUser.getCurrentUser());
                                                buyItem.put("signupDate", MainApplication.signupDate);

                                                final Calendar finalCal = cal;
                                                // The charge depends on this save succeeding.
                                                buyItem.saveInBackground(new SaveCallback(){
                                                    @Override
                                                    public void done(ParseException err) {
                                                        if( err == null ){ // 성공이면
                                                            // Lowers point by weekPassCost as an increment
                                                            // operation.
                                                            ParseUser.getCurrentUser().increment("point", -MainApplication.weekPassCost);
                                                            ParseUser.getCurrentUser().increment("itemBuyCount", 1);
                                                            ParseUser.getCurrentUser().put("itemToDate", finalCal.getTime());

                                                            // Saves point, count and expiry together.
                                                            ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {

                                                                // err is ignored here. Needs the host to still be an
                                                                // attached PresentActivity.
                                                                @Override
                                                                public void done(ParseException err) {

                                                                    ((PresentActivity) getActivity()).refreshPointTitle();

                                                                    // Session expiry moves to the new date.
                                                                    MainApplication.launchTime = finalCal.getTime();

                                                                    // Completion message for the 1-week pass.
                                                                    MainApplication.showColoredToast("1주 프리패스 아이템 구매가 완료 되었습니다.", Color.RED, Color.WHITE);

                                                                }
                                                            });
                                                        }
                                                    }
                                                });

                                            } else {
                                                // Expired or unreadable launchTime: 7 days from
                                                // server time.
                                                Calendar cal = Calendar.getInstance() ;
                                                cal.setTime(tempDate) ;
                                                cal.add(Calendar.DATE, 7) ;

                                                ParseObject buyItem = new ParseObject("BuyItem");
                                                buyItem.put("user_email", MainApplication.accountName);
                                                buyItem.put("mediaId", MainApplication.mediaId);
                                                buyItem.put("item", "1주 프리패스");
                                                buyItem.put("itemBuyDate", tempDate);
                                                buyItem.put("itemToDate", cal.getTime());

                                                buyItem.put("user", ParseUser.getCurrentUser());
                                                buyItem.put("signupDate", MainApplication.signupDate);

                                                final Calendar finalCal = cal;
                                                // Row first, charge after.
                                                buyItem.saveInBackground(new SaveCallback(){

                                                    @Override
                                                    public void done(ParseException err) {
                                                        if( err == null ){ // 성공이면
                                                            ParseUser.getCurrentUser().increment("point", -MainApplication.weekPassCost);
                                                            ParseUser.getCurrentUser().increment("itemBuyCount", 1);
                                                            // User expiry matches the row's itemToDate.
                                                            ParseUser.getCurrentUser().put("itemToDate", finalCal.getTime());

                                                            ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {

                                                                @Override
                                                                public void done(ParseException err) {

                                                                    ((PresentActivity) getActivity()).refreshPointTitle();

                                                                    // Session expiry becomes server time plus 7 days.
                                                                    MainApplication.launchTime = finalCal.getTime();

                                                                    MainApplication.showColoredToast("1주 프리패스 아이템 구매가 완료 되었습니다.", Color.RED, Color.WHITE);
                                                                }
                                                            });
                                                        }
                                                    }
                                                });

                                            }

                                        }
                                    });


                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                // Declining changes nothing.
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                    dialog.dismiss();

                                    //아니오
                                }
                            })
                            .build()
                            .show();

                }else {

                    //하트부족 + 충전유도

                    String message = "";
                    // Shortage text when currentPoint is below weekPassCost.
                    message = message + "\r\n" + "프리패스 구매에 필요한 하트가 부족합니다." + " \r\n";
                    message = message + "무료충전소에서 하트를 충전하세요." + "\r\n";

                    new MaterialDialog.Builder(getActivity())
                            .title("알림")
                            .content(message)
                            .negativeText("취소")
                            .positiveText("무료충전소가기")
                            .icon(getResources().getDrawable(R.drawable.ic_drawer))
                            .autoDismiss(false)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                // Offer-wall steps in the same order as elsewhere.
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                    // 에드팝콘 실행
                                    IgawAdpopcornExtension.getClientPendingRewardItems(getActivity());

                                    // Setting UserId according to your policy
                                    IgawCommon.setUserId(MainApplication.mediaId);

                                    IgawAdpopcorn.openOfferWall(getActivity());

                                    // View counter raised and saved without a callback.
                                    ParseUser currentPush = ParseUser.getCurrentUser();
                                    currentPush.increment("offerViewCnt");
                                    currentPush.saveInBackground();

                                    // Logged through the static tracker.
                                    adManager.logEvent("애드팝콘 실행");

                                    dialog.dismiss();
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                    // 취소 closes only.
                                    dialog.dismiss();

                                    //아니오
                                }
                            })
                            .build()
                            .show();

                }

            }
        });

        // 1주 구매 layout click
        weekLayout.setOnClickListener(new View.OnClickListener() {
            // The 7-day pass layout, with the same flow as the 7-day button.
            @Override
            public void onClick(View v) {

                // 아이템 구매 팝업
                final int currentPoint = ParseUser.getCurrentUser().getInt("point");
                // Same inclusive check with weekPassCost.
                if (currentPoint >= MainApplication.weekPassCost) {

                    String message = "";
                    message = message + "\r\n" + "1주 프리패스를 구매하시겠습니까 ?" + "\r\n";
                    message = message + "\r\n" + "1주 프리패스 아이템은 하트 " +  MainApplication.weekPassCost + "개가 소비됩니다." + "\r\n";
                    message = message + MainApplication.accountName + "님의 보유 하트는 " + currentPoint + "개 입니다." + "\r\n";
                    message = message + "하트가 부족한 경우 무료 충전소에서 충전하세요." + "\r\n";


                    // Confirm dialog, auto-dismiss off.
                    new MaterialDialog.Builder(getActivity())
                            .title("알림")
                            .content(message)
                            .negativeText("아니오")
                            .positiveText("예")
                            .icon(getResources().getDrawable(R.drawable.ic_drawer))
                            .autoDismiss(false)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                // Starts the same callback chain as the week button.
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                    dialog.dismiss();

                                    HashMap<String, String> params = new HashMap<String, String>();
                                    // Server time request with no parameters.
                                    ParseCloud.callFunctionInBackground("ServerTime", params, new FunctionCallback<String>() {
                                        @Override
                                        public void done(String serverTime, ParseException e) {
                                            // Stops with no charge on error.
                                            if (e != null) {
                                                return;
                                            }
                                            // Server "now" parsed from the returned string.
                                            Date tempDate = new Date(serverTime);
                                            // Negative start sends a thrown subtraction to the
                                            // server-time branch.
                                            long remainHours = -9999;
                                            try {
                                                // Millisecond difference whose sign picks the base.
                                                remainHours = (MainApplication.launchTime.getTime() - tempDate.getTime());
                                            } catch (Exception e1) {
                                            }

                                            // Extends a running pass or starts fresh from server
                                            // time.
                                            if(remainHours >= 0) {
                                                // 이미 임시 프리미엄인 경우 현재 만료 날짜에서 구매 주 수만큼 추가
                                                Calendar cal = Calendar.getInstance() ;
                                                cal.setTime(MainApplication.launchTime) ;
                                                // Adds 7 calendar days.
                                                cal.add(Calendar.DATE, 7) ;


                                                // BuyItem row for this week purchase.
                                                ParseObject buyItem = new ParseObject("BuyItem");
                                                buyItem.put("user_email", MainApplication.accountName);
                                                buyItem.put("mediaId", MainApplication.mediaId);
                                                buyItem.put("item", "1주 프리패스");
                                                buyItem.put("itemBuyDate", tempDate);
                                                buyItem.put("itemToDate", cal.getTime());

                                                buyItem.put("user", ParseUser.getCurrentUser());
                                                buyItem.put("signupDate", MainApplication.signupDate);

                                                final Calendar finalCal = cal;
                                                // The charge waits on this save.
                                                buyItem.saveInBackground(new SaveCallback(){
                                                    @Override
                                                    public void done(ParseException err) {
                                                        if( err == null ){ // 성공이면
                                                            // Decrement by weekPassCost.
                                                            ParseUser.getCurrentUser().increment("point", -MainApplication.weekPassCost);
                                                            ParseUser.getCurrentUser().increment("itemBuyCount", 1);
                                                            ParseUser.getCurrentUser().put("itemToDate", finalCal.getTime());

                                                            // One user save for the three changes.
                                                            ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {

                                                                // Runs regardless of err and needs an attached
                                                                // PresentActivity host.
                                                                @Override
                                                                public void done(ParseException err) {

                                                                    ((PresentActivity) getActivity()).refreshPointTitle();

                                                                    // Keeps the session expiry current.
                                                                    MainApplication.launchTime = finalCal.getTime();

                                                                    MainApplication.showColoredToast("1주 프리패스 아이템 구매가 완료 되었습니다.", Color.RED, Color.WHITE);

                                                                }
                                                            });
                                                        }
                                                    }
                                                });

                                            } else {
                                                // Base is server time when launchTime has passed.
                                                Calendar cal = Calendar.getInstance() ;
                                                cal.setTime(tempDate) ;
                                                cal.add(Calendar.DATE, 7) ;

                                                ParseObject buyItem = new ParseObject("BuyItem");
                                                buyItem.put("user_email", MainApplication.accountName);
                                                buyItem.put("mediaId", MainApplication.mediaId);
                                                buyItem.put("item", "1주 프리패스");
                                                buyItem.put("itemBuyDate", tempDate);
                                                buyItem.put("itemToDate", cal.getTime());

                                                buyItem.put("user", ParseUser.getCurrentUser());
                                                buyItem.put("signupDate", MainApplication.signupDate);

                                                final Calendar finalCal = cal;
                                                // Row save gates the charge.
                                                buyItem.saveInBackground(new SaveCallback(){

                                                    @Override
                                                    public void done(ParseException err) {
                                                        if( err == null ){ // 성공이면
                                                            ParseUser.getCurrentUser().increment("point", -MainApplication.weekPassCost);
                                                            ParseUser.getCurrentUser().increment("itemBuyCount", 1);
                                                            // Same expiry as the row.
                                                            ParseUser.getCurrentUser().put("itemToDate", finalCal.getTime());

                                                            ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {

                                                                @Override
                                                                public void done(ParseException err) {

                                                                    ((PresentActivity) getActivity()).refreshPointTitle();

                                                                    // Session expiry becomes server time plus 7 days.
                                                                    MainApplication.launchTime = finalCal.getTime();

                                                                    MainApplication.showColoredToast("1주 프리패스 아이템 구매가 완료 되었습니다.", Color.RED, Color.WHITE);
                                                                }
                                                            });
                                                        }
                                                    }
                                                });

                                            }

                                        }
                                    });


                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                // No change on decline.
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                    dialog.dismiss();

                                    //아니오
                                }
                            })
                            .build()
                            .show();

                }else {

                    //하트부족 + 충전유도

                    String message = "";
                    // Shortage text for the week pass.
                    message = message + "\r\n" + "프리패스 구매에 필요한 하트가 부족합니다." + " \r\n";
                    message = message + "무료충전소에서 하트를 충전하세요." + "\r\n";

                    new MaterialDialog.Builder(getActivity())
                            .title("알림")
                            .content(message)
                            .negativeText("취소")
                            .positiveText("무료충전소가기")
                            .icon(getResources().getDrawable(R.drawable.ic_drawer))
                            .autoDismiss(false)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                // Offer-wall path, as in the other shortage dialogs.
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                    // 에드팝콘 실행
                                    IgawAdpopcornExtension.getClientPendingRewardItems(getActivity());

                                    // Setting UserId according to your policy
                                    IgawCommon.setUserId(MainApplication.mediaId);

                                    IgawAdpopcorn.openOfferWall(getActivity());

                                    // Raises offerViewCnt and saves without waiting for the
                                    // result.
                                    ParseUser currentPush = ParseUser.getCurrentUser();
                                    currentPush.increment("offerViewCnt");
                                    currentPush.saveInBackground();

                                    // Event logged through adManager.
                                    adManager.logEvent("애드팝콘 실행");

                                    dialog.dismiss();
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                    // 취소 closes the dialog.
                                    dialog.dismiss();

                                    //아니오
                                }
                            })
                            .build()
                            .show();

                }

            }
        });

        // The root view is returned with all six listeners already attached, so every purchase
        // path is live as soon as the view is shown.
        return rootView;
    }

}
