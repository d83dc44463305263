/*
 * A LinearLayout that inflates the theme_item_view row layout into itself and has setters that
 * fill its thumbnail and text fields. Constructing it runs initViews, which looks up the child
 * views, and the setters are called afterwards; most setters wrap their value in a fixed label.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.media.net.ktheme.R;
import com.squareup.picasso.Picasso;

public class ThemeItemView extends LinearLayout {

	Context context;

	ImageView thumbnailView;

	TextView projectNameView;
	TextView dateView;
	TextView objectIdView;
	TextView authorView;
	TextView downloadCountView;
	TextView descriptionView;

	public ThemeItemView(Context context) {
		super(context);

		initViews(context);
	}

	public void initViews(Context context) {
		this.context = context;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot true makes the layout's views children of this LinearLayout, and the
		// findViewById calls below then search them.
		inflater.inflate(R.layout.theme_item_view, this, true);

		thumbnailView = (ImageView) findViewById(R.id.iv_thumb_nail);
		projectNameView = (TextView) findViewById(R.id.tv_project_name);
		dateView = (TextView) findViewById(R.id.tv_date);
		objectIdView = (TextView) findViewById(R.id.tv_object_id);
		authorView = (TextView) findViewById(R.id.tv_author);
		downloadCountView = (TextView) findViewById(R.id.tv_download_count);
		descriptionView = (TextView) findViewById(R.id.tv_description);
	}

	public void setThumbNailImage(Uri image) {
		// image must be non-null, since toString is called on it for the log.
		Log.d("이미지 ", image.toString());
		Picasso.with(getContext())
         .load(image)
         .placeholder(R.mipmap.ic_launcher)
         .into(thumbnailView);
		
	}

	public void setProjectName(String name) {
		projectNameView.setText(name);
	}
	
	public void setDate(String date) {
		dateView.setText("등록일자 : " + date);
	}

	public void setObjectId(String id) {
		objectIdView.setText(id);
	}

	public void setAuthor(String author) {
		String strAuthor = author;
		// A null author is shown with a fixed placeholder name instead of null.
		if (strAuthor == null) {
			strAuthor = "익명";
		}
		authorView.setText("테마제작자 : " + strAuthor);
	}
	
	public void setDownloadCnt(String downloadCount) {
		downloadCountView.setText("다운로드 : " + downloadCount + "회");
	}

	public void setTvDesc(String description) {
		// A null description clears the field instead of showing null in parentheses.
		if(description == null) {
			descriptionView.setText("");			
		} else {
			descriptionView.setText("(" + description +")");
		}
	}
}
