/*
 * Shows a shared theme in a dimmed popup, with its name, description and author taken from Intent
 * extras. On request it downloads the theme's APK into app-private storage and opens the package
 * installer. The Download button goes straight to startDownload when the "bMy" extra is true.
 * Otherwise it goes through showDownloadDialog, which compares the current user's "point" with
 * MainApplication.buildCost before starting the same download. DownloadThread copies the file off
 * the main thread and posts 0 or 1 to downloadHandler. On success, downloadHandler installs the
 * file and records the download on the user and on the ThemePark object, so progressDialog,
 * saveDirectory and fileName are state shared across all these steps.
 */
package com.media.net.ktheme.park;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.igaworks.IgawCommon;
import com.igaworks.adpopcorn.IgawAdpopcorn;
import com.igaworks.adpopcorn.IgawAdpopcornExtension;
import com.media.net.ktheme.MainApplication;
import com.media.net.ktheme.R;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import unnamed.AnalyticsTracker;

public class PopupDownloadSharingTheme extends Activity {

	String projectId;
	String projectName;
	String projectDesc;
	String downloadCount;
	/**
	 * Filled from the "bMy" extra; when true the download skips the point check and the
	 * confirmation dialog.
	 */
	boolean isMine = false;

	/**
	 * Set when a download starts and cleared by downloadHandler once the thread reports back.
	 */
	ProgressDialog progressDialog = null;

	// 다운로드를 위한 정보들
	String downloadSubdir = "/Download"; // 다운로드 디렉토리
	/**
	 * Replaced in onCreate with projectId + ".apk", so every download of the same project goes to
	 * the same path.
	 */
	String fileName = "확장자를 포함한 파일명"; // 저장할 파일명
	String fileExtension = "apk"; // 확장자
	String serverPathLabel = "웹서버 쪽 파일이 있는 경로";
	/**
	 * Identifies the ThemePark object whose downloadCount is incremented after a successful
	 * download.
	 */
	String objectId;
	String author;
	String thumbUrl;
	String apkUrl;
	DownloadThread downloadThread;
	/**
	 * Assigned at the end of onCreate as the app files directory plus downloadSubdir, e.g.
	 * ".../files/Download".
	 */
	String saveDirectory;

	/**
	 * Static, so each new instance of this activity replaces the tracker created by the previous
	 * one.
	 */
	public static AnalyticsTracker eventLogger;

	ImageView iconView1;
	ImageView iconView2;
	ImageView iconView3;
	ImageView iconView4;
	ImageView iconView5;
	ImageView iconView6;
	ImageView iconView7;
	TextView statusText;
	TextView themeNameView; // 테마이름
	TextView descriptionView; // 테마설명
	TextView authorView; // 테마제작자


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.3f;
		getWindow().setAttributes(lpWindow);

		Intent intent = this.getIntent();

		// getExtras() returns null when the Intent carries no extras, so the caller must always
		// pass a bundle; a missing int key yields 0, making downloadCount "0".
		projectId = intent.getExtras().getString("projectId");
		projectName = intent.getExtras().getString("projectName");
		projectDesc = intent.getExtras().getString("projectDesc");
		author = intent.getExtras().getString("author");
		isMine = intent.getExtras().getBoolean("bMy");
		objectId = intent.getExtras().getString("objectId");
		downloadCount = String.valueOf(intent.getExtras().getInt("downloadCount"));
		thumbUrl = intent.getExtras().getString("thumUrl");
		apkUrl = intent.getExtras().getString("apkUrl");

		fileName = projectId + ".apk";
		eventLogger = new AnalyticsTracker(getApplicationContext());

		setContentView(R.layout.dialog_download_ad);

		Button btnClose = (Button) findViewById(R.id.btn_holly);
		btnClose.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}

		});

		iconView1 = findViewById(R.id.icon_star1);
		iconView2 = findViewById(R.id.icon_star2);
		iconView3 = findViewById(R.id.icon_star3);
		iconView4 = findViewById(R.id.icon_star4);
		iconView5 = findViewById(R.id.icon_star5);
		iconView6 = findViewById(R.id.icon_star6);
		iconView7 = findViewById(R.id.icon_star7);

		refresh();
		statusText = (TextView) findViewById(R.id.scanState2);
		statusText = (TextView) findViewById(R.id.download_info);
		themeNameView = (TextView) findViewById(R.id.themeName);
		descriptionView = (TextView) findViewById(R.id.themeApply);
		authorView = (TextView) findViewById(R.id.themeAuthor);

		// Missing values become empty strings so the labels below do not print "null" after the
		// prefix.
		if (TextUtils.isEmpty(projectDesc)) {
			projectDesc = "";
		}
		if (TextUtils.isEmpty(author)) {
			author = "";
		}

		themeNameView.setText("테마명:" + projectName);
		descriptionView.setText("테마설명:" + projectDesc);
		authorView.setText("제작자:" + author);

		Button btnDownload = (Button) findViewById(R.id.btnPost);
		btnDownload.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (isMine) {
					startDownload();
				} else {
					showDownloadDialog();
				}
			}
		});
		
		// 다른 앱이 설치 전에 바꿔치기할 수 없도록 앱 전용 저장소에 저장
		saveDirectory = getFilesDir().getAbsolutePath() + downloadSubdir;

	}

	/**
	 * The fourth argument makes the progress dialog indeterminate, since the thread reports no
	 * progress, only completion.
	 */
	public void startDownload() {
		progressDialog = ProgressDialog.show(PopupDownloadSharingTheme.this, "", "테마 파일을 다운로드중입니다. 잠시만 기다려 주세요.", true);
		
		
		// 디렉토리 생성 
		File dir = new File(saveDirectory);
		// mkdir creates a single level, which is enough because getFilesDir() returns an existing
		// directory.
		if(!dir.exists()){ // 디렉토리가 없을 경우 생성
			dir.mkdir();
		}
		
		
		// Both branches start an identical thread; the only difference is that a file left by an
		// earlier download is deleted first.
		if (!(new File(saveDirectory + "/" + fileName).exists())){
		downloadThread = new DownloadThread(apkUrl, saveDirectory + "/" + fileName);
		downloadThread.start();
		} else {
			new File(saveDirectory + "/" + fileName).delete();
			downloadThread = new DownloadThread(apkUrl, saveDirectory + "/" + fileName);
			downloadThread.start();
		}

	}

	public void showDownloadDialog() {
		// The point value is read as an object and parsed from its string form, so it must hold an
		// integer. Points are only checked here; the deduction happens in recordDownload after the
		// file has been downloaded.
		if (Integer.parseInt(ParseUser.getCurrentUser().get("point").toString()) >= MainApplication.buildCost) {
			new MaterialDialog.Builder(this).title("알림").content(
			        "\r\n카카오톡 테마를 다운로드 하시겠습니까?\n테마 다운로드하는데 하트 " + MainApplication.buildCost + "개가 소비됩니다. \n").negativeText("취소").positiveText("확인")
			        .icon(getResources().getDrawable(R.drawable.matg_black)).cancelable(false).onPositive(new MaterialDialog.SingleButtonCallback() {
				        @Override
				        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
					        dialog.dismiss();
					        // Repeats the startDownload steps once the user confirms the spend.
					        progressDialog = ProgressDialog.show(PopupDownloadSharingTheme.this, "", "테마 파일을 다운로드중입니다. 잠시만 기다려 주세요.", true);
							
							
							// 디렉토리 생성 
							File dir = new File(saveDirectory);
							if(!dir.exists()){ // 디렉토리가 없을 경우 생성
								dir.mkdir();
							}
							
							
							if (!(new File(saveDirectory + "/" + fileName).exists())){
							downloadThread = new DownloadThread(apkUrl, saveDirectory + "/" + fileName);
							downloadThread.start();
							} else {
								new File(saveDirectory + "/" + fileName).delete();
								downloadThread = new DownloadThread(apkUrl, saveDirectory + "/" + fileName);
								downloadThread.start();
							}
				        }
			        }).onNegative(new MaterialDialog.SingleButtonCallback() {
				        @Override
				        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

					        dialog.dismiss();
				        }
			        }).build().show();
		} else {
			new MaterialDialog.Builder(this).title("알림").content(
			        "\r\n하트가 부족합니다. \r\n무료충전소에서 하트를 충전하세요.\r\n").negativeText("취소").positiveText("무료충전소가기")
			        .icon(getResources().getDrawable(R.drawable.matg_black)).cancelable(false).onPositive(new MaterialDialog.SingleButtonCallback() {
				        @Override
				        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
					        // Sets the user id before opening the offer wall, then counts the
					        // visit on the user in "offerViewCnt" and logs an analytics event.
					        IgawAdpopcornExtension.getClientPendingRewardItems(PopupDownloadSharingTheme.this);
					        IgawCommon.setUserId(MainApplication.mediaId);
					        IgawAdpopcorn.openOfferWall(PopupDownloadSharingTheme.this);

					        ParseUser.getCurrentUser().increment("offerViewCnt");
					        ParseUser.getCurrentUser().saveInBackground();
					        eventLogger.logEvent("애드팝콘 실행");
					        dialog.dismiss();
				        }
			        }).onNegative(new MaterialDialog.SingleButtonCallback() {
				        @Override
				        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

					        dialog.dismiss();
				        }
			        }).build().show();
		}
	}

	/**
	 * Streams one URL to one file path on its own thread and reports the outcome to
	 * downloadHandler instead of touching views.
	 */
	class DownloadThread extends Thread {
		String url;
		String destPath;

		DownloadThread(String url, String destPath) {
			this.url = url;
			this.destPath = destPath;
		}

		@Override
		public void run() {
			URL url = null;
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			// Stays 1 (failure) unless the copy loop finishes and the stream closes without an
			// exception.
			int result = 1;
			try {
				url = new URL(this.url);
				conn = (HttpURLConnection) url.openConnection();
				// Asking for the identity encoding keeps the server from compressing the body, so
				// the bytes written are the raw APK.
				conn.setRequestProperty("Accept-Encoding", "identity");
				byte[] buffer = new byte[8192];
				is = conn.getInputStream();
				File file = new File(destPath);
				fos = new FileOutputStream(file);
				while (true) {
					int read = is.read(buffer);
					// read returns -1 at end of stream; any non-positive count ends the copy.
					if (read <= 0) {
						break;
					}
					fos.write(buffer, 0, read);
				}
				// Closed here so the file is complete before result is set; the extra close in the
				// finally block has no further effect.
				fos.close();
				result = 0;
			} catch (MalformedURLException e) {
				Log.e("ERROR1", e.getMessage());
			} catch (IOException e) {
				Log.e("ERROR2", e.getMessage());
				e.printStackTrace();
			} finally {
				try {
					if (is != null) is.close();
					if (fos != null) fos.close();
				} catch (IOException e) {
				}
				if (conn != null) conn.disconnect();
			}

			// 0: 다운로드 완료, 1: 실패
			downloadHandler.sendEmptyMessage(result);
		}
	}

	/**
	 * Created during activity construction on the main thread, so handleMessage runs on the UI
	 * thread where dialogs and toasts are allowed.
	 */
	Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Dismissing can throw if the dialog's window is no longer attached; every
				// exception is ignored and the field is cleared either way.
				progressDialog.dismiss();
			} catch (IllegalArgumentException e) {

			} catch (Exception e) {

			} finally {
				progressDialog = null;
			}
			if (msg.what != 0) {
				MainApplication.showToast("테마 파일 다운로드 실패");
				return;
			}

			// Recording runs right after the installer is launched, whether or not the user
			// completes the installation.
			installDownloadedApk();
			recordDownload();
		}
	};

	private void installDownloadedApk() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		
		installApk(new File(saveDirectory + "/" +
				fileName));
	}

	public void installApk(File file) {
		if (Build.VERSION.SDK_INT >= 24) {
			Uri fileUri = FileProvider.getUriForFile(this.getApplicationContext(),
					"com.media.net.ktheme.provider", file);

			if (fileUri != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivityForResult(intent, 17);
			}
		} else {
			// Below API 24 a plain file URI is accepted; a failure to start the installer is
			// ignored.
			Uri fileUri = Uri.fromFile(file);
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
				startActivity(intent);
			} catch (Exception e) {
			}
		}

	}

	// 다운로드 수 기록
	public void recordDownload() {
		// Adds one to the user's download count and subtracts buildCost from "point" in the same
		// save; the callback ignores save errors.
		ParseUser.getCurrentUser().increment("DownloadThemeCount", 1);
		ParseUser.getCurrentUser().increment("point", -MainApplication.buildCost);
		ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
			public void done(ParseException e) {
			};
		});

		ParseQuery<ParseObject> query = ParseQuery.getQuery("ThemePark");
		// Fetches the shared theme by objectId and increments its downloadCount; a failed fetch is
		// ignored and the count stays unchanged.
		query.getInBackground(objectId, new GetCallback<ParseObject>() {
			public void done(ParseObject object, ParseException e) {
				if (e == null) {

					object.increment("downloadCount");
					object.saveInBackground();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Called here and at the end of view setup in onCreate; its body is empty.
		refresh();
	}

	public void refresh() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the popup directly and consumes the event, so the default handling is never
		// reached for this key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
