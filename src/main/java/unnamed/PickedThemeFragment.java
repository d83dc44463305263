/*
 * Shows a paged list of picked, open themes from the Parse "ThemePark" class and opens a download
 * popup for the tapped row. onCreateView builds the list and its adapter and asks for the first
 * page. The scroll listener asks for the next page once scrolling stops at the end of the list.
 * loadThemes' callback turns each result into a ProjectItem through addItem, advances skipCount
 * and refreshes the adapter. The scroll listener and the query callback share skipCount, loading
 * and noMoreData, which decide whether a next page is requested and where it starts.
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

public class PickedThemeFragment extends Fragment {

	public View rootView;
	ListView listView;
	PickedThemeAdapter adapter;
	/**
	 * Set on every scroll event but read only when scrolling settles, so a page load waits until
	 * the user stops at the bottom.
	 */
	boolean atListEnd = false;
	/**
	 * Number of result rows already turned into list items; it is the skip offset of the next
	 * query, so pages do not overlap.
	 */
	int skipCount = 0;
	/**
	 * Once true, reaching the end of the list asks for no further pages; only a null result list
	 * in the callback sets it.
	 */
	boolean noMoreData = false;
	boolean loading = false; // 요청한 페이지가 아직 오지 않음

	public PickedThemeFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_main, container, false);
		listView = (ListView) rootView.findViewById(R.id.listView);
		adapter = new PickedThemeAdapter(getActivity());
		listView.setAdapter(adapter);
		// The first page starts at offset 0 and uses whatever search word is currently stored
		// globally.
		loadThemes(skipCount, MainApplication.searchWord);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True when the last visible row reaches the end of the adapter, e.g. first 20
				// plus 10 visible >= 30 total; the totalItemCount check keeps an empty list from
				// counting as the end.
				atListEnd = (totalItemCount > 0)
						&& (firstVisibleItem + visibleItemCount >= totalItemCount);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					if (atListEnd) {
						// The loading check stops a second request for the same offset while the
						// first is still pending.
						if (noMoreData == false && !loading) {
							loadThemes(skipCount, MainApplication.searchWord);
						}
					}
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View vi, int pos,
					long id) {
				// Positions map straight to adapter items because no header views are added to
				// this list.
				ProjectItem target = (ProjectItem) parent
						.getItemAtPosition(pos);

				// Set before the popup starts, so it already holds this row's project id when the popup
				// runs.
				MainApplication.selectedProjectId = target.getProjectId();
				Intent intent = new Intent(getActivity(), PopupDownloadTheme.class);
				intent.putExtra("projectId", target.getProjectId());
				intent.putExtra("objectId", target.getObjectId());
				intent.putExtra("projectName", target.getProjectName());
				intent.putExtra("projectDesc", target.getDescription());
				intent.putExtra("author", target.getAuthor());
				intent.putExtra("thumUrl", target.thumbnailUrl);
				intent.putExtra("downloadCount", target.getDownloadCount());
				intent.putExtra("apkUrl", target.getApkUrl());
				intent.putExtra("bMy", false);

				startActivity(intent);

			}
		});

		return rootView;
	}

	/**
	 * The skipCount parameter shadows the field; the callback advances the field, not this
	 * argument. searchWord must be non-null, since equals is called on it.
	 */
	public void loadThemes(int skipCount, String searchWord) {
		// Builds the query for open and picked ThemePark rows, newest createDate first, 30 per
		// page starting at skipCount; a non-empty searchWord must equal projectName exactly.
		ParseQuery<ParseObject> query = ParseQuery
				.getQuery("ThemePark");
		// An empty searchWord drops the projectName filter and returns all picked, open
		// themes.
		if (!searchWord.equals(""))
			query.whereEqualTo("projectName",
					searchWord);
		query.whereEqualTo("open", true);
		query.whereEqualTo("pick", true);
		query.orderByDescending("createDate");
		query.setLimit(30);
		query.setSkip(skipCount);
		// Set before the asynchronous call and cleared first thing in done, so the scroll listener
		// treats the request as pending until its callback runs, whether it succeeded or failed.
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
						noMoreData = true;
					}
					// Each field is read in its own try block, so a failing read leaves only that
					// field at its initial value and the other fields are still read.
					for (ParseObject pObj : list) {

						String strDate = "";
						String strProjectName = "";
						String strThumbNailUrl = "";
						String strUploadUrl = "";
						String strObjID = "";
						String strEmail = "";
						String strAuthor = "";
						String strProjectDesc = "";
						String strDirectoryUUID = "";
						int iDownloadCount = 0;

						try {
							strDate = pObj
									.getString("createDate");
						} catch (Exception ex) {
							ex.printStackTrace();
						}

						try {
							strProjectName = pObj
									.getString("projectName");
						} catch (Exception ex) {
							ex.printStackTrace();
						}

						try {
							strThumbNailUrl = pObj
									.getString("thumbNailUrl");
						} catch (Exception ex) {
							ex.printStackTrace();
						}

						try {
							strUploadUrl = pObj
									.getString("uploadUrl");
						} catch (Exception ex) {
							ex.printStackTrace();
						}

						try {
							strEmail = pObj
									.getString("user_email");
						} catch (Exception ex) {
							ex.printStackTrace();
						}

						try {
							strAuthor = pObj
									.getString("author");
						} catch (Exception ex) {
							ex.printStackTrace();
						}

						try {
							strProjectDesc = pObj
									.getString("projectDesc");
						} catch (Exception ex) {
							ex.printStackTrace();
						}

						try {
							strObjID = pObj.getObjectId();
						} catch (Exception ex) {
							ex.printStackTrace();
						}

						try {
							strDirectoryUUID = pObj
									.getString("directoryUUID");
						} catch (Exception ex) {
							ex.printStackTrace();
						}

						try {
							iDownloadCount = pObj
									.getInt("downloadCount");
						} catch (Exception ex) {
							ex.printStackTrace();
						}

						// a failure here stops reading the remaining results
						addItem(strDate, iDownloadCount,
								0
								, strObjID, strProjectName, strThumbNailUrl,
								strUploadUrl, strEmail, strAuthor,
								strProjectDesc, strDirectoryUUID);
						// Counted only after addItem returns, so skipCount matches the rows
						// actually added; after a full page of 30, the next query skips 30.
						PickedThemeFragment.this.skipCount++;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// Runs even after an error, so rows added before a failure still appear.
				adapter.notifyDataSetChanged();

			}
		});
	}

	/**
	 * rank is stored in the ProjectItem and compared against -1 by getItemViewType; the only
	 * caller passes 0, which selects the full row layout.
	 */
	public void addItem(String date, int downloadCount, int rank,
			String objectId, String projectName, String thumbnail_url,
			String apkUrl, String userEmail, String author, String description, String directoryUuid) {

		ProjectItem item = new ProjectItem(date, downloadCount, rank, objectId,
				projectName, thumbnail_url, apkUrl, userEmail, author, description, directoryUuid, false);

		adapter.addItem(item);
	}

	/**
	 * Backs the list with an ArrayList that only grows; getCount, getItem and getItemId all index
	 * into it by position.
	 */
	class PickedThemeAdapter extends BaseAdapter {
		ArrayList<ProjectItem> items = new ArrayList<ProjectItem>();
		LayoutInflater inflater;

		public PickedThemeAdapter(Context context) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		/**
		 * Does not notify the list; the caller refreshes once with notifyDataSetChanged after a
		 * whole page.
		 */
		public void addItem(ProjectItem item) {
			items.add(item);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// *커스텀 레이아웃*
		// 1) Adapter에 getViewTypeCount() 와 getItemViewType() 메소드를 오버라이드 해야함.
		// ListView 에서는 getViewTypeCount() 의 숫자 만큼의 layout 을
		// getItemViewType() 결과에 따라 사용한다.
		//
		// 2) getViewTypeCount() 는 ListView 에서 필요한 레이아웃 종류가 몇개인지 알려주는 것임
		// 10이 리턴되면 내부적으로 0~9까지의 정수가 레이아웃의 종류로 사용됨. 필요한 레이아웃의 종류가 1개 일 때는
		// 1을 리턴하면 되는데 이렇게 오버라이드 하지 않으면 디폴트 값은 1임.
		@Override
		public int getItemViewType(int position) {
			// Rank -1 selects the empty-row layout (type 1); any other rank, including the 0
			// passed by addItem, gets the full row (type 0).
			if (items.get(position).getRank() == -1) {
				return 1;
			} else {
				return 0;
			}
		}

		@Override
		public int getViewTypeCount() {
			// Must cover both values getItemViewType returns, so ListView keeps a separate recycle
			// pool per type and a recycled view always matches its row's type.
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// layoutType first holds the view type and is then overwritten with the layout
				// resource to inflate.
				int layoutType = getItemViewType(position);
				switch (layoutType) {
				case 0:
					layoutType = R.layout.theme_item_view;
					break;
				case 1:
					layoutType = R.layout.theme_item_empty;
					break;
				default:
					break;
				}

				// Passing the parent gives the row its layout params, and attachToRoot false
				// leaves adding the row to ListView.
				convertView = inflater.inflate(layoutType, parent, false);
			}
			// Rows are inflated only when there is no recycled view, but fields are bound on every
			// call, because a recycled view still shows the previous row's data.
			switch (getItemViewType(position)) {
			case 0:
				ImageView thumbNail = (ImageView) convertView
						.findViewById(R.id.iv_thumb_nail);
				TextView tvProjectName = (TextView) convertView
						.findViewById(R.id.tv_project_name);
				TextView tvDate = (TextView) convertView
						.findViewById(R.id.tv_date);
				TextView tvObjectId = (TextView) convertView
						.findViewById(R.id.tv_object_id);
				TextView tvAuthor = (TextView) convertView
						.findViewById(R.id.tv_author);
				TextView tvDownloadCount = (TextView) convertView
						.findViewById(R.id.tv_download_count);
				TextView tvDescription = (TextView) convertView
						.findViewById(R.id.tv_description);
				
				// Picasso shows the launcher icon in the ImageView until the thumbnail loads.
				Picasso.with(getActivity())
		         .load(items.get(position).getThumbnailUrl())
		         .placeholder(R.mipmap.ic_launcher)
		         .into(thumbNail);
				tvProjectName.setText(items.get(position).getProjectName());
				tvDate.setText("등록일자 : " + items.get(position).getDate());
				tvObjectId.setText(items.get(position).getObjectId());
				tvAuthor.setText("테마제작자 : " + items.get(position).getAuthor());
				tvDownloadCount.setText("다운로드 : "
						+ String.valueOf(items.get(position)
								.getDownloadCount()) + "회");
				tvDescription.setText("(" + items.get(position).getDescription() + ")");
				break;
			case 1:
				// Empty rows have no fields to bind.
				break;
			}
			return convertView;
		}

	}
}
