/*
 * A LinearLayout row that inflates popup_project_search into itself. It exposes setters that
 * format project fields into its text views, and it loads a thumbnail with Picasso.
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

// popup_project_search.xml 레이아웃을 보여주기 위한 View.
public class ProjectItemView2 extends LinearLayout {
	TextView descriptionView ;
	TextView downloadCountView;
	TextView statusView;
	TextView projectNameView;
    TextView dateView, objectIdView, authorView;
	ImageView thumbnailView;
    Context context;

	public ProjectItemView2(Context context) {
		super(context);

		inflateLayout(context);
	}



	public void inflateLayout(Context context) {
        this.context = context;
		LayoutInflater inflater =
			(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, this view becomes the parent of the inflated layout, so the
		// findViewById calls below search it.
		inflater.inflate(R.layout.popup_project_search, this, true);
		thumbnailView = (ImageView)findViewById(R.id.thumbNail) ;

		projectNameView = (TextView)findViewById(R.id.tv_title) ;
        dateView = (TextView)findViewById(R.id.tv_date) ;
        objectIdView = (TextView)findViewById(R.id.tv_object_id) ;
        authorView = (TextView) findViewById(R.id.tv_author);
        downloadCountView = (TextView)findViewById(R.id.tv_download) ;
        descriptionView = (TextView)findViewById(R.id.tv_desc) ;
        statusView = (TextView)findViewById(R.id.tvStatus) ;
	}
	public TextView getTvStatus() {
        return statusView;
    }
    public void setTvStatus(String status) {
        statusView.setText(status);
    }
	public void setThumbNailImage(Uri uri) {
        // The log call reads uri first, so a null uri throws here before Picasso runs.
        Log.d("이미지 ", uri.toString());
		// Picasso shows the placeholder image in thumbnailView while the requested image loads.
		Picasso.with(getContext())
                .load(uri)
				.placeholder( R.drawable.no_image_icon )
				.into(thumbnailView);
	}
	public void setProjectName(String projectName) {
        projectNameView.setText(projectName) ;
    }
    public void setDate(String date) { dateView.setText("등록일자 : " + date); }
    public void setObjectId(String objectId) { objectIdView.setText(objectId); }
    public void setAuthor(String author) {
        // A null author is replaced by a fixed default name before the prefix is added.
        if ( author == null )
            author = "익명" ;
        authorView.setText("테마제작자 : " + author); }
	public void setDownloadCnt(String downloadCnt) {
        // The count is inserted between a fixed prefix and suffix exactly as given; it is not
        // parsed as a number.
        downloadCountView.setText("다운로드 : " + downloadCnt + "회") ; }
	public void setTvDesc(String desc) {
	    // A null description clears the text; otherwise the text is wrapped in parentheses, so
	    // "blue" becomes "(blue)".
	    if ( desc == null )
	        descriptionView.setText("") ;
	    else
		    descriptionView.setText("(" + desc + ")" );
	}
}
