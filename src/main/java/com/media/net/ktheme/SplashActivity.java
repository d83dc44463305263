/*
 * Shows a splash screen with the app's version code and name, asks the launcher to add a
 * home-screen shortcut on first run, and then sends the user either straight to MainActivity or
 * through a sign-in flow. On API 23 and up, the login check runs only after a runtime permission
 * request is granted; below that it runs at once. When FirebaseAuth already has a current user,
 * that user's email is copied into MainApplication's static fields, saved through PreferenceHelper
 * and sent as OneSignal tags, and goToMainDelayed then opens the main screen. Otherwise the
 * sign-in intent starts with request code 123, and onActivityResult either does the same
 * bookkeeping and calls goToMainQuick, or shows a toast and opens sign-in again.
 */
package com.media.net.ktheme;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AuthClient;
import unnamed.PermissionListener;
import unnamed.PermissionRequest;
import unnamed.PreferenceHelper;
import unnamed.SignInResponse;

public class SplashActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds before goToMainDelayed opens MainActivity, so 1000 gives one second of
     * splash.
     */
    int splashDelay = 1000;

    Context context;
    FirebaseAuth auth;
    /**
     * Provider list built once in onCreate and reused every time the sign-in intent is rebuilt,
     * including the retries in onActivityResult.
     */
    List<AuthClient.AuthClientConfig> providers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spalsh);

        context = this;

        // 첫 실행일 경우 바로가기 생성
        SharedPreferences pref = getSharedPreferences("pref", Context.MODE_PRIVATE);

        // The "check" key stays empty until the write below stores "exist", so the shortcut
        // broadcast only happens when the key is missing or empty.
        String check = pref.getString("check", "");
        if(check.isEmpty()){
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // The shortcut targets this activity by its class name.
            intent.setClassName(this, getClass().getName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            Intent shortcutIntent = new Intent();
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.mipmap.ic_launcher));
            // Setting "duplicate" to false asks the launcher not to add a second shortcut with the
            // same name.
            shortcutIntent.putExtra("duplicate", false);
            shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            sendBroadcast(shortcutIntent);

        }
        //로그인용 프로바이더 설정
        providers = Arrays.asList(
                        new AuthClient.AuthClientConfig.AuthClientConfigBuilder("google.com").build());

        //shared preference에 넣기
        SharedPreferences.Editor editor = pref.edit();
        // Written on every launch, after the check above, so every later launch skips the shortcut
        // broadcast; commit writes synchronously before onCreate goes on.
        editor.putString("check", "exist");
        editor.commit();

        // setStatusBarColor only exists from API 21, so older devices keep the default status bar.
        if(Build.VERSION.SDK_INT >= 21){
            getWindow().setStatusBarColor(Color.parseColor("#121212"));
        }

        TextView versionCodeText = (TextView)findViewById(R.id.versionNumber);
        TextView versionNameText = (TextView)findViewById(R.id.versionTitle);

        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Both values come from this app's own package entry, looked up by getPackageName.
        int versioncode = packageInfo.versionCode;
        String version = packageInfo.versionName;

        versionCodeText.setText("버젼코드"+Integer.toString(versioncode));
        versionNameText.setText("버젼네임"+version);

        ///////////////////////////////////////////////////////백엔드
        auth = FirebaseAuth.getInstance();
        // From API 23 the login check runs only inside onPermissionGranted; if any permission is
        // denied, only a toast is shown and the activity stays on the splash screen.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            PermissionListener permissionlistener = new PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    if ( auth.getCurrentUser() != null) {
                        // The same email fills all three static fields and, below, all three
                        // preference keys, including LOGIN_NAME.
                        MainApplication.userEmail = auth.getCurrentUser().getEmail();
                        MainApplication.accountName = auth.getCurrentUser().getEmail();
                        MainApplication.pendingMessage = auth.getCurrentUser().getEmail();

                        Log.d("로그인","ㅇㅋ");

                        PreferenceHelper.putString(context, "LOGIN_ID", MainApplication.accountName);
                        PreferenceHelper.putString(context, "LOGIN_EMAIL", MainApplication.accountName);
                        PreferenceHelper.putString(context, "LOGIN_NAME", MainApplication.accountName);
                        // OneSgnal
                        OneSignal.sendTag("Email", MainApplication.accountName);
                        // Unlike LOGIN_NAME, the Name tag takes the account's display name rather
                        // than its email.
                        OneSignal.sendTag("Name", auth.getCurrentUser().getDisplayName());
                        goToMainDelayed();
                    } else {
                        // Request code 123 is the value onActivityResult matches to handle the
                        // sign-in result.
                        startActivityForResult(AuthClient.getInstance().createSignInIntentBuilder().setAvailableProviders(providers).build(), 123);
                    }

                }
                @Override
                public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                    Toast.makeText(SplashActivity.this,"권한 설정이 필요합니다.\n"+deniedPermissions.toString(), Toast.LENGTH_SHORT).show();
                }
            };
            // check() starts the request; the outcome arrives later through the listener above,
            // not as a return value.
            new PermissionRequest(this).setPermissionListener(permissionlistener)
                    .setDeniedMessage("권한 설정을 허용하여야 케이테마를 이용하실수 있습니다.\n권한 설정후 재실행해 주세요.\n\n설정 방법 [세팅] > [권한]")
                    .setPermissions(
                            android.Manifest.permission.READ_EXTERNAL_STORAGE,
                            android.Manifest.permission.READ_CONTACTS,
                            android.Manifest.permission.READ_PHONE_STATE,
                            android.Manifest.permission.GET_ACCOUNTS,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    .check();
        } else {
            // Below API 23 the same login logic runs immediately, with no runtime permission step.
            if ( auth.getCurrentUser() != null) {
                MainApplication.userEmail = auth.getCurrentUser().getEmail();
                MainApplication.accountName = auth.getCurrentUser().getEmail();
                MainApplication.pendingMessage = auth.getCurrentUser().getEmail();

                Log.d("로그인","ㅇㅋ");

                PreferenceHelper.putString(context, "LOGIN_ID", MainApplication.accountName);
                PreferenceHelper.putString(context, "LOGIN_EMAIL", MainApplication.accountName);
                PreferenceHelper.putString(context, "LOGIN_NAME", MainApplication.accountName);
                // OneSgnal
                OneSignal.sendTag("Email", MainApplication.accountName);
                OneSignal.sendTag("Name", auth.getCurrentUser().getDisplayName());
                goToMainDelayed();
            } else {
                startActivityForResult(AuthClient.getInstance().createSignInIntentBuilder().setAvailableProviders(providers).build(), 123);
            }
        }


        ////////////////////////////////////////////백엔드
    }

    /**
     * Posts a one-shot Runnable to a Handler on the calling thread; after splashDelay it starts
     * MainActivity and finishes this activity, so Back from the main screen does not return to the
     * splash.
     */
    public void goToMainDelayed()
    {
        final Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                // go to main activity

                startActivity(intent);
                // fade_in animates the incoming screen, and 0 gives the outgoing splash no exit
                // animation.
                overridePendingTransition(android.R.anim.fade_in, 0);
                // close splash activity
                finish();
            }
        }, splashDelay);
    }

    /**
     * Same steps as goToMainDelayed but with a fixed 10 ms delay; it is used right after a fresh
     * sign-in.
     */
    public void goToMainQuick()
    {
        final Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                // go to main activity

                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, 0);
                // close splash activity
                finish();
            }
        }, 10);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean bCat = true;

        // Back is consumed by returning true without calling super, so it cannot close the splash
        // screen; every other key gets the default handling.
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                break;
            default:
                bCat = super.onKeyDown(keyCode, event);
                break;
        }

        return( bCat );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 123) {
            // The returned response is discarded; the outcome is read from resultCode and
            // FirebaseAuth instead.
            SignInResponse.fromResultIntent(data);

            switch (resultCode) {
                // -1 is the value of Activity.RESULT_OK.
                case -1:
                    // Successfully signed in
                    FirebaseAuth auth = FirebaseAuth.getInstance();
                    // If the result is OK but no current user is present, nothing happens and the
                    // activity stays on the splash screen.
                    if (auth.getCurrentUser() != null) {
                        MainApplication.userEmail = auth.getCurrentUser().getEmail();
                        MainApplication.accountName = auth.getCurrentUser().getEmail();
                        MainApplication.pendingMessage = auth.getCurrentUser().getEmail();

                        PreferenceHelper.putString(this, "LOGIN_ID", MainApplication.accountName);
                        PreferenceHelper.putString(this, "LOGIN_EMAIL", MainApplication.accountName);
                        PreferenceHelper.putString(this, "LOGIN_NAME", MainApplication.accountName);
                        // OneSgnal
                        OneSignal.sendTag("Email", MainApplication.accountName);
                        OneSignal.sendTag("Name", auth.getCurrentUser().getDisplayName());

                        goToMainQuick();
                    }

                    break;



                default:
                    // Sign in failed or canceled
                    Toast.makeText(this,"구글 계정 로그인이 실패하였습니다.\n다시 시도해 주세요.",Toast.LENGTH_SHORT).show();
                    // Any result other than -1, including a cancel (0), reopens sign-in with the
                    // same request code, so the user comes back here until sign-in succeeds.
                    startActivityForResult(AuthClient.getInstance().createSignInIntentBuilder().setAvailableProviders(providers).build(), 123);
                    break;
            }
        }

    }

}
