/*
 * Shows the signed-in account: id, points, email, app version name and build code, plus editable
 * nickname and phone fields. Each save button puts the typed text on the current ParseUser and
 * saves it in the background, with a toast reporting success or failure. An analytics tracker is
 * created in onCreate. onResume opens it and tags the screen, and onPause closes it, so onCreate
 * has to run before the first onResume for the tracker to exist.
 */
package com.media.net.ktheme;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import unnamed.AnalyticsTracker;

public class InfoActivity extends AppCompatActivity {

    /**
     * Because this is static, each onCreate replaces the instance that the onResume and onPause of
     * every InfoActivity then use.
     */
    public static AnalyticsTracker tracker;

    EditText nicknameField,phoneField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        setTitle("정보");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor("#121212"));
        }

        //Holds the version name and code.
        PackageInfo pInfo = null;

        try {
            //Get the package info
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        int  versioncode = pInfo.versionCode;
        String versionname = pInfo.versionName;


        TextView idText = (TextView)findViewById(R.id.textView_id);
        idText.setText(" 아이디 : "+MainApplication.mediaId);


        TextView pointText = (TextView)findViewById(R.id.textView_point);
        // String concatenation prints "null" when the user has no "point" value.
        pointText.setText(" 보유하트 : "+ParseUser.getCurrentUser().get("point"));


        TextView emailText = (TextView)findViewById(R.id.textView_email);
        emailText.setText(" 이메일 : "+MainApplication.accountName);


        TextView versionNameText = (TextView)findViewById(R.id.textView_app_name);
        versionNameText.setText(" 앱버젼 : "+versionname);

        TextView versionCodeText = (TextView)findViewById(R.id.textView_app_code);
        versionCodeText.setText(" 앱빌드번호 : "+versioncode);

        nicknameField = (EditText)findViewById(R.id.nicknameField);
        try {
            // A missing "nickName" makes get return null and toString throw, which the catch turns
            // into an empty field.
            nicknameField.setText(ParseUser.getCurrentUser().get("nickName").toString());
        }catch (Exception e){
            nicknameField.setText("");
        }

        Button nicknameButton = (Button)findViewById(R.id.button3);
        nicknameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The value is put locally first; the toast in done tells whether the save worked.
                ParseUser.getCurrentUser().put("nickName", nicknameField.getText().toString());
                // saveInBackground returns at once; done runs later, with e null on success.
                ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        MainApplication.showToast(e == null ? "닉네임이 등록 되었습니다." : "닉네임 등록 실패");
                    }
                });
            }
        });


        phoneField = (EditText)findViewById(R.id.phoneField);
        try {
            phoneField.setText(ParseUser.getCurrentUser().get("tel").toString());
        }catch (Exception e){
            phoneField.setText("");
        }

        Button phoneButton = (Button)findViewById(R.id.button2);
        phoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is stored as typed, with no format check; an empty field saves "".
                ParseUser.getCurrentUser().put("tel", phoneField.getText().toString());
                ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        MainApplication.showToast(e == null ? "전화번호가 등록 되었습니다." : "전화번호 등록 실패");
                    }
                });
            }
        });

        tracker = new AnalyticsTracker(getApplicationContext());
        // The tracker is opened and tagged once here, and onResume, which follows onCreate, opens
        // it again before tagging the screen.
        tracker.open();
        tracker.tagEvent("정보화면 오픈");
    } // end onCreate


    @Override
    public void onResume() {
        super.onResume();
        tracker.open();
        tracker.tagScreen("정보 화면");
    }

    @Override
    public void onPause() {
        // Closed before super.onPause, balancing the open in onResume.
        tracker.close();
        super.onPause();
    }
}// end class
