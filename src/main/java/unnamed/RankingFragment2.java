/*
 * Shows the invite ranking: a header with the user's media id and monthly invite count, then
 * MatrixInvite rows sorted by sum in descending order, with an ad row after every tenth rank.
 * onCreateView builds the header, list and adapter, then starts two independent background loads.
 * loadMonthlyCount calls the MyMonthlyCount cloud function and writes the result into countText.
 * loadRanking fills the adapter through addRank and refreshes it once. The adapter picks a ranking
 * layout or a native ad layout depending on whether an entry's rank is 0.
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

import com.google.android.gms.ads.NativeExpressAdView;
import com.media.net.ktheme.MainApplication;
import com.media.net.ktheme.R;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RankingFragment2 extends Fragment {

    ListView listView ;

    public RankingFragment2()
    {

    }

    public View rootView;

    boolean loaded = false;
    int pageIndex = 0;
    boolean busy = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.itemlist_layout, container, false);

        listView = (ListView) rootView.findViewById(R.id.listView1);

        View header = inflater.inflate(R.layout.listitem_ranking_header, null, false);

        listView.addHeaderView(header);


        TextView mediaIdText = (TextView) header.findViewById(R.id.mediaid_text);

        mediaIdText.setText("My 아이디 : "+MainApplication.mediaId);

        // Kept in a field so the cloud callback can write into it later; it must be set before
        // loadMonthlyCount runs.
        countText = (TextView)header.findViewById(R.id.count_text);


        items = new ArrayList<>();

        adapter = new RankingAdapter(getActivity());

        listView.setAdapter(adapter);

        // The two loads run independently and either may finish first, since each touches only its
        // own view.
        loadMonthlyCount();

        loadRanking();


        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

    }

    TextView countText;

    public void loadMonthlyCount()
    {
        final HashMap<String, String> params = new HashMap<String, String>();
        // The cloud function receives only the user's media id.
        params.put("mediaId", MainApplication.mediaId);


        ParseCloud.callFunctionInBackground("MyMonthlyCount", params, new FunctionCallback<String>()
        {
            // The error argument is not consulted. A null value concatenates as the text null.
            void showCount(Object object, ParseException e)
            {
                String count = (String)object;

                countText.setText("나의 친구초대(월간) : "+count+" 건\n신규유저만 초대회수에 반영됩니다.");
            }

            @Override
            public void done(String val, ParseException e) {

                showCount(val, e);
            }
        });
    }

    public void loadRanking ()
    {
        ParseQuery<com.parse.ParseObject> query = ParseQuery.getQuery("MatrixInvite");

        query.orderByDescending("sum");

        query.findInBackground(new FindCallback<com.parse.ParseObject>() {


            @Override
            public void done(List<com.parse.ParseObject> rows, com.parse.ParseException e) {
                if (e != null) {
                    MainApplication.showToast("랭킹 불러오기 실패");
                }
                try
                {
                    // Rank counts server rows only, so ad entries never use up a number. For 25
                    // rows the adapter holds 27 entries: ranks 1 to 10, an ad, 11 to 20, an ad,
                    // then 21 to 25. Equal sums still get consecutive distinct ranks in server
                    // order.
                    int rank = 1;

                    for (com.parse.ParseObject row : rows) {

                        String objectId = "";
                        String inviteMediaId = "";
                        // Defaults used when a field read throws, so the row is still listed with
                        // an empty id or a sum of 0.
                        int sum = 0;

                        try
                        {
                            objectId = row.getObjectId();
                        }catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }

                        try
                        {
                            inviteMediaId = row.getString("inviteMediaId");
                        }catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }

                        try
                        {
                            sum = row.getInt("sum");
                        }catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }



                        addRank(objectId, rank, inviteMediaId, sum);

                        // an entry with rank 0 is shown as an ad row after every tenth rank
                        if(rank%10 == 0)
                        {
                            // The ad entry copies the row's values, but only its rank of 0 affects
                            // how it is shown.
                            addRank(objectId, 0, inviteMediaId, sum);
                        }

                        ++rank;
                    }

                }catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                // One refresh after all entries, because addItem does not notify the list.
                adapter.notifyDataSetChanged();

            }
        });
    }

    ArrayList<RankItem> items;
    RankingAdapter adapter;

    class RankingAdapter extends BaseAdapter
    {
        ArrayList<RankItem> items = new ArrayList<RankItem>();
        LayoutInflater inflater;

        public RankingAdapter(Context context)
        {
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

        public void addItem(RankItem it)
        {
            items.add(it);
        }

        @Override
        public long getItemId(int position) {
            return (long)position;
        }

        @Override
        public int getItemViewType(int position)
        {
            int nViewType = 0;

            // Rank 0 maps to the ad type 1, and every real rank maps to type 0.
            switch (items.get(position).getRank())
            {
                case 0 :
                    nViewType = 1;
                    break;
                default:
                    nViewType = 0;
                    break;
            }

            return nViewType;
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the number of distinct types returned above. ListView recycles views per
            // type, so a convertView passed in was inflated for the same type.
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if(convertView == null)
            {
                int nViewType = getItemViewType(position);
                int nLayoutId = 0;

                switch (nViewType)
                {
                    case 0 :
                        nLayoutId = R.layout.listitem_ranking_item;
                        break;
                    case 1 :
                        nLayoutId = R.layout.listitem_ad_admob_layout;
                        break;
                }

                convertView = inflater.inflate(nLayoutId, parent, false);
            }

            // Computed again because the first computation only runs when a view is inflated.
            int nViewType = getItemViewType(position);

            switch (nViewType)
            {
                case 0 :
                    TextView textView = (TextView) convertView.findViewById(R.id.ranking_mediaid_text);


                    textView.setText(items.get(position).getInviteMediaId());

                    textView = (TextView) convertView.findViewById(R.id.rank_text);
                    textView.setText(items.get(position).getRank()+"위");

                    textView = (TextView) convertView.findViewById(R.id.inviteCount_text);
                    textView.setText(items.get(position).getSum()+"회");
                    break;

                        case 1:

                            NativeExpressAdView adView = (NativeExpressAdView) convertView.findViewById(R.id.adView);

                            // A new ad request is made on every bind of an ad row, including
                            // recycled views.
                            AdRequest adRequest = new AdRequest.Builder()

                                    .build();

                            adView.loadAd(adRequest);

                            break;
            }


            return convertView;
        }
    }

    /**
     * Appends without notifying; callers refresh the adapter after the batch.
     */
    public void addRank (String objectId, int rank, String inviteMediaId, int sum)
    {
        adapter.addItem(new RankItem(objectId, rank, inviteMediaId, sum));
    }





}
