/*
 * Pages themes from the Parse class ThemePark that are marked open, optionally narrowed to one
 * projectName, into a ListView thirty rows at a time, and opens PopupDownloadTheme for a tapped
 * row. onCreateView builds the adapter, requests the first page and installs a scroll listener
 * that asks for the next page once the list settles at its end. The fields atListEnd, loading,
 * allLoaded and skipCount are shared between that listener and the query callback, which appends
 * rows through addThemePark and then refreshes the adapter. The adapter holds two row kinds, theme
 * rows and ad rows, told apart by rank.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import unnamed.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.media.net.ktheme.MainApplication;
import com.media.net.ktheme.R;
import com.media.net.ktheme.park.PopupDownloadTheme;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MyThemeParkListFragment extends Fragment {

	public View rootView;
	ListView listView;
	ThemeParkGridAdapter themeAdapter;
	/**
	 * Set by onScroll whenever the last row is on screen, but read only when scrolling stops, so a
	 * fling past the end starts no load until the list settles.
	 */
	boolean atListEnd = false;
	/**
	 * Number of rows appended so far, used as the skip offset of the next page; after two full
	 * pages it is 60, so the third query asks for rows 60 to 89.
	 */
	int skipCount = 0;
	/**
	 * Set only when a callback without an exception gets a null list; once true, the scroll
	 * listener stops requesting pages.
	 */
	boolean allLoaded = false;
	/**
	 * Set before a query is sent and cleared when its callback runs, so an idle scroll in between
	 * cannot send the same skip twice.
	 */
	boolean loading = false; // 요청한 페이지가 아직 오지 않음

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with attachToRoot false because the fragment returns this view and the
		// framework adds it to container itself.
		rootView = inflater.inflate(R.layout.fragment_listview, container, false);

		listView = (ListView)rootView.findViewById(R.id.listView);
        // The adapter exists before the first load, so the query callback always has an adapter to
        // add rows to and notify.
        themeAdapter = new ThemeParkGridAdapter(getActivity());
        listView.setAdapter(themeAdapter);

        // MainApplication.searchWord is passed as the projectName filter and must not be null,
        // since equals is called on it.
        loadThemeParks(skipCount, MainApplication.searchWord);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The totalItemCount check keeps an empty list from counting as the end, since 0 +
                // 0 >= 0 would hold; with 30 rows, firstVisibleItem 24 and 6 visible, 30 >= 30
                // marks the end.
                atListEnd = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loading is tied to the idle state rather than to onScroll, which fires on every
                // frame, so at most one request starts per settled scroll, and only when none is
                // in flight and the end has not been reached.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (atListEnd && !allLoaded && !loading) {
                        loadThemeParks(skipCount, MainApplication.searchWord);
                    }
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition returns the adapter's getItem, the ProjectItem at that index,
                // since this list has no header rows.
                ProjectItem selectedItem = (ProjectItem)parent.getItemAtPosition(position);
                // The project id is stored in a static application field as well as being passed
                // in the extras below.
                MainApplication.selectedProjectId = selectedItem.getProjectId();

                Intent intent = new Intent(getActivity(), PopupDownloadTheme.class);
                intent.putExtra("projectId", selectedItem.getProjectId());
                intent.putExtra("objectId", selectedItem.getObjectId());
                intent.putExtra("projectName", selectedItem.getProjectName());
                intent.putExtra("projectDesc", selectedItem.getDescription());
                intent.putExtra("author", selectedItem.getAuthor());
                intent.putExtra("thumUrl", selectedItem.thumbnailUrl);
                intent.putExtra("downloadCount", selectedItem.getDownloadCount());
                intent.putExtra("apkUrl", selectedItem.getApkUrl());
                // bMy is false here, while ThemeParkListFragment sends the same extras with true
                // to its own popup class.
                intent.putExtra("bMy", false);

                startActivity(intent);
            }
        });

		return rootView;
	}


    //테마 리스트 불러오기
    public void loadThemeParks(int skip, String thmName) {
        // Builds one page query: open themes only, optionally one exact projectName, sorted by the
        // given key string, with at most 30 rows starting at skip.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("ThemePark");
        // An empty thmName means no name filter; a non-empty one must equal projectName exactly,
        // not just contain it.
        if(!thmName.equals("")) {
            query.whereEqualTo("projectName", thmName);
        }
        query.whereEqualTo("open", true);
        query.orderByDescending("downloadCount,createDate");
        query.setLimit(30);
        query.setSkip(skip);

        // Set before the request goes out, so the scroll listener sees it at once; the callback
        // clears it before any parsing, so even a callback that throws leaves loading false.
        loading = true;
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                loading = false;
                try {
                    if (e != null) {
                        // 실패한 페이지는 다음 스크롤에서 다시 요청한다
                        MainApplication.showToast("테마 목록 불러오기 실패");
                    } else if (list == null) {
                        allLoaded = true;
                    }

                    // Each field is read in its own try, so one failing read leaves only that
                    // field at its default, empty string or 0, and the row is still added.
                    for (ParseObject anObject : list) {
                        String createDate = "";
                        String projectName = "";
                        String thumbnailUrl = "";
                        String uploadUrl = "";
                        String objectId = "";
                        String userEmail = "";
                        String author = "";
                        String description = "";
                        String directoryUuid = "";
                        int dowloadCount = 0;

                        try {
                            createDate = anObject.getString("createDate");
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        try {
                            projectName = anObject.getString("projectName");
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        try {
                            thumbnailUrl = anObject.getString("thumbNailUrl");
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        try {
                            uploadUrl = anObject.getString("uploadUrl");
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        try {
                            userEmail = anObject.getString("user_email");
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        try {
                            author = anObject.getString("author");
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        try {
                            description = anObject.getString("projectDesc");
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        try {
                            objectId = anObject.getObjectId();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        try {
                            directoryUuid = anObject.getString("directoryUUID");
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        try {
                            dowloadCount = anObject.getInt("downloadCount");
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                        // Rank 0 makes the adapter draw this row with the theme layout; rank is
                        // the only value that selects the ad layout.
                        addThemePark(createDate, dowloadCount, 0, objectId, projectName, thumbnailUrl, uploadUrl, userEmail, author, description, directoryUuid);
                        // Counted per appended row, so a short page of 12 rows after a full page
                        // of 30 moves the next skip to 42.
                        skipCount++;
                    }
                }
                catch (Exception e1){
                    e1.printStackTrace();
                }
                // Runs after the outer try, so the list is refreshed whether or not parsing got
                // through every row.
                themeAdapter.notifyDataSetChanged();
            }
        });
    }



    /*
    * 공유 테마 Adapter
    */
    class ThemeParkGridAdapter extends BaseAdapter {
        /**
         * Backs both row kinds; indexes match ListView positions because no header is added.
         */
        ArrayList<ProjectItem> items = new ArrayList<ProjectItem>();
        LayoutInflater inflater;

        public ThemeParkGridAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        public void addItem(ProjectItem it) {
            items.add(it);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int pos){
            // A rank of -1 marks an ad row (type 1); any other rank is a theme row (type 0).
            return (items.get(pos).getRank() == -1 ? 1 : 0);
        }

        @Override
        public int getViewTypeCount(){
            // Two types make ListView keep separate recycle pools, so a convertView handed to
            // getView always has the layout of that row's own type, which the lookups below depend
            // on.
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflation happens only when no view can be reused; the binding below runs for new
            // and recycled views alike.
            if (convertView == null) {
                int res = 0;
                int viewType = getItemViewType(position);
                switch (viewType) {
                    case 0:
                        res = R.layout.list_myuploadtheme;
                        break;
                    case 1:
                        res = R.layout.inc_googleadmob;
                        break;
                }
                convertView = inflater.inflate(res, parent, false);
            }

            switch( getItemViewType(position) ){
                case 0:
                    ImageView imgThumbnail = (ImageView)convertView.findViewById(R.id.imageView);
                    TextView tvProjectName = (TextView)convertView.findViewById(R.id.tvProjectName);
                    TextView tvDate = (TextView)convertView.findViewById(R.id.tvDate);
                    TextView tvObjectId = (TextView)convertView.findViewById(R.id.tvObjectId);
                    TextView tvAuthor = (TextView)convertView.findViewById(R.id.tvAuthor);
                    TextView tvDownloadCount = (TextView)convertView.findViewById(R.id.tvDownloadCount);
                    TextView tvDesc = (TextView)convertView.findViewById(R.id.tvDesc);

                    // img_loading is shown in the ImageView until the thumbnail has loaded.
                    Picasso.with(getActivity()).load(items.get(position).getThumbnailUrl()).placeholder(R.drawable.img_loading).into(imgThumbnail);

                    tvProjectName.setText(items.get(position).getProjectName());
                    tvDate.setText("등록일자 : " + items.get(position).getDate());
                    tvObjectId.setText(items.get(position).getObjectId());
                    tvAuthor.setText("테마제작자 : " + items.get(position).getAuthor());
                    tvDownloadCount.setText("다운로드 : " + String.valueOf(items.get(position).getDownloadCount())+"회");
                    tvDesc.setText("("+items.get(position).getDescription()+")");
                    break;

                case 1:
                    NativeExpressAdView mAdView = (NativeExpressAdView) convertView.findViewById(R.id.ad_view);
                    // A new AdRequest is built and loaded on every bind of an ad row, including
                    // recycled views.
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                    break;
            }

            return convertView;
        }

    }

    //리스트에 테마 추가
    public void addThemePark(String date, int downloadCount, int rank, String objectId, String projectName, String thumbnailUrl, String uploadUrl, String userEmail, String author, 	String description, String directoryUuid) {
        // The last argument is where ThemeParkListFragment passes the row's open value; this list
        // always passes false.
        themeAdapter.addItem(new ProjectItem(date, downloadCount, rank, objectId, projectName, thumbnailUrl, uploadUrl, userEmail, author, description, directoryUuid, false));
    }

}
