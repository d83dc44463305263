/*
 * Builds one project list row by inflating the item_projectlist layout into this LinearLayout,
 * with setters that push a thumbnail URI and three text values into its child views. The child
 * views are looked up once in initViews, so the setters work only after construction has finished.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.media.net.ktheme.R;

public class ProjectItemView extends LinearLayout{
	Context context;
	ImageView thumbnailView;
	TextView projectNameView;
	TextView dateView;
	TextView objectIdView;

	public ProjectItemView(Context context) {
		super(context);
		initViews(context);
	}

	public void initViews(Context context){
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this view makes the layout's children direct children of the row, which is
		// why findViewById on this finds them; calling initViews again would add a second set of
		// children.
		inflater.inflate(R.layout.item_projectlist,this,true);

		thumbnailView = (ImageView)findViewById(R.id.IMGthumbnail);
		projectNameView = (TextView)findViewById(R.id.TXJname);
		dateView = (TextView)findViewById(R.id.TXJdate);
		objectIdView = (TextView)findViewById(R.id.TXJobjectId);
	}

	public void setThumbNailImage(Uri thumbNailPath){
		thumbnailView.setImageURI(thumbNailPath);
	}

	public void setProjectName(String projectName){
		projectNameView.setText(projectName);
	}

	public void setDate(String date){
		dateView.setText(date);
	}

	public void setObjectId(String objectId){
		this.objectIdView.setText(objectId);
	}

}
