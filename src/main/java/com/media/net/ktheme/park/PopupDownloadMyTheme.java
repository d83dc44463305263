package com.media.net.ktheme.park;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.media.net.ktheme.MainApplication;
import com.media.net.ktheme.R;
import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

/**
 * Download popup of one of the user's own Theme Park rows (ThemeParkListFragment, bMy true: the
 * download asks no confirm). Its delete button removes the row from the Theme Park and returns
 * RESULT_OK, so the list drops the row.
 */
public class PopupDownloadMyTheme extends PopupDownloadSharingTheme {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Button btnDelete = (Button) findViewById(R.id.btnDelete);
		btnDelete.setVisibility(View.VISIBLE);
		btnDelete.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				ParseObject.createWithoutData("ThemePark", objectId).deleteInBackground(new DeleteCallback() {
					public void done(ParseException e) {
						if (e == null) {
							MainApplication.showToast("테마파크에서 삭제되었습니다.");
							setResult(RESULT_OK);
							finish();
						} else {
							MainApplication.showToast("삭제 실패:" + e.getMessage());
						}
					}
				});
			}
		});
	}
}
