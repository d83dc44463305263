/*
 * Runs the same download-and-install flow as the plain share popup, with three differences in how
 * it gets its data and what it does afterwards. The "apkUrl" extra is used as the complete
 * download URL, and the thumbnail URL swaps ".apk" for "0.png". After a successful download
 * onDownloadComplete also increments the current Parse user's "referal" counter and saves it in
 * the background before starting the installer. As before, onCreate must set the URL, file name
 * and downloadDir before startDownload runs, and DownloadThread reports 0 or 1 to downloadHandler
 * on the main thread.
 */
package com.media.net.ktheme.park;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.media.net.ktheme.MainActivity;
import com.media.net.ktheme.MainApplication;
import com.media.net.ktheme.R;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PopupDownloadShareThemePark extends AppCompatActivity {
    private static final String tag = MainActivity.class.getSimpleName();

    ImageView thumbnail;
    String thumbnailUrl;
    String downloadUrl;
    String downloadDir;
    ProgressDialog progressDialog = null;
    boolean downloading = false;
    DownloadThread downloadThread;

    String downloadSubdir = "/Download";
    String fileName = "확장자를 포함한 파일명";
    String fileExtension = "apk";
    String serverPathLabel = "웹서버 쪽 파일이 있는 경로";
    /**
     * Read from the JVM system property ktheme.shareParkBaseUrl when the activity object is
     * constructed, falling back to the default shown.
     */
    String baseUrl=System.getProperty("ktheme.shareParkBaseUrl", "https://downloads.example/themepark/");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("선물받은 카카오톡테마 다운로드");
        setContentView(R.layout.activity_share_download);

        Intent intent = getIntent();
        downloadUrl=intent.getExtras().getString("apkUrl");
        thumbnailUrl=downloadUrl.replaceAll(".apk", "0.png");

        // 파일명을 MD5 해쉬값로 지정.
        fileName = md5(downloadUrl)+".apk";

        thumbnail=(ImageView)findViewById(R.id.thumbnail);

        Button downloadButton=(Button)findViewById(R.id.downloadButton);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload();
            }
        });

        // 다른 앱이 설치 전에 바꿔치기할 수 없도록 앱 전용 저장소에 받는다.
        downloadDir= getFilesDir().getAbsolutePath()+downloadSubdir;
    }


    /**
     * Appends each digest byte as unsigned hex without leading zeros, so a byte 0x05 adds just "5"
     * and the name can be shorter than 32 characters; the empty returnVal is returned only when
     * MD5 is unavailable.
     */
    public String md5(String s){
        String returnVal="";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return returnVal;
    }

    public void startDownload(){
        // Indeterminate dialog, kept in progressDialog so downloadHandler can dismiss it when the
        // thread finishes.
        progressDialog = ProgressDialog.show(PopupDownloadShareThemePark.this, "",
                "테마 파일을 다운로드중입니다. 잠시만 기다려 주세요.", true);

        File destinationFile = new File(downloadDir);
        // Creates only the final Download level under getFilesDir(), which already exists.
        if(!destinationFile.exists()) {
            destinationFile.mkdir();
        }
        // 파일이 있는지 확인해서 있으면 이전에 다운받은 APK를 삭제하는 루틴파일
        File downloadFile = new File(downloadDir+"/"+fileName);
        // A copy left by an earlier download is deleted before the new thread writes the file
        // again.
        if(downloadFile.exists()) {
            downloadFile.delete();
            downloadThread=new DownloadThread(downloadUrl, downloadDir + "/" + fileName);
            downloadThread.start();
        } else{
            downloadThread=new DownloadThread(downloadUrl, downloadDir + "/" + fileName);
            downloadThread.start();
        }
    }

    private void onDownloadComplete(){
        // REFERAL TRACING LOGIC
        ParseUser.getCurrentUser().increment("referal", 1);
        // getCurrentUser() must return a logged-in user, or this throws NullPointerException on
        // the main thread before the installer starts. increment changes the local value,
        // saveInBackground sends it asynchronously, and the empty callback means a failed save is
        // neither retried nor reported.
        ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {

            }
        });

        // The handler already set progressDialog to null, so this check skips the dismiss.
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
        File destinationFile = new File(downloadDir+"/"+fileName);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        installApk(destinationFile);

    }

    public void installApk(File fileLocation){

        if(Build.VERSION.SDK_INT>=24) { // 누가(API 24) 이상은 FileProvider Uri 사용
            Uri apkUri = FileProvider.getUriForFile(getApplicationContext(), "com.media.net.ktheme.provider", fileLocation);
            if (apkUri == null) {
                // should never happen
                return;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, 17);
        } else{

            // Below API 24 the raw file Uri is used; an exception while starting the installer is
            // swallowed.
            Uri dataLoc = Uri.fromFile(fileLocation);
            try{
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(dataLoc, "application/vnd.android.package-archive");
                startActivity(install);

            } catch (Exception e){
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests the thumbnail again each time the activity comes to the foreground, after
        // onCreate has set thumbnailUrl.
        loadThumbnail();
    }

    public void loadThumbnail(){
        Picasso.with(getApplicationContext())
                .load(thumbnailUrl)
                .placeholder(R.drawable.spinner)
                .error(R.drawable.error_bomb)
                .into(thumbnail);
    }

    class DownloadThread extends Thread{
        String url;
        String localPath;

        DownloadThread(String url, String localPath){
            this.url=url;
            this.localPath=localPath;
        }

        public void run(){
            HttpURLConnection connection=null;
            InputStream input = null;
            FileOutputStream fos = null;
            // Stays 1 (failure) unless the copy finishes and the file closes without an exception.
            int result = 1;
            try {
                URL fileUrl=new URL(url);
                connection=(HttpURLConnection)fileUrl.openConnection();
                // Identity encoding keeps the server from compressing the body, so the saved bytes
                // are the APK itself.
                connection.setRequestProperty("Accept-Encoding", "identity");

                byte[] buffer = new byte[8192];
                input = connection.getInputStream();
                File newfile = new File(localPath);
                fos = new FileOutputStream(newfile);

                int bytesRead = 0;
                // read returns -1 at end of stream, ending the loop.
                while ((bytesRead = input.read(buffer)) > 0) {
                    fos.write(buffer, 0, bytesRead);
                }
                fos.close();
                result = 0;
            } catch (MalformedURLException e){
                Log.e("ERROR1", e.getMessage());
            } catch (IOException e){
                Log.e("ERROR2", e.getMessage());
                e.printStackTrace();

            } finally {
                try {
                    if (input != null) input.close();
                    if (fos != null) fos.close();
                } catch (IOException e){
                }
                // After cleanup the result code is posted to downloadHandler on both paths.
                if (connection != null) connection.disconnect();
            }
            // 0: 다운로드 완료, 1: 실패
            downloadHandler.sendEmptyMessage(result);
        }
    }

    /**
     * Bound to the looper of the constructing thread, the main thread, so handleMessage may touch
     * the dialog and show toasts.
     */
    Handler downloadHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try{
                // Exceptions are swallowed so a missing window or null dialog cannot stop the
                // handler; the field is cleared either way.
                progressDialog.dismiss();
            } catch (IllegalArgumentException e1) {
            } catch (Exception e2) {
            } finally{
                progressDialog = null;
            }
            // Any code other than 0 shows the failure toast and skips the referral update and
            // installation.
            if (msg.what != 0) {
                MainApplication.showToast("테마 파일 다운로드 실패");
                return;
            }
            onDownloadComplete();
        }
    };

    /**
     * Back finishes the activity and consumes the event; other keys get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue = false;
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                finish();
                returnValue = true;
                break;
            }
            default: {
                returnValue = super.onKeyDown(keyCode, event);
                break;
            }
        }
        return(returnValue);
    }
}
