/*
 * Edits a theme's toast look: a preview of the toast background, two text labels and an app icon,
 * recolored from palette swatches and an alpha seek bar. Final choices are written into the
 * theme's XML resources and, for the background, into a regenerated nine-patch PNG under the
 * project folder. onCreateView inflates the layout, wires the floating buttons and preview taps,
 * applies the saved colors, then builds the popup sheets and after them the swatches, which read
 * the color sheet layout that setupSheets inflates. Each tap on a target sets selectedTargetId,
 * and applyColor and onActivityResult switch on it to decide what to recolor or reload. File paths
 * are built from MainApplication's themeBasePath and themeFolderName, which loadPreferences fills.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.media.net.ktheme.MainApplication;
import com.media.net.ktheme.MakeIcon;
import com.media.net.ktheme.R;
import com.media.net.ktheme.ThemeActivity;
import com.robertlevonyan.views.customfloatingactionbutton.CustomFloatingActionButton;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ThemeEditorFragment2 extends Fragment {
	CustomFloatingActionButton fabTop, fabBottom;
	/**
	 * Resource id of the element being edited; 0 matches no case in applyColor or
	 * onActivityResult, so colors are ignored until a target is picked.
	 */
	int selectedTargetId = 0;
	private AnchorPopup pickerSheet, toastSheet;
	private FullWidthPopup colorSheet, panelSheet;
	RelativeLayout colorSheetLayout, pickerSheetLayout, toastPanel, overlayContainer, swatchContainer;
	TextView sheetTitle, textLabel, projectLabel;
	/**
	 * Highlight created by MainApplication.addOverlayImageView for the current target;
	 * removeOverlays is called before each new one is created and assigned here.
	 */
	ImageView selectedSwatch, iconPreview, overlayView, toastPreview;
	/**
	 * Set by onActivityResult for request codes 0 and 1; passlockImageUri is shown again in
	 * onViewStateRestored.
	 */
	Uri toastImageUri, passlockImageUri;
	private SeekBar alphaSeekBar;
	View rootView;

	public static ThemeEditorFragment2 newInstance(){
		return new ThemeEditorFragment2();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_themeeditor,container,false);
		loadPreferences();

		//overlay container
		overlayContainer = (RelativeLayout) rootView.findViewById(R.id.overlayContainer);

		//floating action buttons
		fabTop = (CustomFloatingActionButton) rootView.findViewById(R.id.FABtop);
		// Both floating buttons cast the host to ThemeActivity, so a tap under any other activity
		// throws ClassCastException.
		fabTop.setOnFabClickListener(new FabClickListener() {
			@Override
			public void onFabClick(View v) {
				((ThemeActivity)getActivity()).checkPrefaceExpiry();
			}
		});

		fabBottom = (CustomFloatingActionButton) rootView.findViewById(R.id.FABbottom);
		fabBottom.setOnFabClickListener(new FabClickListener() {
			@Override
			public void onFabClick(View v) {
				((ThemeActivity)getActivity()).shareThemeToKakao();
			}
		});
		//toast elements
		toastPreview = (ImageView)rootView.findViewById(R.id.IMGtoast_preview);
		// pickerSheet is only created later in setupSheets, but taps can only arrive after
		// onCreateView has returned.
		toastPreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeOverlays();
				overlayView = MainApplication.addOverlayImageView(rootView,getActivity(),toastPreview,false);
				pickerSheet.show(toastPreview);
			}
		});
		textLabel = (TextView)rootView.findViewById(R.id.TXJfont_label_9_toast);
		projectLabel = (TextView)rootView.findViewById(R.id.TXJproject_id);

		//icon
		iconPreview = (ImageView)rootView.findViewById(R.id.IMGicon);
		iconPreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeOverlays();
				overlayView = MainApplication.addOverlayImageView(rootView,getActivity(),iconPreview,false);
				// The icon target goes to MakeIcon under request code 99, and onActivityResult
				// then reloads icon.png from the project folder for this target.
				selectedTargetId = R.id.IMGicon;
				Intent makeIconIntent = new Intent(getActivity(), MakeIcon.class);
				makeIconIntent.putExtra("selectedObject",selectedTargetId);
				startActivityForResult(makeIconIntent,99);
			}
		});

		swatchContainer = (RelativeLayout)rootView.findViewById(R.id.swatchContainer);
		// Needs toastPreview, both labels and iconPreview to be found already, since it colors
		// them at once.
		applyToastColors();
		setupSheets();
		// Must come after setupSheets, which inflates colorSheetLayout; the other order throws
		// NullPointerException.
		setupColorSwatches();

		return rootView;
	}

	public void refreshLayout(){

	}

	/**
	 * Records the display's current pixel width and height into MainApplication's shared fields,
	 * and needs the fragment attached.
	 */
	public void storeScreenSize() {
		final DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();

		MainApplication.screenWidth = displayMetrics.widthPixels;
		MainApplication.screenHeight = displayMetrics.heightPixels;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Posted so that it runs once the view is attached, by which time getActivity returns the
		// host.
		view.post(new Runnable() {
			@Override
			public void run() {
				storeScreenSize();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		loadPreferences();
	}

	/**
	 * Reads the ThemeOnResume preferences only while themeBasePath is null or empty, and each
	 * missing key becomes an empty string or false.
	 */
	public void loadPreferences() {
		if (MainApplication.themeBasePath==null||MainApplication.themeBasePath.equals("")){
			SharedPreferences prefs = getActivity().getSharedPreferences("ThemeOnResume", Context.MODE_PRIVATE);
			MainApplication.themeBasePath = prefs.getString("gDefaultPath", "");
			MainApplication.themeFolderName = prefs.getString("gCurrentProjectId", "");
			MainApplication.projectName = prefs.getString("projectName", "");
			MainApplication.accountName = prefs.getString("user_email", "");
			MainApplication.mediaId = prefs.getString("mediaId","");
			MainApplication.isProjectOpen = prefs.getBoolean("open", false);
		}
	}

	public void applyToastColors(){
		// Makes sure themeBasePath and themeFolderName are filled before the icon path below is
		// built from them.
		loadPreferences();
		String mainColorText = MainApplication.readXmlElementText("/res/values/project.xml","string","thm_general_toast_bg.9.png");
		int mainColor;
		// Any text that does not parse as a color, including a null or empty one, throws here and
		// is replaced by the fixed default.
		try{
			mainColor = Color.parseColor(mainColorText);
		}catch (Exception e){
			mainColor = Color.parseColor("#f8ed42");
		}
		toastPreview.setBackgroundColor(mainColor);

		String descriptiveColorText = MainApplication.readXmlAttribute("/res/color/thm_general_toast_new_message_font_color.xml","item","android:color");
		int descriptiveColor;
		try{
			descriptiveColor = Color.parseColor(descriptiveColorText);
		}catch(Exception e){
			descriptiveColor = Color.parseColor("#5c3800");
		}

		textLabel.setTextColor(descriptiveColor);
		projectLabel.setTextColor(descriptiveColor);
		// Setting a resource clears the view's stored URI, so the setImageURI call below always
		// reloads the file, even when the path has not changed.
		iconPreview.setImageResource(R.drawable.ic_image);
		iconPreview.setImageURI(Uri.parse(MainApplication.themeBasePath+MainApplication.themeFolderName+"/res/drawable-hdpi/icon.png"));
	}

	/**
	 * Combines the swatch's RGB with the seek bar's alpha and previews the result on the target
	 * chosen by selectedTargetId; when isFinal is true it also saves the result.
	 */
	public void applyColor(int targetColor,boolean isFinal){
		int colorWithAlpha;
		int alphaValue = alphaSeekBar.getProgress();
		// Clamping keeps the alpha at two hex digits, because a single digit would make a color
		// string that parseColor rejects; for example progress 5 becomes 17, which is "11".
		if(alphaValue<17){alphaValue = 17;}

		//set transparency as seek bar progress value
		String hexString = Integer.toHexString(targetColor);
		String hexAlpha = Integer.toHexString(alphaValue);
		// substring(2,8) drops the alpha digits from the eight-digit hex string, which needs
		// targetColor's alpha byte to be at least 0x10; for example progress 200 with 0xff3366cc
		// gives "c8" plus "3366cc", which is #c83366cc.
		colorWithAlpha = Color.parseColor("#"+hexAlpha+hexString.substring(2,8));

		switch(selectedTargetId){
			case R.id.IMGtoast_preview:
				toastPreview.setBackgroundColor(colorWithAlpha);
				if(isFinal){
					// The saved hex always has eight digits because alpha is at least 17, and
					// applyToastColors reads it back with parseColor.
					MainApplication.writeXmlElementText("/res/values/project.xml","string","thm_general_toast_bg.9.png","#"+Integer.toHexString(colorWithAlpha));

					// The base image comes from the app's assets rather than the project folder,
					// so each final pick starts from the original image and does not build on the
					// last saved one.
					Bitmap sourceBitmap = loadAssetBitmap("thm_general_toast_bg.9.png");
					Bitmap targetBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
					Paint paint = new Paint();
					paint.setDither(true);
					// set anti alias so it smooths the edges
					paint.setFlags(Paint.ANTI_ALIAS_FLAG);

					android.graphics.Canvas canvas = new android.graphics.Canvas();
					canvas.setBitmap(targetBitmap);
					// Initialize the Bitmap
					canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					canvas.drawBitmap(sourceBitmap, 0, 0, paint);
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(colorWithAlpha);
					// Only the rectangle from (11,11) to (34,28) is painted over; everything
					// outside it, including the outer one-pixel nine-patch border, stays as copied
					// from the asset.
					canvas.drawRect(11, 11, 34, 28, paint);
					// Overwrites any earlier version in the project's drawable-hdpi folder.
					String outputfile = MainApplication.themeBasePath+MainApplication.themeFolderName+"/res/drawable-hdpi/thm_general_toast_bg.9.png";

					try {
						FileOutputStream outputStream;
						outputStream = new FileOutputStream(outputfile);
						// PNG is lossless, so the quality argument of 100 does not change the
						// output.
						targetBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
						outputStream.close();
						targetBitmap.recycle();
						sourceBitmap.recycle();
					}catch (Exception e){
						e.printStackTrace();
					}
				}
				break;
			// Recolors both the label and the project id text, and on final saves the color as the
			// android:color attribute of the item element.
			case R.id.TXJfont_label_9_toast:
				textLabel.setTextColor(colorWithAlpha);
				projectLabel.setTextColor(colorWithAlpha);
				if(isFinal){
					MainApplication.writeXmlAttribute("/res/color/thm_general_toast_new_message_font_color.xml","item","android:color","#"+Integer.toHexString(colorWithAlpha));
				}
				break;
		}
	}

	/**
	 * Builds three rows of square color swatches from MainApplication's palette arrays inside the
	 * color sheet, and hooks the alpha seek bar so that dragging previews a color and lifting
	 * saves it.
	 */
	public void setupColorSwatches(){
		//set up color swatches
		sheetTitle = (TextView)colorSheetLayout.findViewById(R.id.TXJsheet_title);

		alphaSeekBar = (SeekBar) colorSheetLayout.findViewById(R.id.seekBarClue);
		alphaSeekBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Nothing happens until a swatch has been tapped, because the color comes from the
				// selected swatch's background.
				if(selectedSwatch!=null){
					if(event.getAction()==MotionEvent.ACTION_MOVE) {
						ColorDrawable buttonColor = (ColorDrawable) selectedSwatch.getBackground();
						int inputColor = buttonColor.getColor();
						applyColor(inputColor,false);
					}else if(event.getAction()==MotionEvent.ACTION_UP){
						ColorDrawable buttonColor = (ColorDrawable) selectedSwatch.getBackground();
						int inputColor = buttonColor.getColor();
						applyColor(inputColor,true);
					}
				}
				// Returning false lets the SeekBar handle the touch too, so its progress still
				// moves.
				return false;
			}
		});
		// Starts fully opaque; the handlers in setupSheets preset it again for each target they
		// open.
		alphaSeekBar.setProgress(255);

		// Each swatch is a square of this size with 4-pixel margins on every side.
		int finalWidth = MainApplication.getIconSizeForDensity();
		TableRow firstRow = (TableRow)colorSheetLayout.findViewById(R.id.firstRow);
		for(int i=0;MainApplication.paletteRow1.length>i;i++) {
			ImageView swatchView = new ImageView(getActivity().getApplicationContext());
			TableRow.LayoutParams iconParams = new TableRow.LayoutParams(finalWidth, finalWidth);
			iconParams.topMargin = 4;
			iconParams.bottomMargin = 4;
			iconParams.leftMargin = 4;
			iconParams.rightMargin = 4;
			swatchView.setLayoutParams(iconParams);
			swatchView.setBackgroundColor(Color.parseColor(MainApplication.paletteRow1[i]));
			swatchView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// The same ids from 0 upward repeat in all three rows; the handlers work on the
			// clicked view itself and do not use its id.
			swatchView.setId(i);
			swatchView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap selects the swatch for later seek-bar drags and also saves the color
					// at once with the current alpha.
					selectedSwatch = (ImageView)v;
					ColorDrawable buttonColor = (ColorDrawable) v.getBackground();
					int inputColor = buttonColor.getColor();
					applyColor(inputColor,true);
				}
			});
			firstRow.addView(swatchView);
		}

		TableRow secondRow = (TableRow)colorSheetLayout.findViewById(R.id.secondRow);
		// The second and third rows are built exactly like the first, from paletteRow2 and
		// paletteRow3.
		for(int i=0;MainApplication.paletteRow2.length>i;i++) {
			ImageView swatchView = new ImageView(getActivity().getApplicationContext());
			TableRow.LayoutParams iconParams = new TableRow.LayoutParams(finalWidth, finalWidth);
			iconParams.topMargin = 4;
			iconParams.bottomMargin = 4;
			iconParams.leftMargin = 4;
			iconParams.rightMargin = 4;
			swatchView.setLayoutParams(iconParams);
			swatchView.setBackgroundColor(Color.parseColor(MainApplication.paletteRow2[i]));
			swatchView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			swatchView.setId(i);
			swatchView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedSwatch = (ImageView)v;
					ColorDrawable buttonColor = (ColorDrawable) v.getBackground();
					int inputColor = buttonColor.getColor();
					applyColor(inputColor,true);
				}
			});
			secondRow.addView(swatchView);
		}

		TableRow thirdRow = (TableRow)colorSheetLayout.findViewById(R.id.thirdRow);
		for(int i=0;MainApplication.paletteRow3.length>i;i++) {
			ImageView swatchView = new ImageView(getActivity().getApplicationContext());
			TableRow.LayoutParams iconParams = new TableRow.LayoutParams(finalWidth, finalWidth);
			iconParams.topMargin = 4;
			iconParams.bottomMargin = 4;
			iconParams.leftMargin = 4;
			iconParams.rightMargin = 4;
			swatchView.setLayoutParams(iconParams);
			swatchView.setBackgroundColor(Color.parseColor(MainApplication.paletteRow3[i]));
			swatchView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			swatchView.setId(i);
			swatchView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedSwatch = (ImageView)v;
					ColorDrawable buttonColor = (ColorDrawable) v.getBackground();
					int inputColor = buttonColor.getColor();
					applyColor(inputColor,true);
				}
			});
			thirdRow.addView(swatchView);
		}
	}

	/**
	 * Inflates four popups: the toast menu and the picker are anchored, while the panel and the
	 * color sheet are full width. Each button either sets the sheet title and selectedTargetId,
	 * presets the seek bar and opens the color sheet over swatchContainer, or starts MakeIcon
	 * under request code 99.
	 */
	public void setupSheets(){
		RelativeLayout toastMenuLayout = (RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.menu_toast,null);
		toastSheet = new AnchorPopup(getActivity(), R.style.SelectionPopupTheme, toastMenuLayout, toastMenuLayout);
		Button bubbleBgButton = (Button)toastMenuLayout.findViewById(R.id.BTNbubble_bg);
		bubbleBgButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// sheetTitle is looked up later in setupColorSwatches, but this handler can only
				// run after both methods have finished.
				sheetTitle.setText("<암호> 텍스트 컬러");
				selectedTargetId = R.id.TXJfont_label_9;
				toastSheet.dismiss();
				alphaSeekBar.setProgress(255);
				alphaSeekBar.setVisibility(View.INVISIBLE);
				colorSheet.show(swatchContainer);
			}
		});

		Button fontLabelButton = (Button)toastMenuLayout.findViewById(R.id.BTNtext_color);
		fontLabelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sheetTitle.setText("설명글 텍스트 컬러");
				selectedTargetId = 2131296974;
				toastSheet.dismiss();
				alphaSeekBar.setProgress(255);
				alphaSeekBar.setVisibility(View.INVISIBLE);
				colorSheet.show(swatchContainer);
			}
		});

		Button iconButton = (Button)toastMenuLayout.findViewById(R.id.BTNicon);
		iconButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toastSheet.dismiss();
				selectedTargetId = 2131296970;
				Intent makeIconIntent = new Intent(getActivity(), MakeIcon.class);
				makeIconIntent.putExtra("selectedObject",selectedTargetId);
				startActivityForResult(makeIconIntent,99);
			}
		});

		Button selectionIconButton = (Button)toastMenuLayout.findViewById(R.id.BTNicon2);
		selectionIconButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toastSheet.dismiss();
				selectedTargetId = R.id.IMGicon_selection;
				Intent makeIconIntent = new Intent(getActivity(), MakeIcon.class);
				makeIconIntent.putExtra("selectedObject",selectedTargetId);
				startActivityForResult(makeIconIntent,99);
			}
		});

		toastPanel = (RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.menu_panel,null);
		panelSheet = new FullWidthPopup(getActivity(), R.style.SelectionPopupTheme, toastPanel, toastPanel);

		colorSheetLayout = (RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.menu_colors,null);
		colorSheet = new FullWidthPopup(getActivity(), R.style.SelectionPopupTheme, colorSheetLayout, colorSheetLayout);

		pickerSheetLayout = (RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.menu_picker,null);
		pickerSheet = new AnchorPopup(getActivity(), R.style.SelectionPopupTheme, pickerSheetLayout, pickerSheetLayout);
		Button toastPreviewButton = (Button)pickerSheetLayout.findViewById(R.id.BTNtoast_bg);
		toastPreviewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeOverlays();
				overlayView = MainApplication.addOverlayImageView(rootView,getActivity(),toastPreview,false);
				sheetTitle.setText("토스트 배경 이미지");
				selectedTargetId = R.id.IMGtoast_preview;
				pickerSheet.dismiss();
				// The background target starts at alpha 200 with the bar visible, so an immediate
				// swatch tap saves a color with c8 as its alpha.
				alphaSeekBar.setProgress(200);
				alphaSeekBar.setVisibility(View.VISIBLE);
				colorSheet.show(swatchContainer);
			}
		});
		Button textColorButton = (Button)pickerSheetLayout.findViewById(R.id.BTNtoast_text);
		textColorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeOverlays();
				overlayView = MainApplication.addOverlayImageView(rootView,getActivity(),textLabel,false);
				sheetTitle.setText("토스트 텍스트 컬러");
				selectedTargetId = R.id.TXJfont_label_9_toast;
				pickerSheet.dismiss();
				alphaSeekBar.setProgress(255);
				// For text the bar is hidden and alpha is pinned at 255, so text colors are always
				// fully opaque.
				alphaSeekBar.setVisibility(View.INVISIBLE);
				colorSheet.show(swatchContainer);
			}
		});
	}

	//define asset stream
	private Bitmap loadAssetBitmap(String filename){
		// If opening fails, the error is printed and decodeStream receives null, so the result is
		// null when the asset is missing or cannot be decoded; errors while closing are ignored.
		AssetManager assetManager = getActivity().getAssets();

		InputStream inputBM = null;

		try {
			inputBM = assetManager.open(filename);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap bm = BitmapFactory.decodeStream(inputBM);
		try {
			if (inputBM != null) inputBM.close();
		} catch (IOException e) {
		}
		return bm;
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState){
		// Shows the picked passlock image again; before any pick the field is null, and the
		// NullPointerException is swallowed, leaving the preview unchanged.
		try{
			if(!passlockImageUri.toString().equals("")){
				toastPreview.setScaleType(ImageView.ScaleType.FIT_XY);
				toastPreview.setImageURI(passlockImageUri);
			}
		}catch (Exception e){

		}
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent i){
		super.onActivityResult(requestCode, resultCode, i);
		refreshLayout();

		if(resultCode == Activity.RESULT_OK){
			switch (requestCode){
				case 0:
					// Code 0 only stores the picked URI and shows a red toast message.
					toastImageUri = i.getData();
					MainApplication.showColoredToast("화면에 맞게 자르기를 먼저 수행하세요.",Color.RED,Color.WHITE);
					break;
				case 1:
					// Code 1 passes the picked image to overlayBitmapWithInset for the passlock
					// background PNG and then shows it in the toast preview; setting the resource
					// first makes setImageURI reload the image even for a repeated URI.
					passlockImageUri = i.getData();
					MainApplication.overlayBitmapWithInset("/res/drawable-hdpi/thm_passlock_bg.9.png",passlockImageUri.toString());
					toastPreview.setImageResource(R.drawable.ic_image);
					toastPreview.setScaleType(ImageView.ScaleType.FIT_XY);
					toastPreview.setImageURI(passlockImageUri);
					break;
				// Code 99 returns from MakeIcon; only the IMGicon target reloads icon.png here,
				// and any other target leaves the views as they are.
				case 99:
					String basePath = MainApplication.themeBasePath+MainApplication.themeFolderName;

					switch(selectedTargetId){
						case R.id.IMGicon:
							iconPreview.setImageResource(R.drawable.ic_image);
							iconPreview.setImageURI(Uri.parse(basePath+"/res/drawable-hdpi/icon.png"));
							break;
					}
					break;
			}
		}
	}

	//remove overlays
	public void removeOverlays(){
		// removeView ignores a view that is not a child, so trying both containers does nothing to
		// the one that does not hold the overlay.
		try{
			overlayContainer.removeView(overlayView);
		}catch (Exception e){

		}
		try{
			swatchContainer.removeView(overlayView);
		}catch (Exception e){

		}
	}
}
