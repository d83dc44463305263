/*
 * Shows a ranking list under a header holding the user's media id and a monthly count.
 * onCreateView adds the header and sets the adapter, then starts two independent background
 * requests: a Parse cloud function whose result is written into countText, and a query on
 * MatrixThemePark sorted by sum, whose rows are appended with ranks and then displayed.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.media.net.ktheme.MainApplication;
import com.media.net.ktheme.R;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RankingFragment extends Fragment {

	public View rootView;
	ListView listView;
	TextView countText;
	RankAdapter rankAdapter;
	boolean atListEnd = false;
	int pageOffset = 0;
	boolean allLoaded = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_listview, container, false);

		listView = (ListView)rootView.findViewById(R.id.listView);

		// Inflated with a null parent and added before setAdapter, which is the order older
		// ListView versions require for header views.
		View header = inflater.inflate(R.layout.list_header_my_monthly_cnt, null, false);
		listView.addHeaderView(header);

		TextView idText = (TextView)header.findViewById(R.id.tvMyId);
		idText.setText("My 아이디 : " + MainApplication.mediaId);

		// Kept as a field so the cloud function callback can fill it in later.
		countText = (TextView)header.findViewById(R.id.tvMonthlyCnt);

		rankAdapter = new RankAdapter(getActivity());
		listView.setAdapter(rankAdapter);

		loadMyMonthlyCount();
		loadMatrixRanking();

		return rootView;
	}


    @Override
    public void onResume() {
        super.onResume();
    }

	//월간 테마파크 등록 수 불러오기
	public void loadMyMonthlyCount() {

		HashMap<String,String> params = new HashMap<String,String>();
		params.put("mediaId", MainApplication.mediaId);

        // The result is cast to String; a failure shows a toast and leaves the header count
        // unchanged.
        ParseCloud.callFunctionInBackground("MyMonthlyThemeParkCount", params, new FunctionCallback() {
            public void done(Object result, ParseException e) {
				showCount((String) result, e);
			}

			// The Throwable overload casts its argument to ParseException and delegates, so both
			// overloads share the same error handling in showCount.
			public void done(Object result, Throwable exception) {
				done(result, (ParseException)exception);
			}

            private void showCount(String result, ParseException e){
				if (e != null) {
					MainApplication.showToast("랭킹 불러오기 실패");
					return;
				}
				countText.setText(result);
			}
        });
    }



	public void loadMatrixRanking() {

		ParseQuery<ParseObject> query = ParseQuery.getQuery("MatrixThemePark");
		// No limit or skip is set, so the whole ranking comes from one request, capped by the
		// server's default row limit.
		query.orderByDescending("sum");

		query.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> list, ParseException e) {
				if (e != null) {
					MainApplication.showToast("랭킹 불러오기 실패");
				}
				try {
					// Rank is the row's place in the sorted result, starting at 1, so equal sums
					// still get different ranks: sums 12, 12 and 7 become ranks 1, 2 and 3.
					int rank = 1;
					for (ParseObject anObject : list) {
						String id = "";
						String mediaId = "";
						String author = "";
						int sum = 0;


						try{ id = anObject.getObjectId(); } catch (Exception e1){ e1.printStackTrace(); }
						try{ mediaId = anObject.getString("mediaId"); } catch (Exception e1){ e1.printStackTrace(); }
						try{ author = anObject.getString("author"); } catch (Exception e1){ e1.printStackTrace(); }
						try { sum = anObject.getInt("sum"); } catch(Exception e1) { e1.printStackTrace(); }

						// The label puts mediaId and author on two lines: mediaId m1 and author a1
						// give m1, a line break, then (a1).
						addRankItem(id, rank, mediaId +"\n("+author+")", sum);
						rank++;
					}
				}
				catch (Exception e1){
					e1.printStackTrace();
				}
				// Called after the outer try, so rows added before any failure are still shown.
				rankAdapter.notifyDataSetChanged();
			}
		});
	}



	//리스트에 랭킹 추가
	public void addRankItem(String objectId, int rank, String label, int sum) {
		rankAdapter.addItem(new RankItem(objectId, rank, label, sum));
	}



    /*
    * 랭킹 Adapter
    */
	class RankAdapter extends BaseAdapter {
		ArrayList<RankItem> items = new ArrayList<RankItem>();
		LayoutInflater inflater;

		public RankAdapter(Context context) {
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

		public void addItem(RankItem it) {
			items.add(it);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int pos){
			// This adapter has one row kind only; the switch in getView keeps the same shape as
			// the other adapters.
			return 0;
		}

		@Override
		public int getViewTypeCount(){
			return 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				int res = 0;
				int viewType = getItemViewType(position);
				switch (viewType) {
					case 0:
						res = R.layout.list_rankingmonthlycount;
						break;
				}

				convertView = inflater.inflate(res, parent, false);
			}

			switch( getItemViewType(position) ){
				case 0:
					TextView tvInviteId = (TextView)convertView.findViewById(R.id.tvInviteId);
					tvInviteId.setText(items.get(position).getInviteMediaId());

					TextView tvRank = (TextView)convertView.findViewById(R.id.tvRank);
					tvRank.setText(items.get(position).getRank()+"위");

					TextView tvSum = (TextView)convertView.findViewById(R.id.tvSum);
					tvSum.setText(items.get(position).getSum()+"회");

					break;
			}

			return  convertView;
		}

	}



}
