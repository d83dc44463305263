/*
 * Shows a cover preview image and a caption sized from the screen height, and fills
 * MainApplication's shared project fields from stored preferences. After the view is created it
 * posts a task that first records the display size into MainApplication and then sizes both views
 * from it. loadPreferences runs on view creation and on every resume, but it reads the preferences
 * only while themeBasePath is null or empty.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.media.net.ktheme.MainApplication;
import com.media.net.ktheme.R;

public class ThemeCoverFragment extends Fragment {
	Uri coverUri;
	ImageView previewImage;
	TextView captionView;

	/**
	 * Takes no arguments; the state it uses comes from MainApplication's static fields and from
	 * preferences.
	 */
	public static ThemeCoverFragment newInstance(){
		return new ThemeCoverFragment();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_projectitem,container,false);
		// Runs before the views are looked up so the shared project fields are filled as early as
		// view creation; this needs the fragment attached to an activity.
		loadPreferences();
		previewImage = (ImageView)rootView.findViewById(R.id.coverPreviewImage);
		captionView = (TextView)rootView.findViewById(R.id.TXJcaption);
		return rootView;
	}

	/**
	 * Dereferences getActivity, so it needs an attached fragment; the pixel sizes follow the
	 * current orientation and change after a rotation.
	 */
	public void storeScreenSize() {
		final DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();

		// Screen width goes into screenWidth and height into screenHeight; the sizing below reads
		// screenHeight as the screen height.
		MainApplication.screenWidth = displayMetrics.widthPixels;
		MainApplication.screenHeight = displayMetrics.heightPixels;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Posting delays the sizing until the view is attached, and storeScreenSize must run first
		// because both calculations read the fields it writes.
		view.post(new Runnable() {
			@Override
			public void run() {
				storeScreenSize();

				// The casts need both views to sit directly inside a RelativeLayout, otherwise a
				// ClassCastException is thrown.
				RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) previewImage.getLayoutParams();
				// The available height is h = screenHeight - actionBarHeight*4, so 1920 and 100 give h =
				// 1520. The width is scaleValue(65,100,h) and the height is h.
				imageParams.width = MainApplication.scaleValue(65,100,(MainApplication.screenHeight-MainApplication.actionBarHeight*4));
				imageParams.height = MainApplication.screenHeight-MainApplication.actionBarHeight*4;
				previewImage.setLayoutParams(imageParams);

				// The caption is given the same width and height as the preview image, computed
				// again from the same shared fields.
				RelativeLayout.LayoutParams captionParams = (RelativeLayout.LayoutParams) captionView.getLayoutParams();
				captionParams.width = MainApplication.scaleValue(65,100,(MainApplication.screenHeight-MainApplication.actionBarHeight*4));
				captionParams.height = MainApplication.screenHeight-MainApplication.actionBarHeight*4;
				captionView.setLayoutParams(captionParams);
			}
		});
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState){
		// A null coverUri throws inside the try and is swallowed, and an empty URI string is
		// skipped, so in both cases the image stays unchanged.
		try{
			if(!coverUri.toString().equals("")){
				previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
				previewImage.setImageURI(coverUri);
			}
		}catch (Exception e){

		}
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		loadPreferences();
	}

	public void loadPreferences() {
		// Once themeBasePath holds a value, later calls leave all six fields as they are, even if
		// the stored preferences have changed.
		if (MainApplication.themeBasePath==null||MainApplication.themeBasePath.equals("")){
			// Each missing key falls back to an empty string or false, so with nothing stored
			// themeBasePath stays empty and this block runs again on the next call.
			SharedPreferences prefs = getActivity().getSharedPreferences("ThemeOnResume", Context.MODE_PRIVATE);
			MainApplication.themeBasePath = prefs.getString("gDefaultPath", "");
			MainApplication.themeFolderName = prefs.getString("gCurrentProjectId", "");
			MainApplication.projectName = prefs.getString("projectName", "");
			MainApplication.accountName = prefs.getString("user_email", "");
			MainApplication.mediaId = prefs.getString("mediaId","");
			MainApplication.isProjectOpen = prefs.getBoolean("open", false);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent i){
		super.onActivityResult(requestCode, resultCode, i);
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode){
				case 0:

					break;
				case 1:

					break;
				case 99:

					break;
			}
		}
	}
}
