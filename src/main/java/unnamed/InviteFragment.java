/*
 * Shows the current user's invite records in a list with a share-button header and lets the user
 * claim a reward per invite. onCreateView builds the list and adapter. loadInvites then queries
 * the Invite class for rows whose inviteMediaId equals MainApplication.mediaId, newest loginDate
 * first, and feeds each row through addInvite into the adapter's own list. A row's reward button
 * looks the invite up again by objectId, marks it rewarded, and increments the current user's
 * point and inviteCount. shareInvite opens a chooser limited to a fixed set of share targets
 * carrying the user's referral id.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.media.net.ktheme.MainApplication;
import com.media.net.ktheme.R;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;

public class InviteFragment extends Fragment implements AdapterView.OnItemClickListener {

    ListView listView ;

    public InviteFragment ()
    {

    }

    public View rootView;

    boolean loaded = false;
    int pageIndex = 0;
    boolean busy = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment attaches the returned view itself.
        rootView = inflater.inflate(R.layout.itemlist_layout, container, false);

        listView = (ListView) rootView.findViewById(R.id.listView1);

        View header = inflater.inflate(R.layout.listitem_invite_header, null, false);

        // The header is added before setAdapter, since older Android versions reject a header
        // added after an adapter is set. The header also takes list position 0.
        listView.addHeaderView(header);

        Button shareButton = (Button) header.findViewById(R.id.button1);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                shareInvite();

            }
        });


        items = new ArrayList<>();

        // A fresh adapter with an empty list is made on every onCreateView, so reloading the view
        // does not duplicate rows.
        adapter = new InviteAdapter(getActivity());

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);

        // Loading is asynchronous; the list shows only the header until the query callback
        // refreshes the adapter.
        loadInvites();


        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

    }

    public void shareInvite ()
    {
        // Collects one explicit intent per matching activity. Several activities from the same
        // package each add their own entry.
        List<Intent> targetedShareIntents = new ArrayList<Intent>();

        Intent share = new Intent();

        share.setAction(Intent.ACTION_SEND);
        share.setType("text/plain");

        // Asks the package manager for every activity that accepts a plain-text ACTION_SEND. When
        // none exist, the method does nothing and shows no message.
        List<ResolveInfo> resInfo =
                getActivity().getPackageManager().queryIntentActivities(share, 0);

        if (!resInfo.isEmpty()) {
            for (ResolveInfo resolveInfo : resInfo) {
                String packageName = resolveInfo.activityInfo.packageName;

                // Matching uses contains, so any package whose name includes one of these strings
                // is also accepted.
                if (packageName.contains("com.kakao.talk")
                        || packageName.contains("com.kakao.story")
                        || packageName.contains("com.facebook.katana")
                        || packageName.contains("com.twitter.android")
                        || packageName.contains("com.nhn.android.band")
                        || packageName.contains("jp.naver.line.android")
                        )
                {
                    Intent targetedShareIntent = new Intent();
                    // The component pins the intent to that exact activity, so the chooser lists
                    // it directly rather than resolving again.
                    targetedShareIntent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
                    targetedShareIntent.setAction(android.content.Intent.ACTION_SEND);
                    targetedShareIntent.setType("text/plain");

                    // The subject embeds the user's media id as the referrer, and the text carries
                    // an invite link with the same id as its rcId parameter.
                    targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, "[케이테마]\n\n하루에도 수십번 만나는 카카오톡 화면을 케이테마로 나만의 테마를 만들어 보세요!.\n\n추천인 아이디:"+ MainApplication.mediaId+"\n\n");
                    targetedShareIntent.putExtra(Intent.EXTRA_TEXT, "https://share.example/invite.html?rcId="+MainApplication.mediaId);
                    targetedShareIntent.setPackage(packageName);
                    targetedShareIntents.add(targetedShareIntent);
                }
            }
            if (!targetedShareIntents.isEmpty()) {

                // The first intent is removed to become the chooser's base, and the rest go as
                // EXTRA_INITIAL_INTENTS. With three matches, the chooser gets one base plus two
                // extra entries and none appears twice.
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "케이테마 공유");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                        targetedShareIntents.toArray(new Parcelable[] {}));

                startActivityForResult(chooserIntent, 88);
            }else
            {
                // Reached when share activities exist but none matched the package filter.
                MainApplication.showToast("공유할 어플이 없네요.");
            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> av, View v, int position, long id) {

    }


    public void loadInvites ()
    {
        // Only invites whose inviteMediaId equals this user's media id are fetched, newest
        // loginDate first. Each result row is appended in that order.
        ParseQuery<com.parse.ParseObject> query = ParseQuery.getQuery("Invite");

        query.whereEqualTo("inviteMediaId", MainApplication.mediaId);

        query.orderByDescending("loginDate");

        query.findInBackground(new FindCallback<com.parse.ParseObject>() {


            @Override
            public void done(List<com.parse.ParseObject> invites, com.parse.ParseException e) {
                // After the error toast, execution continues. If invites is null, the for loop
                // throws, and the outer catch still lets notifyDataSetChanged run.
                if (e != null) {
                    MainApplication.showToast("초대 목록 불러오기 실패");
                }
                try
                {
                    for (com.parse.ParseObject invite : invites) {

                        // Defaults used when a field read throws. Each field has its own try, so
                        // one bad field keeps only that value at "" or false and the row is still
                        // added.
                        String objectId = "";
                        String loginDate = "";
                        String mediaId = "";
                        String email = "";
                        boolean reward = false;

                        String sortOfReward = "";

                        try
                        {
                            objectId = invite.getObjectId();
                        }catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }

                        try
                        {
                            loginDate = invite.getString("loginDate");
                        }catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }

                        try
                        {
                            mediaId = invite.getString("mediaId");
                        }catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }

                        try
                        {
                            email = invite.getString("user_email");
                        }catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }

                        try
                        {
                            reward = invite.getBoolean("reward");
                        }catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }

                        try
                        {
                            sortOfReward = invite.getString("sortOfReward");
                        }catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }

                        // Arguments go in the order loginDate then mediaId; addInvite reorders
                        // them for the InviteItem constructor.
                        addInvite(objectId, loginDate, mediaId, email, reward, sortOfReward);
                    }
                }catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                // One refresh after the whole batch, because addItem itself does not notify the
                // list.
                adapter.notifyDataSetChanged();

            }
        });
    }

    ArrayList<InviteItem> items;
    public InviteAdapter adapter;

    /**
     * Keeps its own item list, separate from the fragment's items field. addItem appends without
     * notifying, so callers refresh after adding a batch.
     */
    class InviteAdapter extends BaseAdapter
    {
        ArrayList<InviteItem> items = new ArrayList<InviteItem>();
        LayoutInflater inflater;

        public InviteAdapter(Context context)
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

        public void addItem(InviteItem it)
        {
            items.add(it);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; the list has no stable server ids.
            return (long)position;
        }

        @Override
        public int getItemViewType(int position)
        {
            // Every row uses the same layout, which matches the single view type reported below.
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflates only when there is no recycled view. Every text and the button are rebound
            // below, so a reused view never shows a previous row's data.
            if(convertView == null)
            {
                int nViewType = getItemViewType(position);
                int nLayoutId = 0;

                switch (nViewType)
                {
                    case 0 :
                        nLayoutId = R.layout.listitem_invite;
                        break;
                }

                convertView = inflater.inflate(nLayoutId, parent, false);
            }

            TextView textView = (TextView) convertView.findViewById(R.id.invite_id_text);

            textView.setText(items.get(position).getObjectId());

            textView = (TextView) convertView.findViewById(R.id.invite_date_text);
            textView.setText("날 자 : "+items.get(position).getLoginDate());

            textView = (TextView) convertView.findViewById(R.id.invite_mediaid_text);
            textView.setText("초대아이디 : "+items.get(position).mediaId);

            final Button rewardButton = (Button) convertView.findViewById(R.id.reward_button);


            // The button state is derived from the item's rewarded flag on every bind. Rebinding a
            // row whose claim never completed shows it enabled again.
            if(!items.get(position).isRewarded())
            {
                rewardButton.setVisibility(View.VISIBLE);
                rewardButton.setEnabled(true);
                rewardButton.setText("하트 받기");
            }else
            {
                rewardButton.setVisibility(View.VISIBLE);
                rewardButton.setEnabled(false);
                rewardButton.setText("보상 완료");
            }

            // A new listener is set on every bind, so a recycled view's button refers to the row
            // now shown rather than the one it was first made for.
            rewardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The button is disabled right away, before the server answers, so repeated
                    // taps during the request do not start more claims.
                    rewardButton.setEnabled(false);
                    rewardButton.setText("보상 완료");

                    final InviteItem item = items.get(position);

                    ParseQuery<com.parse.ParseObject> query = ParseQuery.getQuery("Invite");

                    // The lookup is by objectId, so at most the one invite shown in this row is
                    // expected.
                    query.whereEqualTo("objectId", item.getObjectId());

                    query.findInBackground(new FindCallback<com.parse.ParseObject>() {

                        @Override
                        public void done(List<ParseObject> parseObjects, com.parse.ParseException e) {

                            if(e == null)
                            {
                                // An empty result returns with no message, leaving the button in
                                // its claimed look until the row is rebound.
                                if(parseObjects.size() < 1)
                                {
                                    return;
                                }

                                for (com.parse.ParseObject parseObject : parseObjects)
                                {


                                    // The invite is marked rewarded on the server first. The
                                    // user's counters are only touched after that save succeeds.
                                    parseObject.put("reward", true);

                                    parseObject.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {

                                            if (e == null) {

                                                // Both counters go up by one on the current user and
                                                // are sent together in a single save. If that save
                                                // fails, the invite stays marked rewarded on the
                                                // server while the item keeps its old flag.
                                                ParseUser.getCurrentUser().increment("point", 1);
                                                ParseUser.getCurrentUser().increment("inviteCount", 1);


                                                ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
                                                    @Override
                                                    public void done(ParseException e) {
                                                        if (e == null) {

                                                            // The local flag changes only after both saves
                                                            // succeed, so later rebinds keep the button
                                                            // disabled.
                                                            item.setRewarded(true);

                                                            MainApplication.showColoredToast("하트가 지급되었습니다.", Color.RED, Color.WHITE);
                                                        } else {
                                                            MainApplication.showColoredToast("리워드 지급 실패", Color.RED, Color.WHITE);
                                                        }

                                                    }
                                                });

                                            }else
                                            {
                                                MainApplication.showColoredToast("리워드 정보 저장 실패",Color.RED, Color.WHITE);
                                            }

                                        }
                                    });

                                    // only the first match is rewarded
                                    break;
                                }
                            }else
                            {
                                MainApplication.showColoredToast("리워드 지급 실패",Color.RED, Color.WHITE);
                            }
                        }
                    });




                }
            });

            // The title first gets the date line. It is then overwritten for the three known
            // reward kinds; any other sortOfReward, or null, keeps the date. For example, SIGNUP
            // gives the new-user reward label.
            textView = (TextView) convertView.findViewById(R.id.invite_title_text);
            textView.setText("날 자 : "+items.get(position).getLoginDate());

            // Constant-first equals lets a null sortOfReward fall through every branch without
            // throwing.
            if("INVITE".equals(items.get(position).getSortOfReward()))
            {
                textView.setText("친구초대 보상");
            }else if("INVITE_ACCEPT".equals(items.get(position).getSortOfReward()))
            {
                textView.setText("친구초대 승인 보상");
            }else if("SIGNUP".equals(items.get(position).getSortOfReward()))
            {
                textView.setText("신규유저 보상");
            }

            return convertView;
        }
    }

    public void addInvite (String objectId, String loginDate, String mediaId, String email, boolean rewarded, String sortOfReward)
    {
        // Reorders the arguments to match the constructor's objectId, mediaId, loginDate order.
        adapter.addItem(new InviteItem(objectId, mediaId, loginDate, email, rewarded, sortOfReward));
    }


}
