/*
 * Lets the user publish the theme they built to a shared online gallery (the theme park), as a
 * dimmed popup window. onCreate wires the views, the analytics tracker and the Cognito credentials
 * provider, and prefills the author field from the current Parse user. The share button calls
 * uploadTheme, which pushes the built APK, a thumbnail and seven capture PNGs to S3 through
 * TransferUtility. Once the APK upload completes, it looks up an existing ThemePark row for this
 * mediaId and theme folder. It then either updates that row or calls saveThemeRecord to create
 * one, and finally opens ParkActivity and closes the popup.
 */
package com.media.net.ktheme;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.media.net.ktheme.park.ParkActivity;
import com.parse.FindCallback;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.File;
import java.util.List;

import unnamed.AnalyticsTracker;

/**
 * The views, credentials provider and tracker are assigned in onCreate, so uploadTheme and
 * refreshCaptureImages rely on onCreate having run first.
 */
public class PopupShareThemePark extends Activity {
    private static final String logTag = MainActivity.class.getSimpleName();
    EditText descriptionEdit;
    EditText authorEdit;
    /**
     * Shown by uploadTheme and dismissed by the transfer error callback or the Parse find
     * callback, so it stays on screen from the start of the upload until the registration query
     * returns.
     */
    ProgressDialog progressDialog = null;
    ImageView captureImage0;
    ImageView captureImage1;
    ImageView captureImage2;
    ImageView captureImage3;
    ImageView captureImage4;
    ImageView captureImage5;
    ImageView captureImage6;
    TextView themeNameText;
    /**
     * Built once in onCreate and shared by every S3 client that uploadTheme creates, so cached
     * Cognito credentials are reused across share taps.
     */
    CognitoCachingCredentialsProvider credentialsProvider;
    TextView infoText;
    Button infoButton;
    /**
     * Static and recreated on each onCreate, so the latest popup instance owns it; sessions start
     * in onCreate and onResume and end in onPause.
     */
    public static AnalyticsTracker tracker;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A fresh LayoutParams replaces the window's attributes: FLAG_NOT_TOUCH_MODAL lets touches
        // outside the popup reach the windows behind it, and FLAG_DIM_BEHIND with dimAmount 0.3
        // darkens them by 30 percent.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.3f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.layout_share_themepark_popup);

        Button iBackBtn = (Button) findViewById(R.id.iv_back);
        iBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tracker = new AnalyticsTracker(getApplicationContext());
        tracker.startSession();

        ClientConfiguration awsConfiguration = new ClientConfiguration();
        // The property value must match a Protocol constant name exactly, such as HTTP or HTTPS,
        // because valueOf throws IllegalArgumentException on anything else and onCreate would
        // fail. When the property is unset, HTTPS is used.
        awsConfiguration.setProtocol(Protocol.valueOf(System.getProperty("ktheme.awsProtocol", "HTTPS")));
        credentialsProvider = new CognitoCachingCredentialsProvider(
                getApplicationContext(),
                "ap-northeast-1:00000000-0000-0000-0000-000000000000", // Identity Pool ID
                Regions.AP_NORTHEAST_1, // Region
                awsConfiguration
        );

        captureImage0 = (ImageView) findViewById(R.id.capture0);
        captureImage1 = (ImageView) findViewById(R.id.capture1);
        captureImage2 = (ImageView) findViewById(R.id.capture2);
        captureImage3 = (ImageView) findViewById(R.id.capture3);
        captureImage4 = (ImageView) findViewById(R.id.capture4);
        captureImage5 = (ImageView) findViewById(R.id.capture5);
        captureImage6 = (ImageView) findViewById(R.id.capture6);
        // Runs only after all seven capture views are looked up, because it dereferences each of
        // them.
        refreshCaptureImages();

        infoText = (TextView)findViewById(R.id.info);
        themeNameText = (TextView)findViewById(R.id.theme_name);

        descriptionEdit = (EditText) findViewById(R.id.description);
        authorEdit = (EditText) findViewById(R.id.author);

        // Throws a NullPointerException when there is no logged-in user or no nickName field. That
        // exception is swallowed, so the author field stays empty and the user can type a name.
        try {
            authorEdit.setText( ParseUser.getCurrentUser().get("nickName").toString() );
        } catch (Exception e) {

        }

        infoButton = (Button) findViewById(R.id.info_button);
        infoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), InfoActivity.class);
                startActivity(intent);
            }
        });

        // Reads static values from MainApplication, so they must be set before this popup opens.
        infoText.setText("My Id :" + MainApplication.mediaId + "\n이메일 :" + MainApplication.accountName);
        themeNameText.setText("테마명 :" + MainApplication.projectName);

        // Declare Button
        Button mBtnShareThemeParkPopup = (Button) findViewById(R.id.btn_share);
        mBtnShareThemeParkPopup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                uploadTheme();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads the capture images and the author nickname on every return to this screen, so
        // captures taken meanwhile appear. It also replaces any author text typed before the
        // pause.
        refreshCaptureImages();

        tracker.startSession();
        tracker.logEvent("테마파크 업로드 오픈");

    }
    /**
     * Paired with the startSession call in onResume, so each visible period is one tracker
     * session.
     */
    @Override
    public void onPause() {
        tracker.endSession();
        super.onPause();
    }

    public void refreshCaptureImages() {
        // Every slot is reset to the placeholder first, so no image from an earlier load remains
        // before the file URI is applied.
        captureImage0.setImageResource(R.drawable.no_capture);
        captureImage1.setImageResource(R.drawable.no_capture);
        captureImage2.setImageResource(R.drawable.no_capture);
        captureImage3.setImageResource(R.drawable.no_capture);
        captureImage4.setImageResource(R.drawable.no_capture);
        captureImage5.setImageResource(R.drawable.no_capture);
        captureImage6.setImageResource(R.drawable.no_capture);

        // Paths are base path + folder + /captureN.png; for folder abc that gives
        // <base>abc/capture0.png, and these are the same files uploadTheme sends.
        captureImage0.setImageURI(Uri.parse(MainApplication.themeBasePath + MainApplication.themeFolderName + "/capture0.png"));
        captureImage1.setImageURI(Uri.parse(MainApplication.themeBasePath + MainApplication.themeFolderName + "/capture1.png"));
        captureImage2.setImageURI(Uri.parse(MainApplication.themeBasePath + MainApplication.themeFolderName + "/capture2.png"));
        captureImage3.setImageURI(Uri.parse(MainApplication.themeBasePath + MainApplication.themeFolderName + "/capture3.png"));
        captureImage4.setImageURI(Uri.parse(MainApplication.themeBasePath + MainApplication.themeFolderName + "/capture4.png"));
        captureImage5.setImageURI(Uri.parse(MainApplication.themeBasePath + MainApplication.themeFolderName + "/capture5.png"));
        captureImage6.setImageURI(Uri.parse(MainApplication.themeBasePath + MainApplication.themeFolderName + "/capture6.png"));

        try {
            authorEdit.setText( ParseUser.getCurrentUser().get("nickName").toString() );
        } catch (Exception e) {

        }
    }

    /**
     * Back closes the popup and reports the key as handled; every other key goes to the default
     * Activity handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK :
                finish();
                handled = true;
                break;
        }
        return handled ? handled : super.onKeyDown(keyCode, event);
    }

    /**
     * Only the APK must exist. The thumbnail and capture files are queued without existence
     * checks, and their transfers are not observed here.
     */
    public void uploadTheme() {
        AmazonS3Client s3Client = new AmazonS3Client(credentialsProvider);
        // The endpoint can be overridden through a system property; without one, the default S3
        // endpoint is used.
        s3Client.setEndpoint(System.getProperty("ktheme.s3Endpoint", "s3.amazonaws.com"));
        TransferUtility transferUtility = new TransferUtility(s3Client, getApplicationContext());

        // 업로드

        String themeApkPath = MainApplication.themeBasePath + MainApplication.themeFolderName + "/out/" + MainApplication.themeFolderName + ".apk";
        File outputFile = new File(themeApkPath);
        // For folder abc, the expected file is <base>abc/out/abc.apk. If it is missing, the user
        // is told to build the theme first and nothing is uploaded or registered.
        if(!outputFile.exists()) {
            MainApplication.showToast("생성된 테마 파일이 없습니다. 테마를 먼저 생성하세요.");
            return;
        }

        // Indeterminate and shown before any transfer starts, so a failure before the listener is
        // attached would leave it on screen.
        progressDialog = ProgressDialog.show(PopupShareThemePark.this, "", "테마 파일을 업로드중입니다. 잠시만 기다려 주세요.", true);

        // Keys follow themepark/<date string>/<folder> plus a suffix. For folder abc this gives
        // abc.apk, abc.png for the thumbnail and abc0.png through abc6.png for the captures, and
        // saveThemeRecord rebuilds the same .apk and .png keys into URLs.
        TransferObserver observer = transferUtility.upload(
                "your-s3-bucket-name",      /* The bucket to upload to */
                "themepark/" + MainApplication.getCurrentDateString() + "/" + MainApplication.themeFolderName + ".apk",     /* The key for the uploaded object */
                outputFile        /* The file where the data to upload exists */
        );

        // The splash thumbnail is taken from the theme's drawable-hdpi resources and becomes the
        // .png whose URL is stored as thumbNailUrl.
        String thumbnailPath = MainApplication.themeBasePath + MainApplication.themeFolderName + "/res/drawable-hdpi/thm_general_splash_thumbnail_image.png";
        File thumbnailFile = new File(thumbnailPath);
        transferUtility.upload(
                "your-s3-bucket-name",      /* The bucket to upload to */
                "themepark/" + MainApplication.getCurrentDateString() + "/" + MainApplication.themeFolderName + ".png",     /* The key for the uploaded object */
                thumbnailFile        /* The file where the data to upload exists */
        );

        // Each capture N is stored under the folder name with N appended, without the word
        // capture. The seven blocks differ only in that index.
        String capture0Path = MainApplication.themeBasePath + MainApplication.themeFolderName + "/capture0.png";
        File captureFile0 = new File(capture0Path);
        transferUtility.upload(
                "your-s3-bucket-name",      /* The bucket to upload to */
                "themepark/" + MainApplication.getCurrentDateString() + "/" + MainApplication.themeFolderName + "0.png",     /* The key for the uploaded object */
                captureFile0        /* The file where the data to upload exists */
        );

        String capture1Path = MainApplication.themeBasePath + MainApplication.themeFolderName + "/capture1.png";
        File captureFile1 = new File(capture1Path);
        transferUtility.upload(
                "your-s3-bucket-name",      /* The bucket to upload to */
                "themepark/" + MainApplication.getCurrentDateString() + "/" + MainApplication.themeFolderName + "1.png",     /* The key for the uploaded object */
                captureFile1        /* The file where the data to upload exists */
        );

        String capture2Path = MainApplication.themeBasePath + MainApplication.themeFolderName + "/capture2.png";
        File captureFile2 = new File(capture2Path);
        transferUtility.upload(
                "your-s3-bucket-name",      /* The bucket to upload to */
                "themepark/" + MainApplication.getCurrentDateString() + "/" + MainApplication.themeFolderName + "2.png",     /* The key for the uploaded object */
                captureFile2        /* The file where the data to upload exists */
        );

        String capture3Path = MainApplication.themeBasePath + MainApplication.themeFolderName + "/capture3.png";
        File captureFile3 = new File(capture3Path);
        transferUtility.upload(
                "your-s3-bucket-name",      /* The bucket to upload to */
                "themepark/" + MainApplication.getCurrentDateString() + "/" + MainApplication.themeFolderName + "3.png",     /* The key for the uploaded object */
                captureFile3        /* The file where the data to upload exists */
        );

        String capture4Path = MainApplication.themeBasePath + MainApplication.themeFolderName + "/capture4.png";
        File captureFile4 = new File(capture4Path);
        transferUtility.upload(
                "your-s3-bucket-name",      /* The bucket to upload to */
                "themepark/" + MainApplication.getCurrentDateString() + "/" + MainApplication.themeFolderName + "4.png",     /* The key for the uploaded object */
                captureFile4       /* The file where the data to upload exists */
        );

        String capture5Path = MainApplication.themeBasePath + MainApplication.themeFolderName + "/capture5.png";
        File captureFile5 = new File(capture5Path);
        transferUtility.upload(
                "your-s3-bucket-name",      /* The bucket to upload to */
                "themepark/" + MainApplication.getCurrentDateString() + "/" + MainApplication.themeFolderName + "5.png",     /* The key for the uploaded object */
                captureFile5        /* The file where the data to upload exists */
        );

        String capture6Path = MainApplication.themeBasePath + MainApplication.themeFolderName + "/capture6.png";
        File captureFile6 = new File(capture6Path);
        transferUtility.upload(
                "your-s3-bucket-name",      /* The bucket to upload to */
                "themepark/" + MainApplication.getCurrentDateString() + "/" + MainApplication.themeFolderName + "6.png",     /* The key for the uploaded object */
                captureFile6        /* The file where the data to upload exists */
        );


        // Only the APK transfer gets a listener, so registration waits for the APK alone. The
        // listener is attached after upload has begun, which the transfer utility allows through
        // its observer.
        observer.setTransferListener(new TransferListener(){
            @Override
            public void onStateChanged(int id, TransferState state) {
                // Acts only on the state whose string form is COMPLETED. Other states, such as
                // in-progress or paused, are ignored here.
                if(state.toString().equals("COMPLETED")) {
                    // 같은 mediaId 와 directoryUUID 로 이미 등록된 항목이 있으면 그것을 덮어 씌움 (다시 테마파크에 등록하는 경우)
                    ParseQuery<ParseObject> query = ParseQuery.getQuery("ThemePark");
                    query.whereEqualTo("mediaId", MainApplication.mediaId);
                    query.whereEqualTo("directoryUUID", MainApplication.themeFolderName);
                    // The query runs asynchronously, so the analytics event below is logged as
                    // soon as the query starts, not after registration succeeds.
                    query.findInBackground(new FindCallback<ParseObject>() {
                        public void done(List<ParseObject> themeParkList, ParseException e) {
                            // The dialog closes before any save runs, so the following Parse saves
                            // happen without a progress indicator.
                            progressDialog.dismiss();
                            if (e != null) {
                                MainApplication.showColoredToast("테마파크 등록 실패", Color.RED, Color.WHITE);
                                return;
                            }

                            // No matching row means a first-time share, so a full new record is
                            // created; otherwise the matching rows are updated in place.
                            if (themeParkList.size() == 0) {
                                saveThemeRecord();
                            } else {
                                // Only the editable fields and the two URLs are rewritten.
                                // createDate, user, device fields, ACL and the user's
                                // SharingThemeParkCount keep their earlier values.
                                for (ParseObject themeEntity : themeParkList) {
                                    themeEntity.put("projectName", MainApplication.projectName);
                                    themeEntity.put("projectDesc", descriptionEdit.getText().toString());
                                    themeEntity.put("author", authorEdit.getText().toString());
                                    themeEntity.put("open", MainApplication.isProjectOpen);
                                    themeEntity.put("thumbNailUrl", MainApplication.storageBaseUrl + "themepark/" + MainApplication.getCurrentDateString() + "/" + MainApplication.themeFolderName + ".png");
                                    themeEntity.put("uploadUrl", MainApplication.storageBaseUrl + "themepark/" + MainApplication.getCurrentDateString() + "/" + MainApplication.themeFolderName + ".apk");
                                    // Each row's save has its own callback. With several matching
                                    // rows, each successful save shows the toast, opens
                                    // ParkActivity and finishes this popup.
                                    themeEntity.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            if (e != null) {
                                                MainApplication.showColoredToast("테마파크 등록 실패", Color.RED, Color.WHITE);
                                                return;
                                            }
                                            MainApplication.showToast("테마파크에 등록이 되었습니다.");

                                            Intent intent = new Intent(getApplicationContext(), ParkActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                                }
                            }
                        }
                    });

                    tracker.logEvent("테마파크로 테마 공유");
                }
            }
            @Override
            public void onProgressChanged(int id, long current, long total) {
                int done = (int) (current / total * 100L);
            }

            // Reached only for the APK transfer. It closes the progress dialog and reports the
            // failed file transfer; no Parse row is touched.
            @Override
            public void onError(int id, Exception ex) {
                progressDialog.dismiss();
                MainApplication.showColoredToast("테마 파일 전송 실패", Color.RED, Color.WHITE);
            }
        });
    }

    /**
     * Creates the ThemePark row for a first share. It copies account and theme identity from
     * MainApplication, the editable text from the two fields, and device details from
     * android.os.Build.
     */
    public void saveThemeRecord() {
        ParseObject themeParkRow = new ParseObject("ThemePark");

        themeParkRow.put("user_email", MainApplication.accountName);
        themeParkRow.put("mediaId", MainApplication.mediaId);
        themeParkRow.put("username", MainApplication.userEmail);
        themeParkRow.put("directoryUUID", MainApplication.themeFolderName);
        themeParkRow.put("projectName", MainApplication.projectName);
        themeParkRow.put("projectDesc", descriptionEdit.getText().toString());
        themeParkRow.put("author", authorEdit.getText().toString());
        themeParkRow.put("open", MainApplication.isProjectOpen);
        // These URLs must match the S3 keys built in uploadTheme, with storageBaseUrl prefixed, so
        // the date string has to match the one used for the upload.
        themeParkRow.put("thumbNailUrl", MainApplication.storageBaseUrl + "themepark/" + MainApplication.getCurrentDateString() + "/" + MainApplication.themeFolderName + ".png");
        themeParkRow.put("uploadUrl", MainApplication.storageBaseUrl + "themepark/" + MainApplication.getCurrentDateString() + "/" + MainApplication.themeFolderName + ".apk");
        themeParkRow.put("createDate", MainApplication.getCurrentTimestamp());
        // Stores the first seven characters of the timestamp as a month bucket. It assumes
        // getCurrentTimestamp returns at least seven characters, because substring throws
        // otherwise.
        themeParkRow.put("yyyymm", MainApplication.getCurrentTimestamp().substring(0,7));
        // Links the row to the current Parse user as a pointer, next to the plain email and
        // username copies stored above.
        themeParkRow.put("user", ParseUser.getCurrentUser());
        themeParkRow.put("brand", android.os.Build.BRAND);
        themeParkRow.put("device", android.os.Build.DEVICE);
        themeParkRow.put("display", android.os.Build.DISPLAY);
        themeParkRow.put("osid", android.os.Build.ID);
        themeParkRow.put("version", android.os.Build.VERSION.RELEASE);
        themeParkRow.put("model", android.os.Build.MODEL);
        themeParkRow.put("board", android.os.Build.BOARD);

        themeParkRow.put("signupDate", MainApplication.signupDate);
        // every user's download counts on this row (PopupDownloadSharingTheme.recordDownload)
        ParseACL acl = new ParseACL();
        acl.setPublicReadAccess(true);
        acl.setPublicWriteAccess(true);
        themeParkRow.setACL(acl);

        // On success, the user's share counter is incremented and saved before navigating. On
        // failure, only a failure toast is shown and the popup stays open.
        themeParkRow.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if(e == null) {
                    // Success

                    ParseUser.getCurrentUser().increment("SharingThemeParkCount", 1);
                    // The nested callback ignores its exception, so the success toast and the move
                    // to ParkActivity happen even if the counter update fails.
                    ParseUser.getCurrentUser().saveInBackground( new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            MainApplication.showToast("테마 파크에 등록이 되었습니다.");

                            Intent intent = new Intent(getApplicationContext(), ParkActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });

                } else {
                    // The progress dialog was already dismissed in the find callback, so this
                    // toast is the only feedback for a failed save.
                    MainApplication.showToast("서버 업로드 실패");
                }
            }
        });
    }
}
