/*
 * Drives an on-screen editor for a passcode lock-screen theme. onCreateView binds the preview
 * views and attaches click handlers that mark the tapped element with an overlay and then open a
 * popup menu, the color panel or the MakeIcon screen; loadThemeImages fills the preview from files
 * under MainApplication.themeBasePath + themeFolderName. Colors picked in the panel are written
 * back through MainApplication.writeXmlAttribute, a chosen digit strip is cut into ten key PNGs,
 * and gallery images pass through a uCrop step before becoming the background. selectedViewId
 * carries which element is being edited from the click to applySelectedColor or onActivityResult.
 * saveCapture renders captureLayout to capture6.png on pause, on resume and before each fab
 * action.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.media.net.ktheme.MainApplication;
import com.media.net.ktheme.MakeIcon;
import com.media.net.ktheme.R;
import com.media.net.ktheme.ThemeActivity;
import com.robertlevonyan.views.customfloatingactionbutton.CustomFloatingActionButton;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Keeps all editor state in instance fields, while project paths and sizes live in static
 * MainApplication fields. A recreated fragment therefore starts again with selectedViewId 0 and no
 * selected swatch, but it keeps whatever paths MainApplication already holds.
 */
public class ThemeFragment extends Fragment {

	/**
	 * Alpha control in the color panel; applySelectedColor turns its progress into the alpha byte.
	 * It is bound in setupColorPalettes, so it is null before that call.
	 */
	private SeekBar opacitySeekBar;

	/**
	 * Popup for the title, the description and the passcode-dot images. It is created in
	 * setupDialogs, and every show call anchors it to titleText.
	 */
	private AnchorPopup titleMenu;
	View rootView;
	RelativeLayout overlayLayout;
	/**
	 * Marker view returned by MainApplication.addOverlayImageView around the element being edited.
	 * removeOverlay drops it before each new one is assigned.
	 */
	ImageView overlayView;
	TextView titleText;
	TextView descriptionText;
	ImageView previewImage;
	ImageView digitImage0;
	ImageView digitImage1;
	ImageView digitImage2;
	ImageView digitImage3;
	ImageView digitImage4;
	ImageView digitImage5;
	ImageView digitImage6;
	ImageView digitImage7;
	ImageView digitImage8;
	ImageView digitImage9;
	ImageView backspaceImage;
	ImageView checkedCodeImage;
	ImageView codeImage1;
	ImageView codeImage2;
	ImageView codeImage3;
	ImageView backgroundImage;
	/**
	 * Starts as the file URI of thm_passlock_bg.9.png in the project, and is replaced by the
	 * intent data of later results. onViewStateRestored reloads the background from it.
	 */
	Uri backgroundUri;
	/**
	 * Gallery image that is handed to uCrop as the crop source.
	 */
	Uri pickedUri;
	RelativeLayout menuLayout;
	RelativeLayout captureLayout;
	private FullWidthPopup menuPanel;
	RelativeLayout colorLayout;
	private FullWidthPopup colorPanel;
	private FullWidthPopup iconPanel;
	RelativeLayout iconLayout;
	private AnchorPopup digitMenu;
	TextView settingTitleText;
	/**
	 * Last color square tapped in the palette. It stays null until the first tap, and while it is
	 * null the opacity bar's touch listener does nothing.
	 */
	ImageView selectedSwatch;
	CustomFloatingActionButton imageFab;
	CustomFloatingActionButton resetFab;
	CustomFloatingActionButton themeFab;

	/**
	 * Target that the title, description and passcode-dot handlers mark with the overlay, instead
	 * of the view that was tapped.
	 */
	ImageView highlightView;
	/**
	 * R.id of the element being edited, or 0 before any selection. applySelectedColor reads it to
	 * choose the text to recolor, and onActivityResult reads it under request 99 to choose the
	 * image to reload.
	 */
	int selectedViewId = 0;
	/**
	 * Index of the last tapped icon thumbnail, used for both MainApplication.passcodeIconIds and
	 * passcodeDigitStripIds.
	 */
	private int selectedIcon;

	public static ThemeFragment newInstance() {
		return new ThemeFragment();
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// Inflated with attachToRoot false because the fragment framework adds the returned view
		// to the container itself.
		rootView = inflater.inflate(R.layout.theme_fragment, container,
				false);

		// Restores the project paths first, because loadThemeImages builds every file path from
		// them.
		loadThemeSettings();

		overlayLayout = (RelativeLayout) rootView.findViewById(R.id.ToploLayout);

		themeFab = (CustomFloatingActionButton) rootView.findViewById(R.id.themeFab);
		// The two fab handlers both write capture6.png before calling into ThemeActivity. The
		// activity call therefore runs after the current preview is on disk.
		themeFab.setOnFabClickListener(new FabClickListener() {
			@Override
			public void onFabClick(View view) {
				saveCapture();
				((ThemeActivity) getActivity()).checkPrefaceExpiry();
			}
		});

		resetFab = (CustomFloatingActionButton) rootView.findViewById(R.id.resetFab);
		resetFab.setOnFabClickListener(new FabClickListener() {
			@Override
			public void onFabClick(View view) {
				saveCapture();
				((ThemeActivity) getActivity()).verifyApkExists();
			}
		});

		imageFab = (CustomFloatingActionButton) rootView.findViewById(R.id.imageFab);
		imageFab.setOnFabClickListener(new FabClickListener() {
			@Override
			public void onFabClick(View view) {
				// Asks for an image from the external media store. The result comes back under
				// request code 0, and onActivityResult sends it on to uCrop.
				Intent photoPickerIntent;
					photoPickerIntent = new Intent(Intent.ACTION_PICK);
					photoPickerIntent.setType("vnd.android.cursor.dir/image");
					photoPickerIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(photoPickerIntent, 0);
			}
		});

		backgroundImage = (ImageView) rootView.findViewById(R.id.backgroundImageView);
		backgroundImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks on the background are consumed without action
			}
		});

		titleText = (TextView) rootView.findViewById(R.id.pass_title);
		titleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every element handler follows the same order: remove the old overlay, add a new
				// one around the target, then open the menu. Because removal comes first, the
				// previous overlay leaves the layout before its reference is overwritten.
				removeOverlay();
				overlayView = MainApplication.addOverlayImageView(rootView, getActivity(), highlightView, false);
				refresh();
				titleMenu.show(titleText);
			}
		});

		descriptionText = (TextView) rootView.findViewById(R.id.pass_description);
		descriptionText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the same highlightView overlay and the same title menu as the title text.
				// Both texts therefore open one menu, which holds the title color, description
				// color and passcode-image buttons.
				removeOverlay();
				overlayView = MainApplication.addOverlayImageView(rootView, getActivity(), highlightView, false);
				refresh();
				titleMenu.show(titleText);
			}
		});

		previewImage = (ImageView) rootView.findViewById(R.id.imageView_preview);

		digitImage1 = (ImageView) rootView.findViewById(R.id.pass_key_image1);
		digitImage1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeOverlay();
				// A second setOnClickListener call on digitImage1 further down replaces this
				// listener. The replacement is the one in effect, and it also records
				// selectedViewId.
				overlayView = MainApplication.addOverlayImageView(rootView, getActivity(), digitImage1, false);
				refresh();
				digitMenu.show(digitImage1);
			}
		});
		digitImage2 = (ImageView) rootView.findViewById(R.id.pass_key_image2);
		digitImage3 = (ImageView) rootView.findViewById(R.id.pass_key_image3);
		digitImage4 = (ImageView) rootView.findViewById(R.id.pass_key_image4);
		digitImage5 = (ImageView) rootView.findViewById(R.id.pass_key_image5);
		digitImage6 = (ImageView) rootView.findViewById(R.id.pass_key_image6);
		digitImage7 = (ImageView) rootView.findViewById(R.id.pass_key_image7);
		digitImage8 = (ImageView) rootView.findViewById(R.id.pass_key_image8);
		digitImage9 = (ImageView) rootView.findViewById(R.id.pass_key_image9);
		// The 0 key is bound to the view with id pass_key_background_image. selectedViewId and
		// onActivityResult use that same id for digit 0.
		digitImage0 = (ImageView) rootView.findViewById(R.id.pass_key_background_image);
		backspaceImage = (ImageView) rootView.findViewById(R.id.pass_key_image_backspace);
		backspaceImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeOverlay();
				overlayView = MainApplication.addOverlayImageView(rootView, getActivity(), backspaceImage, false);
				refresh();
                // Backspace skips the popup and goes straight to MakeIcon. The title menu is
                // dismissed in case it is still showing.
                titleMenu.dismiss();
				selectedViewId = R.id.pass_key_image_backspace;
				final Intent makeIconIntent;
				makeIconIntent = new Intent(getActivity(), MakeIcon.class);
				// MakeIcon receives the element's R.id in the extra selectedObject. Its OK result
				// comes back as request code 99, where the same selectedViewId picks which image
				// to reload.
				makeIconIntent.putExtra("selectedObject", selectedViewId);
				startActivityForResult(makeIconIntent, 99);
			}
		});
		// Moves the 2 key to the end of its parent's child order, so it draws above any
		// overlapping siblings.
		digitImage2.bringToFront();
		checkedCodeImage = (ImageView) rootView.findViewById(R.id.pass_code_image_checked);
		checkedCodeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeOverlay();
				overlayView = MainApplication.addOverlayImageView(rootView, getActivity(), highlightView, false);
				refresh();
				titleMenu.show(titleText);
			}
		});
		codeImage1 = (ImageView) rootView.findViewById(R.id.pass_code_image);
		codeImage1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeOverlay();
				overlayView = MainApplication.addOverlayImageView(rootView, getActivity(), highlightView, false);
				refresh();
				titleMenu.show(titleText);
			}
		});
		codeImage2 = (ImageView) rootView.findViewById(R.id.pass_code_image1);
		codeImage2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeOverlay();
				overlayView = MainApplication.addOverlayImageView(rootView, getActivity(), highlightView, false);
				refresh();
				titleMenu.show(titleText);
			}
		});
		codeImage3 = (ImageView) rootView.findViewById(R.id.pass_code_image2);
		codeImage3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeOverlay();
				overlayView = MainApplication.addOverlayImageView(rootView, getActivity(), highlightView, false);
				refresh();
				titleMenu.show(titleText);
			}
		});

		digitImage0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeOverlay();
				overlayView = MainApplication.addOverlayImageView(rootView, getActivity(), digitImage0, false);
				refresh();
				digitMenu.show(digitImage0);
				// applySelectedColor has no case for key ids, so a color tapped while a key is
				// selected changes nothing. The id matters only when MakeIcon returns under
				// request 99.
				selectedViewId = R.id.pass_key_background_image;
			}
		});

		digitImage1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeOverlay();
				overlayView = MainApplication.addOverlayImageView(rootView, getActivity(), digitImage1, false);
				refresh();
				digitMenu.show(digitImage1);
				selectedViewId = R.id.pass_key_image1;
			}
		});

		digitImage2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeOverlay();
				overlayView = MainApplication.addOverlayImageView(rootView, getActivity(), digitImage2, false);
				refresh();
				digitMenu.show(digitImage2);
				selectedViewId = R.id.pass_key_image2;
			}
		});

		digitImage3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeOverlay();
				overlayView = MainApplication.addOverlayImageView(rootView, getActivity(), digitImage3, false);
				refresh();
				digitMenu.show(digitImage3);
				selectedViewId = R.id.pass_key_image3;
			}
		});

		digitImage4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeOverlay();
				overlayView = MainApplication.addOverlayImageView(rootView, getActivity(), digitImage4, false);
				refresh();
				digitMenu.show(digitImage4);
				selectedViewId = R.id.pass_key_image4;
			}
		});

		digitImage5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeOverlay();
				overlayView = MainApplication.addOverlayImageView(rootView, getActivity(), digitImage5, false);
				refresh();
				digitMenu.show(digitImage5);
				selectedViewId = R.id.pass_key_image5;
			}
		});

		digitImage6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeOverlay();
				overlayView = MainApplication.addOverlayImageView(rootView, getActivity(), digitImage6, false);
				refresh();
				digitMenu.show(digitImage6);
				selectedViewId = R.id.pass_key_image6;
			}
		});

		digitImage7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeOverlay();
				overlayView = MainApplication.addOverlayImageView(rootView, getActivity(), digitImage7, false);
				refresh();
				digitMenu.show(digitImage7);
				selectedViewId = R.id.pass_key_image7;
			}
		});

		digitImage8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeOverlay();
				overlayView = MainApplication.addOverlayImageView(rootView, getActivity(), digitImage8, false);
				refresh();
				digitMenu.show(digitImage8);
				selectedViewId = R.id.pass_key_image8;
			}
		});

		digitImage9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeOverlay();
				overlayView = MainApplication.addOverlayImageView(rootView, getActivity(), digitImage9, false);
				refresh();
				digitMenu.show(digitImage9);
				selectedViewId = R.id.pass_key_image9;
			}
		});

		// Bound after the handlers that use it. They read the field only when clicked, which
		// happens after onCreateView has finished.
		highlightView = (ImageView) rootView.findViewById(R.id.highlight);

		captureLayout = (RelativeLayout) rootView.findViewById(R.id.capture_layout);

		loadThemeImages();

		// Inflates colorLayout and iconLayout. setupColorPalettes and setupDigitIcons read both,
		// so moving either call above this one would meet null layouts.
		setupDialogs();

		setupColorPalettes();

		setupDigitIcons();

        return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// loadThemeSettings is a no-op while the static paths are set, so here it only refills
		// them if they were emptied. A fresh capture is then written from the resumed view.
		loadThemeSettings();
		saveCapture();
	}

	public void loadThemeSettings() {
		// Reads the preferences file ThemeOnResume only when themeBasePath is null or empty, so
		// paths already held in MainApplication take precedence over stored ones. A missing key
		// gives an empty string, or false for open.
		if ( MainApplication.themeBasePath == null ||
				MainApplication.themeBasePath.equals("") ) {
			SharedPreferences themePreferences = getActivity().getSharedPreferences("ThemeOnResume",Context.MODE_PRIVATE);
			MainApplication.themeBasePath = themePreferences.getString("gDefaultPath","");
			MainApplication.themeFolderName = themePreferences.getString("gCurrentProjectId","");
			MainApplication.projectName = themePreferences.getString("projectName","");
			MainApplication.accountName = themePreferences.getString("user_email","");
			MainApplication.mediaId = themePreferences.getString("mediaId","");
			MainApplication.isProjectOpen = themePreferences.getBoolean("open",false);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onPause() {
		// Also runs on every pause, so capture6.png reflects the latest edits when the user leaves
		// the screen.
		saveCapture();
		super.onPause();
	}

	public void saveCapture() {

		Bitmap captureBitmap;
		int captureHeight;
		int captureWidth;

		try {

			// getDrawingCache can return null when the cache cannot be built. The
			// NullPointerException on getHeight is then caught, and the method returns without
			// touching the existing capture6.png.
			captureLayout.buildDrawingCache();
			captureBitmap = captureLayout.getDrawingCache();
			captureHeight = captureBitmap.getHeight();
			captureWidth = captureBitmap.getWidth();

		} catch (Exception e) {
			return;
		}

		try {

			// The width is fixed at captureWidth and the height keeps the aspect ratio. For
			// example, a 1080x1920 capture with captureWidth 540 gives 540 x (1920*540/1080) =
			// 540x960. The multiplication happens before the division to avoid losing precision in
			// integer math.
			captureBitmap = scaleBitmap(captureBitmap,MainApplication.captureWidth,((captureHeight*MainApplication.captureWidth)/captureWidth));
			// themeBasePath is joined directly to themeFolderName with no separator, so it must
			// end with one. The same holds for every project path built in this class.
			FileOutputStream fOut = new FileOutputStream(MainApplication.themeBasePath + MainApplication.themeFolderName + "/" + "capture6.png");
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			captureBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);

			fOut.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Frees the pixel memory of the bitmap held in captureBitmap once writing has finished
			// or failed.
			captureBitmap.recycle();
		}

	}

	/**
	 * Has an empty body, so the calls to it from the click handlers and from onActivityResult
	 * change nothing.
	 */
	public void refresh() {

	}

	/**
	 * Stores the display size in pixels: width in MainApplication.screenWidth and height in
	 * MainApplication.screenHeight. The layout pass in onViewCreated sizes everything from these
	 * values.
	 */
	public void updateScreenMetrics() {
		DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
		MainApplication.screenWidth = metrics.widthPixels;
		MainApplication.screenHeight = metrics.heightPixels;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Posted to the view's message queue, so the sizing runs on the UI thread after
		// onViewCreated returns. Every view field it touches was already bound in onCreateView.
		view.post(new Runnable() {
			@Override
			public void run() {

				updateScreenMetrics();

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backgroundImage.getLayoutParams();
				// All sizes derive from one base height, H = screenHeight - 4 * actionBarHeight. The
				// background gets the full H, and its width is what scaleValue(65, 100, H)
				// returns. The same width feeds the text, preview and key widths below.
				params.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - 4 * MainApplication.actionBarHeight);
				params.height = MainApplication.screenHeight - 4 * MainApplication.actionBarHeight;
				backgroundImage.setLayoutParams(params);

				RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
				titleParams.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - 4 * MainApplication.actionBarHeight);
				// Worked example: with screenHeight 1920 and actionBarHeight 112, H = 1920 - 448 =
				// 1472. The title is then 1472 / 7 = 210 px tall, the description 1472 / 12 = 122,
				// and the preview 1472 / 2 = 736.
				titleParams.height = (MainApplication.screenHeight - 4 * MainApplication.actionBarHeight) / 7;
				titleText.setLayoutParams(titleParams);

				RelativeLayout.LayoutParams descParams = (RelativeLayout.LayoutParams) descriptionText.getLayoutParams();
				descParams.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - 4 * MainApplication.actionBarHeight);
				descParams.height = (MainApplication.screenHeight - 4 * MainApplication.actionBarHeight) / 12;
				descriptionText.setLayoutParams(descParams);

				RelativeLayout.LayoutParams previewParams = (RelativeLayout.LayoutParams) previewImage.getLayoutParams();
				previewParams.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - 4 * MainApplication.actionBarHeight);
				previewParams.height = (MainApplication.screenHeight - 4 * MainApplication.actionBarHeight) / 2;
				previewImage.setLayoutParams(previewParams);

				RelativeLayout.LayoutParams digitParams = (RelativeLayout.LayoutParams) digitImage1.getLayoutParams();
				// Each key takes a third of the shared width, which gives three columns. Its
				// height is H / 2 / 4 with two integer divisions, for example 1472 / 2 / 4 = 184
				// px.
				digitParams.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - 4 * MainApplication.actionBarHeight) / 3;
				digitParams.height = (MainApplication.screenHeight - 4 * MainApplication.actionBarHeight) / 2 / 4;
				digitImage1.setLayoutParams(digitParams);

				RelativeLayout.LayoutParams digitParams2 = (RelativeLayout.LayoutParams) digitImage2.getLayoutParams();
				digitParams2.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - 4 * MainApplication.actionBarHeight) / 3;
				digitParams2.height = (MainApplication.screenHeight - 4 * MainApplication.actionBarHeight) / 2 / 4;
				digitImage2.setLayoutParams(digitParams2);

				RelativeLayout.LayoutParams digitParams3 = (RelativeLayout.LayoutParams) digitImage3.getLayoutParams();
				digitParams3.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - 4 * MainApplication.actionBarHeight) / 3;
				digitParams3.height = (MainApplication.screenHeight - 4 * MainApplication.actionBarHeight) / 2 / 4;
				digitImage3.setLayoutParams(digitParams3);

				RelativeLayout.LayoutParams digitParams4 = (RelativeLayout.LayoutParams) digitImage4.getLayoutParams();
				digitParams4.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - 4 * MainApplication.actionBarHeight) / 3;
				digitParams4.height = (MainApplication.screenHeight - 4 * MainApplication.actionBarHeight) / 2 / 4;
				digitImage4.setLayoutParams(digitParams4);

				RelativeLayout.LayoutParams digitParams5 = (RelativeLayout.LayoutParams) digitImage5.getLayoutParams();
				digitParams5.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - 4 * MainApplication.actionBarHeight) / 3;
				digitParams5.height = (MainApplication.screenHeight - 4 * MainApplication.actionBarHeight) / 2 / 4;
				digitImage5.setLayoutParams(digitParams5);

				RelativeLayout.LayoutParams digitParams6 = (RelativeLayout.LayoutParams) digitImage6.getLayoutParams();
				digitParams6.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - 4 * MainApplication.actionBarHeight) / 3;
				digitParams6.height = (MainApplication.screenHeight - 4 * MainApplication.actionBarHeight) / 2 / 4;
				digitImage6.setLayoutParams(digitParams6);

				RelativeLayout.LayoutParams digitParams7 = (RelativeLayout.LayoutParams) digitImage7.getLayoutParams();
				digitParams7.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - 4 * MainApplication.actionBarHeight) / 3;
				digitParams7.height = (MainApplication.screenHeight - 4 * MainApplication.actionBarHeight) / 2 / 4;
				digitImage7.setLayoutParams(digitParams7);

				RelativeLayout.LayoutParams digitParams8 = (RelativeLayout.LayoutParams) digitImage8.getLayoutParams();
				digitParams8.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - 4 * MainApplication.actionBarHeight) / 3;
				digitParams8.height = (MainApplication.screenHeight - 4 * MainApplication.actionBarHeight) / 2 / 4;
				digitImage8.setLayoutParams(digitParams8);

				RelativeLayout.LayoutParams digitParams9 = (RelativeLayout.LayoutParams) digitImage9.getLayoutParams();
				digitParams9.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - 4 * MainApplication.actionBarHeight) / 3;
				digitParams9.height = (MainApplication.screenHeight - 4 * MainApplication.actionBarHeight) / 2 / 4;
				digitImage9.setLayoutParams(digitParams9);

				RelativeLayout.LayoutParams digitParams0 = (RelativeLayout.LayoutParams) digitImage0.getLayoutParams();
				digitParams0.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - 4 * MainApplication.actionBarHeight) / 3;
				digitParams0.height = (MainApplication.screenHeight - 4 * MainApplication.actionBarHeight) / 2 / 4;
				digitImage0.setLayoutParams(digitParams0);

				RelativeLayout.LayoutParams backspaceParams = (RelativeLayout.LayoutParams) backspaceImage.getLayoutParams();
				backspaceParams.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - 4 * MainApplication.actionBarHeight) / 3;
				backspaceParams.height = (MainApplication.screenHeight - 4 * MainApplication.actionBarHeight) / 2 / 4;
				backspaceImage.setLayoutParams(backspaceParams);

				RelativeLayout.LayoutParams checkedCodeParams = (RelativeLayout.LayoutParams) checkedCodeImage.getLayoutParams();
				// The three code images and the checked one take a quarter of the shared width, so
				// four fit across. They use the same 184 px height as the keys in the example
				// above.
				checkedCodeParams.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - 4 * MainApplication.actionBarHeight) / 4;
				checkedCodeParams.height = (MainApplication.screenHeight - 4 * MainApplication.actionBarHeight) / 2/ 4;
				checkedCodeImage.setLayoutParams(checkedCodeParams);

				RelativeLayout.LayoutParams codeParams1 = (RelativeLayout.LayoutParams) codeImage1.getLayoutParams();
				codeParams1.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - 4 * MainApplication.actionBarHeight) / 4;
				codeParams1.height = (MainApplication.screenHeight - 4 * MainApplication.actionBarHeight) / 2 / 4;
				codeImage1.setLayoutParams(codeParams1);

				RelativeLayout.LayoutParams codeParams2 = (RelativeLayout.LayoutParams) codeImage2.getLayoutParams();
				codeParams2.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - 4 * MainApplication.actionBarHeight) / 4;
				codeParams2.height = (MainApplication.screenHeight - 4 * MainApplication.actionBarHeight) / 2 / 4;
				codeImage2.setLayoutParams(codeParams2);

				RelativeLayout.LayoutParams codeParams3 = (RelativeLayout.LayoutParams) codeImage3.getLayoutParams();
				codeParams3.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - 4 * MainApplication.actionBarHeight) / 4;
				codeParams3.height = (MainApplication.screenHeight - 4 * MainApplication.actionBarHeight) / 2 / 4;
				codeImage3.setLayoutParams(codeParams3);

			}
		});
	}

	public void loadThemeImages() {

		loadThemeSettings();

		// Setting a resource first makes ImageView reload from the URI even when it equals the one
		// already shown, so a file edited on disk is read again.
		backgroundImage.setImageResource(R.drawable.app_icon);
		backgroundUri = Uri.fromFile(new File(MainApplication.themeBasePath
				+ MainApplication.themeFolderName
				+ "/res/drawable-hdpi/thm_passlock_bg.9.png"));
		backgroundImage.setImageURI(backgroundUri);

		// A null or malformed value from readXmlAttribute makes parseColor throw. The catch then
		// applies opaque white, so the title always gets some color.
		String passlockTitleFontColor = MainApplication.readXmlAttribute("/res/color/" + "thm_passlock_title_font_color.xml", "item", "android:color");
		int parsedTitleFontColor;

		try {
			parsedTitleFontColor = Color.parseColor(passlockTitleFontColor);
		} catch ( Exception e ) {
			parsedTitleFontColor = Color.parseColor("#ffffffff");
		}
		titleText.setTextColor(parsedTitleFontColor);

		String passlockDescriptionFontColor = MainApplication.readXmlAttribute("/res/color/" + "thm_passlock_description_font_color.xml", "item", "android:color");
		int parsedDescriptionFontColor;

		try {
			parsedDescriptionFontColor = Color.parseColor(passlockDescriptionFontColor);
		} catch ( Exception e ) {
			parsedDescriptionFontColor = Color.parseColor("#ffb0bec5");
		}
		descriptionText.setTextColor(parsedDescriptionFontColor);

		String passlockSubDescriptionFontColor = MainApplication.readXmlAttribute("/res/color/" + "thm_passlock_description_font_color.xml", "item", "android:color");
		int parsedSubDescriptionFontColor;

		try {
			parsedSubDescriptionFontColor = Color.parseColor(passlockSubDescriptionFontColor);
		} catch ( Exception e ) {
			parsedSubDescriptionFontColor = Color.parseColor("#ffb0bec5");
		}
		descriptionText.setTextColor(parsedSubDescriptionFontColor);

		checkedCodeImage.setImageResource(R.drawable.app_icon);
		// Uri.parse on a bare path gives a URI with no scheme, and ImageView loads such a URI as a
		// file path.
		Uri checkedCodeUri = Uri.parse(MainApplication.themeBasePath
				+ MainApplication.themeFolderName
				+ "/res/drawable-hdpi/thm_passlock_code_image_checked.png");
		checkedCodeImage.setImageURI(checkedCodeUri);

		codeImage1.setImageResource(R.drawable.app_icon);
		codeImage2.setImageResource(R.drawable.app_icon);
		codeImage3.setImageResource(R.drawable.app_icon);
		// All three dots show the same file, so one URI serves them all.
		Uri codeUri = Uri.parse(MainApplication.themeBasePath
				+ MainApplication.themeFolderName
				+ "/res/drawable-hdpi/thm_passlock_code_image.png");
		codeImage1.setImageURI(codeUri);
		codeImage2.setImageURI(codeUri);
		codeImage3.setImageURI(codeUri);

	}

	public void applySelectedColor(int selectedColor, boolean saveChanges) {

		int selectedAlpha = opacitySeekBar.getProgress();
		// Alpha comes from the seek bar, and any value of 17 or below becomes 17, which is 11 in
		// hex. This keeps the alpha at two hex digits, so the string built below stays #AARRGGBB.
		if ( selectedAlpha <= 17 ) {
			selectedAlpha = 17;
		}
		// toHexString drops leading zeros, so substring(2,8) selects RRGGBB only when
		// selectedColor prints as eight hex digits. Example: swatch 0xFF2196F3 with progress 128
		// gives "80" + "2196f3", which makes #802196f3.
		String selectedColorHex = Integer.toHexString(selectedColor);
		String selectedAlphaHex = Integer.toHexString(selectedAlpha);
		String selectedColorFinal = "#" + selectedAlphaHex + selectedColorHex.substring(2,8);
		int selectedColorFinalInt = Color.parseColor(selectedColorFinal);

		// Only the title and the description have cases. Any other selectedViewId, including 0 and
		// the key ids, leaves the screen unchanged and saves nothing.
		switch ( selectedViewId ) {
			case R.id.pass_title:
				titleText.setTextColor(selectedColorFinalInt);
				// The opacity bar passes false while dragging, so the theme XML is written only on
				// a release or a swatch tap, not on every move.
				if ( saveChanges )
					MainApplication.writeXmlAttribute("/res/color/" + "thm_passlock_title_font_color.xml",
							"item", "android:color", "#" + Integer.toHexString(selectedColorFinalInt));
				break;
			case R.id.pass_description:
				descriptionText.setTextColor(selectedColorFinalInt);
				if ( saveChanges )
					MainApplication.writeXmlAttribute("/res/color/" + "thm_passlock_description_font_color.xml",
							"item", "android:color", "#" + Integer.toHexString(selectedColorFinalInt));
				break;
			default:
				break;
		}

	}

	public void setupColorPalettes() {

		// Setup opacity seek bar
		settingTitleText = (TextView) colorLayout.findViewById(R.id.title_text);
		opacitySeekBar = (SeekBar) colorLayout.findViewById(R.id.opacity_bar_seek);
		opacitySeekBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Does nothing until a swatch has been tapped, because the color is read from
				// selectedSwatch's background.
				if ( selectedSwatch != null ) {
					// While dragging, preview the color without saving
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						// The cast holds because every swatch gets its color through
						// setBackgroundColor, which leaves a ColorDrawable as the background.
						int selectedBackgroundColor = ((ColorDrawable) selectedSwatch.getBackground()).getColor();
						applySelectedColor(selectedBackgroundColor, false);
					} // On release, apply and save
					else if (event.getAction() == MotionEvent.ACTION_UP) {
						int selectedBackgroundColor = ((ColorDrawable) selectedSwatch.getBackground()).getColor();
						applySelectedColor(selectedBackgroundColor, true);
					}
				}
				// Returning false lets the SeekBar handle the touch too, so its thumb still moves.
				// This listener runs before that handling, so getProgress can lag the finger by
				// one event.
				return false;
			}
		});
		// Requests progress 255, the value that becomes alpha ff in applySelectedColor.
		opacitySeekBar.setProgress(255);

		// Get size of color squares
		int size = MainApplication.getIconSizeForDensity();

		// Insert color squares into the three palette rows
		TableRow tableRow = (TableRow) colorLayout.findViewById(R.id.tablerow1);
		// One square is added per palette string. parseColor throws on a malformed entry, which
		// would abort setup in the middle of onCreateView.
		for (int f = 0; f < MainApplication.paletteRow1.length; f++) {
			ImageView image =  new ImageView(getActivity().getApplicationContext());
			TableRow.LayoutParams params = new TableRow.LayoutParams(size, size);
			params.setMargins(4, 4, 4, 4);
			image.setLayoutParams(params);
			image.setBackgroundColor(Color.parseColor(MainApplication.paletteRow1[f]));
			image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// Ids are the index within each row, so squares in different rows share ids. The click
			// handler reads the color from the background and never uses the id.
			image.setId(f);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Remembers the square so that the opacity bar can reapply its color later.
					selectedSwatch = (ImageView) v;
					int selectedBackgroundColor = ((ColorDrawable) v.getBackground()).getColor();
					applySelectedColor(selectedBackgroundColor, true);
				}
			});
			tableRow.addView(image);
		}

		// Rows two and three repeat the same construction, each with its own palette array and
		// table row.
		tableRow = (TableRow) colorLayout.findViewById(R.id.tablerow2);
		for (int f = 0; f < MainApplication.paletteRow2.length; f++) {
			ImageView image =  new ImageView(getActivity().getApplicationContext());
			TableRow.LayoutParams params = new TableRow.LayoutParams(size, size);
			params.setMargins(4, 4, 4, 4);
			image.setLayoutParams(params);
			image.setBackgroundColor(Color.parseColor(MainApplication.paletteRow2[f]));
			image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			image.setId(f);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedSwatch = (ImageView) v;
					int selectedBackgroundColor = ((ColorDrawable) v.getBackground()).getColor();
					applySelectedColor(selectedBackgroundColor, true);
				}
			});
			tableRow.addView(image);
		}

		tableRow = (TableRow) colorLayout.findViewById(R.id.tablerow3);
		for (int f = 0; f < MainApplication.paletteRow3.length; f++) {
			ImageView image =  new ImageView(getActivity().getApplicationContext());
			TableRow.LayoutParams params = new TableRow.LayoutParams(size, size);
			params.setMargins(4, 4, 4, 4);
			image.setLayoutParams(params);
			image.setBackgroundColor(Color.parseColor(MainApplication.paletteRow3[f]));
			image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			image.setId(f);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedSwatch = (ImageView) v;
					int selectedBackgroundColor = ((ColorDrawable) v.getBackground()).getColor();
					applySelectedColor(selectedBackgroundColor, true);
				}
			});
			tableRow.addView(image);
		}

	}

	public void setupDialogs() {

		// Setup title menu
		RelativeLayout titleMenuLayout = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.caption_text_menu, null);
		titleMenu = new AnchorPopup(getActivity(), R.style.popupwindow, titleMenuLayout, titleMenuLayout);

		Button titleTextColorButton = (Button) titleMenuLayout.findViewById(R.id.menu_title_button);
		titleTextColorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeOverlay();
				overlayView = MainApplication.addOverlayImageView(rootView, getActivity(), titleText, false);
				// Labels the color panel for this element. The opacity bar is then reset to 255
				// and hidden, so the user cannot change alpha for text colors.
				settingTitleText.setText("<암호> 텍스트 컬러");
				selectedViewId = R.id.pass_title;
				titleMenu.dismiss();
				opacitySeekBar.setProgress(255);
				opacitySeekBar.setVisibility(View.INVISIBLE);
				// Swatch taps made while the panel is open go to applySelectedColor, using the
				// selectedViewId set a few lines above.
				colorPanel.show(captureLayout);
			}
		});

		Button descriptionTextColorButton = (Button) titleMenuLayout.findViewById(R.id.menu_description_button);
		descriptionTextColorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeOverlay();
				overlayView = MainApplication.addOverlayImageView(rootView, getActivity(), descriptionText, false);
				settingTitleText.setText("설명글 텍스트 컬러");
				selectedViewId = R.id.pass_description;
				titleMenu.dismiss();
				opacitySeekBar.setProgress(255);
				opacitySeekBar.setVisibility(View.INVISIBLE);
				colorPanel.show(captureLayout);
			}
		});

		Button codeImageButton = (Button) titleMenuLayout.findViewById(R.id.menu_code_image_button);
		codeImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks codeImage1 only, but the MakeIcon result under request 99 reloads all
				// three code images from one shared file.
				removeOverlay();
				overlayView = MainApplication.addOverlayImageView(rootView, getActivity(), codeImage1, false);
                titleMenu.dismiss();
				selectedViewId = R.id.pass_code_image;
				final Intent makeIconIntent;
				makeIconIntent = new Intent(getActivity(), MakeIcon.class);
				makeIconIntent.putExtra("selectedObject", selectedViewId);
				startActivityForResult(makeIconIntent, 99);

			}
		});

		Button checkedCodeImageButton = (Button) titleMenuLayout.findViewById(R.id.menu_checked_code_image_button);
		checkedCodeImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same flow as the code image button, but for the checked image. Its result
				// reloads thm_passlock_code_image_checked.png.
				removeOverlay();
				overlayView = MainApplication.addOverlayImageView(rootView, getActivity(), checkedCodeImage, false);
				titleMenu.dismiss();
				selectedViewId = R.id.pass_code_image_checked;
				final Intent makeIconIntent;
				makeIconIntent = new Intent(getActivity(), MakeIcon.class);
				makeIconIntent.putExtra("selectedObject", selectedViewId);
				startActivityForResult(makeIconIntent, 99);
			}
		});

		// Setup digit menu
		RelativeLayout digitMenuLayout = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.caption_digit_menu, null);
		// The menus are inflated once here and reused on every show, so their content views
		// survive between uses.
		digitMenu = new AnchorPopup(getActivity(), R.style.popupwindow, digitMenuLayout, digitMenuLayout);

		menuLayout = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.caption_motion_layout, null);
		menuPanel = new FullWidthPopup(getActivity(), R.style.popupwindow, menuLayout, menuLayout);

		// colorPanel wraps colorLayout, which setupColorPalettes fills with the opacity bar and
		// the three rows of color squares.
		colorLayout = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.caption_color_layout, null);
		colorPanel = new FullWidthPopup(getActivity(), R.style.popupwindow, colorLayout, colorLayout);

		iconLayout = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.caption_icon_top_layout, null);
		// iconPanel wraps iconLayout, which setupDigitIcons fills with one thumbnail per entry of
		// passcodeIconIds.
		iconPanel = new FullWidthPopup(getActivity(), R.style.popupwindow, iconLayout, iconLayout);

	}

	public Bitmap scaleBitmap(Bitmap bitmapToScale, int newWidth, int newHeight) {

		// target width and height
		int width = newWidth;
		int height = newHeight;

		// create a bitmap for the scaled bitmap
		Bitmap scaledBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		// create a canvas for drawing
		Canvas scaledCanvas = new Canvas(scaledBitmap);

		// Calculate the ratios
		float scaleX = width / (float)bitmapToScale.getWidth();
		float scaleY = height / (float)bitmapToScale.getHeight();
		float pivotX = 0;
		float pivotY = 0;

		// Get the transformation (i.e. resizing and positioning)
		Matrix scaleMatrix = new Matrix();
		pivotX = width / 2.0f;
		pivotY = height / 2.0f;
		// Scaling about the target's center, rather than the origin, lets the centered draw below
		// land exactly on the target bounds.
		scaleMatrix.setScale(scaleX, scaleY, pivotX, pivotY);

		scaledCanvas.setMatrix(scaleMatrix);
		// The source is drawn centered on the pivot, and the matrix then scales it about that
		// point. For 1080x1920 into 540x960, the draw origin is (270 - 540, 480 - 960) = (-270,
		// -480); x = -270 maps to 270 + 0.5 * (-540) = 0, and x = 810 maps to 540. Odd source
		// sizes lose half a pixel in the integer /2.
		scaledCanvas.drawBitmap(bitmapToScale, pivotX - bitmapToScale.getWidth() / 2, pivotY - bitmapToScale.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

		// return the resized bitmap
		return scaledBitmap;

	}

	/**
	 * Fills the icon panel with one thumbnail per passcodeIconIds entry. A thumbnail's id is
	 * its index, and the same index picks the full strip from passcodeDigitStripIds, so both arrays
	 * must line up.
	 */
	public void setupDigitIcons() {
		LinearLayout iconSelection = (LinearLayout) iconLayout.findViewById(R.id.iconSelectionLayout);
		for (int f = 0; f < MainApplication.passcodeIconIds.length; f++) {
			ImageView image =  new ImageView(getActivity().getApplicationContext());
			// Thumbnails are 120 x 120 raw pixels with 10 px margins, with no density scaling.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(120, 120);
			params.setMargins(10, 10, 10, 10);
			image.setLayoutParams(params);
			image.setImageResource(MainApplication.passcodeIconIds[f]);
			image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			image.setId(f);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedIcon = v.getId();
					// This thumbnail is shown only until slice 1 replaces it in the loop below.
					digitImage1.setImageResource(MainApplication.passcodeIconIds[selectedIcon]);

					Bitmap[] iconBitmaps = new Bitmap[10];
					BitmapFactory.Options options = new BitmapFactory.Options();
					// inScaled false decodes the strip at the file's own pixel size, not scaled
					// for screen density. outWidth and outHeight therefore match the bitmap that
					// is actually returned.
					options.inScaled = false;
					options.inJustDecodeBounds = false;
					int numberOfIcons = 10;
					Bitmap scaledBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
							MainApplication.passcodeDigitStripIds[selectedIcon], options), options.outWidth, options.outHeight, true);
					for (int i=0; i<numberOfIcons; i++) {
						// The strip is cut into ten equal columns from left to right. With
						// outWidth 1000, each slice is 100 px wide and slice i starts at x = i *
						// 100, using the full strip height.
						iconBitmaps[i] = Bitmap.createBitmap(
								scaledBitmap,
								i * options.outWidth / numberOfIcons,
								0,
								options.outWidth / numberOfIcons,
								options.outHeight);

						// Slice 0 falls to default and becomes the 0 key, while slices 1 to 9 go
						// to the keys with the same digit. Each slice is saved as both the _p and
						// _n files, so both key states show the same image.
						switch (i) {
							case 1:
								digitImage1.setImageBitmap(iconBitmaps[i]);
								MainApplication.saveBitmapAsPng(iconBitmaps[i],"/res/drawable-hdpi/num_1_p.png");
								MainApplication.saveBitmapAsPng(iconBitmaps[i],"/res/drawable-hdpi/num_1_n.png");
								break;
							case 2:
								digitImage2.setImageBitmap(iconBitmaps[i]);
								MainApplication.saveBitmapAsPng(iconBitmaps[i],"/res/drawable-hdpi/num_2_p.png");
								MainApplication.saveBitmapAsPng(iconBitmaps[i],"/res/drawable-hdpi/num_2_n.png");
								break;
							case 3:
								digitImage3.setImageBitmap(iconBitmaps[i]);
								MainApplication.saveBitmapAsPng(iconBitmaps[i],"/res/drawable-hdpi/num_3_p.png");
								MainApplication.saveBitmapAsPng(iconBitmaps[i],"/res/drawable-hdpi/num_3_n.png");
								break;
							case 4:
								digitImage4.setImageBitmap(iconBitmaps[i]);
								MainApplication.saveBitmapAsPng(iconBitmaps[i],"/res/drawable-hdpi/num_4_p.png");
								MainApplication.saveBitmapAsPng(iconBitmaps[i],"/res/drawable-hdpi/num_4_n.png");
								break;
							case 5:
								digitImage5.setImageBitmap(iconBitmaps[i]);
								MainApplication.saveBitmapAsPng(iconBitmaps[i],"/res/drawable-hdpi/num_5_p.png");
								MainApplication.saveBitmapAsPng(iconBitmaps[i],"/res/drawable-hdpi/num_5_n.png");
								break;
							case 6:
								digitImage6.setImageBitmap(iconBitmaps[i]);
								MainApplication.saveBitmapAsPng(iconBitmaps[i],"/res/drawable-hdpi/num_6_p.png");
								MainApplication.saveBitmapAsPng(iconBitmaps[i],"/res/drawable-hdpi/num_6_n.png");
								break;
							case 7:
								digitImage7.setImageBitmap(iconBitmaps[i]);
								MainApplication.saveBitmapAsPng(iconBitmaps[i],"/res/drawable-hdpi/num_7_p.png");
								MainApplication.saveBitmapAsPng(iconBitmaps[i],"/res/drawable-hdpi/num_7_n.png");
								break;
							case 8:
								digitImage8.setImageBitmap(iconBitmaps[i]);
								MainApplication.saveBitmapAsPng(iconBitmaps[i],"/res/drawable-hdpi/num_8_p.png");
								MainApplication.saveBitmapAsPng(iconBitmaps[i],"/res/drawable-hdpi/num_8_n.png");
								break;
							case 9:
								digitImage9.setImageBitmap(iconBitmaps[i]);
								MainApplication.saveBitmapAsPng(iconBitmaps[i],"/res/drawable-hdpi/num_9_p.png");
								MainApplication.saveBitmapAsPng(iconBitmaps[i],"/res/drawable-hdpi/num_9_n.png");
								break;
							default:
								digitImage0.setImageBitmap(iconBitmaps[i]);
								MainApplication.saveBitmapAsPng(iconBitmaps[i],"/res/drawable-hdpi/num_0_p.png");
								MainApplication.saveBitmapAsPng(iconBitmaps[i],"/res/drawable-hdpi/num_0_n.png");
								break;
						}

					}

				}
			});
			iconSelection.addView(image);
		}

	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		try {
			// backgroundUri was set by loadThemeImages during onCreateView, which runs before
			// this. Any exception is swallowed, and the view then keeps its current image.
			if ( (!backgroundUri.toString().equals("")) ) {
				// FIT_XY stretches the background to the view's bounds without keeping its aspect
				// ratio.
				backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
				backgroundImage.setImageURI(backgroundUri);
			}
		} catch (Exception e) {
			// Do nothing to suppress error
		}
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		refresh();

		// Cancelled or failed results are ignored, and the current images stay as they are.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 0:
					pickedUri = data.getData();
					// The gallery pick is cropped to a 240:363 ratio, at most 960 x 1452 (four
					// times 240 x 363). The result is written as PNG to temp.png under the
					// external storage root.
					Uri destinationUri = Uri.fromFile(new File(MainApplication.getExternalStorageRoot() + "/temp.png"));
					UCrop userCrop = UCrop.of(pickedUri, destinationUri);
					userCrop.withAspectRatio(240, 363);
					userCrop.withMaxResultSize(960,1452);
					// Starting the crop with this fragment sends the result back to this
					// onActivityResult rather than only to the activity's.
					applyCropOptions(userCrop).start(getActivity(),this);
					break;
				case 1:
					backgroundUri = data.getData();
					// Takes the cropped temp.png as the source for overlayBitmapWithInset onto the
					// project's background file, then shows the crop output URI.
					MainApplication.overlayBitmapWithInset("/res/drawable-hdpi/thm_passlock_bg.9.png",MainApplication.getExternalStorageRoot() + "/temp.png");
					backgroundImage.setImageResource(R.drawable.app_icon);
					backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
					backgroundImage.setImageURI(UCrop.getOutput(data));
					break;
				case 2:
					backgroundUri = data.getData();
					// Unlike the crop cases, this passes the returned URI's string form as the
					// source, not temp.png.
					MainApplication.overlayBitmapWithInset("/res/drawable-hdpi/thm_passlock_bg.9.png",backgroundUri.toString());
					backgroundImage.setImageResource(R.drawable.app_icon);
					backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
					backgroundImage.setImageURI(backgroundUri);
					break;
				case UCrop.REQUEST_CROP:
					backgroundUri = data.getData();
					MainApplication.overlayBitmapWithInset("/res/drawable-hdpi/thm_passlock_bg.9.png",MainApplication.getExternalStorageRoot() + "/temp.png");
					backgroundImage.setImageResource(R.drawable.app_icon);
					backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
					backgroundImage.setImageURI(UCrop.getOutput(data));
					break;
				case 99:
					// Reloads the image that MakeIcon wrote for the element recorded in
					// selectedViewId. If the fragment was recreated while MakeIcon was open,
					// selectedViewId is back to 0 and the default case reloads nothing.
					String projectDir = MainApplication.themeBasePath + MainApplication.themeFolderName;
					switch ( selectedViewId ) {
						case R.id.pass_key_background_image:
							// The app_icon reset before each setImageURI forces a reload, even
							// though the file URI is the same one already shown.
							digitImage0.setImageResource(R.drawable.app_icon);
							digitImage0.setImageURI(Uri.parse(projectDir + "/res/drawable-hdpi/num_0_n.png"));
							break;
						case R.id.pass_key_image1:
							digitImage1.setImageResource(R.drawable.app_icon);
							digitImage1.setImageURI(Uri.parse(projectDir + "/res/drawable-hdpi/num_1_n.png"));
							break;
						case R.id.pass_key_image2:
							digitImage2.setImageResource(R.drawable.app_icon);
							digitImage2.setImageURI(Uri.parse(projectDir + "/res/drawable-hdpi/num_2_n.png"));
							break;
						case R.id.pass_key_image3:
							digitImage3.setImageResource(R.drawable.app_icon);
							digitImage3.setImageURI(Uri.parse(projectDir + "/res/drawable-hdpi/num_3_n.png"));
							break;
						case R.id.pass_key_image4:
							digitImage4.setImageResource(R.drawable.app_icon);
							digitImage4.setImageURI(Uri.parse(projectDir + "/res/drawable-hdpi/num_4_n.png"));
							break;
						case R.id.pass_key_image5:
							digitImage5.setImageResource(R.drawable.app_icon);
							digitImage5.setImageURI(Uri.parse(projectDir + "/res/drawable-hdpi/num_5_n.png"));
							break;
						case R.id.pass_key_image6:
							digitImage6.setImageResource(R.drawable.app_icon);
							digitImage6.setImageURI(Uri.parse(projectDir + "/res/drawable-hdpi/num_6_n.png"));
							break;
						case R.id.pass_key_image7:
							digitImage7.setImageResource(R.drawable.app_icon);
							digitImage7.setImageURI(Uri.parse(projectDir + "/res/drawable-hdpi/num_7_n.png"));
							break;
						case R.id.pass_key_image8:
							digitImage8.setImageResource(R.drawable.app_icon);
							digitImage8.setImageURI(Uri.parse(projectDir + "/res/drawable-hdpi/num_8_n.png"));
							break;
						case R.id.pass_key_image9:
							digitImage9.setImageResource(R.drawable.app_icon);
							digitImage9.setImageURI(Uri.parse(projectDir + "/res/drawable-hdpi/num_9_n.png"));
							break;
						case R.id.pass_key_image_backspace:
							backspaceImage.setImageResource(R.drawable.app_icon);
							// Backspace reads num_back_n.png, whereas the digit keys read
							// num_<digit>_n.png.
							backspaceImage.setImageURI(Uri.parse(projectDir + "/res/drawable-hdpi/num_back_n.png"));
							break;
						case R.id.pass_code_image:
							codeImage1.setImageResource(R.drawable.app_icon);
							codeImage2.setImageResource(R.drawable.app_icon);
							codeImage3.setImageResource(R.drawable.app_icon);
							codeImage1.setImageURI(Uri.parse(projectDir + "/res/drawable-hdpi/thm_passlock_code_image.png"));
							codeImage2.setImageURI(Uri.parse(projectDir + "/res/drawable-hdpi/thm_passlock_code_image.png"));
							codeImage3.setImageURI(Uri.parse(projectDir + "/res/drawable-hdpi/thm_passlock_code_image.png"));
							break;
						case R.id.pass_code_image_checked:
							checkedCodeImage.setImageResource(R.drawable.app_icon);
							checkedCodeImage.setImageURI(Uri.parse(projectDir + "/res/drawable-hdpi/thm_passlock_code_image_checked.png"));
							break;
						default:
							break;
					}
					break;
				case 6709:
					// Handled the same way as the crop result: temp.png goes into the background
					// file, and the crop output is shown.
					MainApplication.overlayBitmapWithInset("/res/drawable-hdpi/thm_passlock_bg.9.png",MainApplication.getExternalStorageRoot() + "/temp.png");
					backgroundImage.setImageResource(R.drawable.app_icon);
					backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
					backgroundImage.setImageURI(UCrop.getOutput(data));
					break;
				default:
					break;
			}

		}
	}

	/**
	 * Sets PNG output at quality 100 on the crop builder, then returns that builder so the call
	 * can be chained into start.
	 */
	private UCrop applyCropOptions(@NonNull UCrop uCrop) {

		final UCrop.Options options = new UCrop.Options();
		options.setCompressionFormat(Bitmap.CompressFormat.PNG);
		options.setCompressionQuality(100);

		return uCrop.withOptions(options);
	}

	public void removeOverlay() {
		// Tries both containers, so the overlay is gone whichever one holds it. removeView on a
		// container that does not hold the view leaves it unchanged, and any exception is ignored.
		try {
			overlayLayout.removeView(overlayView);
		} catch ( Exception e ) {
			// Do nothing
		}
		try {
			captureLayout.removeView(overlayView);
		} catch ( Exception e ) {
			// Do nothing
		}
	}

}
