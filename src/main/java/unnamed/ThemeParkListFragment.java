/*
 * Pages the user's own themes from ThemePark into a ListView with the same skip-and-limit scheme
 * as the shared theme list, with skipCount, loading, allLoaded and atListEnd shared between the
 * scroll listener and the query callback. A row tap stores its position in selectedPosition before
 * starting the popup with request code 1, and onActivityResult depends on that field to know which
 * row to drop. Rows are drawn by ProjectItemView2 instances rather than inflated layouts, and each
 * shows a status chosen by the theme's open flag.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.media.net.ktheme.MainApplication;
import com.media.net.ktheme.R;
import com.media.net.ktheme.park.PopupDownloadMyTheme;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the themes whose mediaId equals MainApplication.mediaId, newest first, 30 per page.
 * Tapping a row opens PopupDownloadMyTheme, and an OK result removes that row.
 */
public class ThemeParkListFragment extends Fragment {

	public View rootView;
	ListView listView;
	ThemeParkAdapter themeAdapter;
	boolean atListEnd = false;
	int skipCount = 0;
	boolean allLoaded = false;
	boolean loading = false; // 요청한 페이지가 아직 오지 않음
	/**
	 * Adapter index of the last tapped row; it has to still point at that row when the popup
	 * returns, because deleteSelectedTheme removes by index.
	 */
	int selectedPosition = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_listview, container, false);

		listView = (ListView)rootView.findViewById(R.id.listView);
		themeAdapter = new ThemeParkAdapter();
		// No header is added, so ListView positions equal adapter indexes, which selectedPosition
		// relies on.
		listView.setAdapter(themeAdapter);

		loadThemeParks(skipCount);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Same end test as the shared list: the empty-list guard keeps 0 + 0 >= 0 from
				// counting as the end.
				atListEnd = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					if (atListEnd && !allLoaded && !loading) {
						loadThemeParks(skipCount);
					}
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				ProjectItem selectedItem = (ProjectItem)parent.getItemAtPosition(position);
				selectedPosition = position;
				MainApplication.selectedProjectId = selectedItem.getProjectId();

				Intent intent = new Intent(getActivity(), PopupDownloadMyTheme.class);
				intent.putExtra("projectId", selectedItem.getProjectId());
				intent.putExtra("objectId", selectedItem.getObjectId());
				intent.putExtra("projectName", selectedItem.getProjectName());
				intent.putExtra("projectDesc", selectedItem.getDescription());
				intent.putExtra("author", selectedItem.getAuthor());
				intent.putExtra("thumUrl", selectedItem.thumbnailUrl);
				intent.putExtra("downloadCount", selectedItem.getDownloadCount());
				intent.putExtra("apkUrl", selectedItem.getApkUrl());
				// bMy is true here, where the shared list sends false to PopupDownloadTheme.
				intent.putExtra("bMy", true);

				// Request code 1 is the value onActivityResult checks before it deletes a row.
				startActivityForResult(intent, 1);
			}
		});

		return rootView;
	}


	public void deleteSelectedTheme() {
		Log.d("테마파크", "onDeleteThemePark-selectRow:"+String.valueOf(selectedPosition));
		// Removes the row at selectedPosition; the notifyDataSetChanged call after it is what
		// makes the ListView redraw without that row.
		themeAdapter.removeItem(selectedPosition);
		themeAdapter.notifyDataSetChanged();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK together with request code 1 removes a row, so a cancelled popup leaves
		// the list as it is.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {
				//테마파일 삭제
				deleteSelectedTheme();

				Log.d("테마파크", "테마파일 삭제");
			}
		}
	}


	//테마 리스트 불러오기
	public void loadThemeParks(int skip) {
		ParseQuery<ParseObject> query = ParseQuery.getQuery("ThemePark"); //클래스 이름을 씀.
		// Reads MainApplication.mediaId each time a page is requested, so every page uses the
		// value it holds at that moment.
		query.whereEqualTo("mediaId", MainApplication.mediaId);
		query.orderByDescending("createDate");
		query.setLimit(30);
		query.setSkip(skip);

		// Set before sending and cleared first in the callback, so an idle scroll during the
		// request cannot start a second query with the same skip.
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
						boolean open = false;

						try{ createDate = anObject.getString("createDate"); } catch (Exception e1){ e1.printStackTrace(); }
						try{ projectName = anObject.getString("projectName"); } catch (Exception e1){ e1.printStackTrace(); }
						// The has check leaves thumbnailUrl empty when the key is absent; getView
						// still passes that empty string to Uri.parse.
						try{ if (anObject.has("thumbNailUrl")) thumbnailUrl = anObject.getString("thumbNailUrl"); } catch (Exception e1){ e1.printStackTrace(); }
						try{ uploadUrl = anObject.getString("uploadUrl"); } catch (Exception e1){ e1.printStackTrace(); }
						try{ userEmail = anObject.getString("user_email"); } catch (Exception e1){ e1.printStackTrace(); }
						try{ author = anObject.getString("author"); } catch (Exception e1){ e1.printStackTrace(); }
						try{ description = anObject.getString("projectDesc"); } catch (Exception e1){ e1.printStackTrace(); }
						try{ objectId = anObject.getObjectId(); } catch (Exception e1){ e1.printStackTrace(); }
						try{ directoryUuid = anObject.getString("directoryUUID"); } catch (Exception e1){ e1.printStackTrace(); }
						try{ dowloadCount = anObject.getInt("downloadCount"); } catch (Exception e1){ e1.printStackTrace(); }
						// Unlike the shared list, this list reads open from the server, and
						// getView uses it to choose the status label.
						try{ open = anObject.getBoolean("open"); } catch (Exception e1){ e1.printStackTrace(); }

						addThemePark(createDate, dowloadCount, 0, objectId, projectName, thumbnailUrl, uploadUrl, userEmail, author, description, directoryUuid, open);
						skipCount++;
					}

				}
				catch (Exception e1){
					e1.printStackTrace();
				}
				themeAdapter.notifyDataSetChanged();
			}
		});
	}


	//리스트에 테마 추가
	public void addThemePark(String date, int downloadCount, int rank, String objectId, String projectName, String thumbnailUrl, String uploadUrl, String userEmail, String author, 	String description, String directoryUuid, boolean open) {
		themeAdapter.addItem(new ProjectItem(date, downloadCount, rank, objectId, projectName, thumbnailUrl, uploadUrl, userEmail, author, description, directoryUuid, open));
	}



	/*
    * 테마 목록 Adapter
    */

	class ThemeParkAdapter extends BaseAdapter {
		ArrayList<ProjectItem> items = new ArrayList<ProjectItem>();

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

		public void removeItem(int position) {
			items.remove(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// No inflater is kept; rows are ProjectItemView2 instances, and a recycled convertView
			// is reused after a cast, which works because this adapter has one view type.
			ProjectItemView2 view;

			if (convertView == null) {
				view = new ProjectItemView2(getActivity());
			} else {
				view = (ProjectItemView2) convertView;
			}

			ProjectItem item = items.get(position);

			view.setThumbNailImage(Uri.parse(item.getThumbnailUrl()));
			view.setProjectName(item.getProjectName());
			view.setDate(item.getDate());
			view.setObjectId(item.getObjectId());
			view.setAuthor(item.getAuthor());
			view.setTvDesc(item.getDescription());
			view.setDownloadCnt(String.valueOf(item.getDownloadCount()));

			// Open themes show the approved label, and all others show the awaiting-approval
			// label.
			if( item.isOpen() )
				view.setTvStatus("승인");
			else
				view.setTvStatus("승인대기중");

			return view;
		}
	}


}
