/*
 * Shows a paged list of open "ThemePark" records whose project name starts with a search word, and
 * opens a download popup for a tapped theme. The first word comes from the launching intent; later
 * words come from the toolbar search view, and each submitted query resets paging and clears the
 * adapter. Paging depends on three fields: skipCount is the next offset, loading blocks
 * overlapping requests and endReached stops further loads. Two reward listeners store offer-wall
 * rewards as "Reward" rows. Once a reward is confirmed, they mark its row done, add its quantity
 * to the user's "point" and refresh the heart menu title.
 */
package com.media.net.ktheme.park;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;
import com.igaworks.IgawCommon;
import com.igaworks.adpopcorn.IgawAdpopcorn;
import com.igaworks.adpopcorn.IgawAdpopcornExtension;
import com.igaworks.adpopcorn.cores.model.APClientRewardItem;
import com.igaworks.adpopcorn.interfaces.IAPClientRewardCallbackListener;
import com.igaworks.interfaces.IgawRewardItem;
import com.igaworks.interfaces.IgawRewardItemEventListener;
import com.media.net.ktheme.MainApplication;
import com.media.net.ktheme.R;
import com.parse.CountCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AnalyticsTracker;
import unnamed.ProjectItem;
import unnamed.ThemeItemView;
import unnamed.AdRequest;

public class SearchTheme extends AppCompatActivity {
	ListView listView;
	ThemeAdapter themeAdapter;
	String searchWord;
	/**
	 * Offset for the next query. It grows by one for each row actually added, so after one full
	 * page of 50 the next request skips 50.
	 */
	int skipCount = 0;
	/**
	 * Set only when a query callback gets a null list. While it is true, scrolling loads nothing
	 * more. A new submitted search resets it.
	 */
	boolean endReached = false;
	boolean loading = false; // 요청한 페이지가 아직 오지 않음
	/**
	 * Written once in onCreate; element 0 holds the initial search word.
	 */
	String[] searchWordHolder = { "" };

	/**
	 * Static, so it is replaced on every onCreate and shared with the reward callbacks and the
	 * lifecycle methods below.
	 */
	public static AnalyticsTracker analytics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_theme);

		Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
		setSupportActionBar(myToolbar);
		setTitle("테마 검색");

		analytics = new AnalyticsTracker(this.getApplicationContext());
		analytics.start();
		analytics.trackEvent("테마검색 오픈");

		listView = (ListView) findViewById(R.id.listView);

		themeAdapter = new ThemeAdapter();
		listView.setAdapter(themeAdapter);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A load starts only when scrolling stops with the last row visible. It reads
				// MainApplication.searchWord rather than the field, so paging continues whichever
				// query was submitted last.
				if (scrollState == SCROLL_STATE_IDLE && atBottom) {
					if (endReached == false && !loading) {
						loadThemes(skipCount, MainApplication.searchWord);
					}
				}
			}

			// Written by onScroll and read by onScrollStateChanged; both run on this one listener
			// instance.
			boolean atBottom = false;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: with 10 rows, first visible 6 and 4 visible, 6 + 4 >= 10 gives true.
				// The totalItemCount > 0 test keeps an empty list from counting as the bottom.
				atBottom = (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) ? true : false;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ProjectItem pii = (ProjectItem) parent.getItemAtPosition(position);

				MainApplication.selectedProjectId = pii.getProjectId();

				Intent intent = new Intent(getApplicationContext(), PopupDownloadTheme.class);
				intent.putExtra("projectId", pii.getProjectId());
				intent.putExtra("objectId", pii.getObjectId());
				intent.putExtra("projectName", pii.getProjectName());
				intent.putExtra("projectDesc", pii.getDescription());
				intent.putExtra("author", pii.getAuthor());
				intent.putExtra("thumUrl", pii.thumbnailUrl);
				intent.putExtra("downloadCount", pii.getDownloadCount());
				intent.putExtra("apkUrl", pii.getApkUrl());
				intent.putExtra("bMy", false);

				startActivity(intent);
			}
		});

		// The launching intent must carry extras with "searchWord". getExtras() returns null when
		// there are none, which would throw here.
		searchWord = getIntent().getExtras().getString("searchWord");
		MainApplication.searchWord = searchWord;
		searchWordHolder[0] = searchWord;

		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		IgawCommon.startApplication(this);

		// For each pending item, this counts Reward rows with the same mediaId and RTID. If there
		// are none, it saves a new row and calls didGiveRewardItem after a successful save. If a
		// row already exists, it calls didGiveRewardItem without saving.
		IgawAdpopcornExtension.setClientRewardCallbackListener(this, new IAPClientRewardCallbackListener() {

			@Override
			public void onGetRewardInfo(boolean result, String message, APClientRewardItem[] rewardItems) {

				for (final APClientRewardItem rewardItem : rewardItems) {

					final String campaignKey = rewardItem.getCampaignKey();
					final String campaignTitle = rewardItem.getCampaignTitle();
					final String rtid = rewardItem.getRTID();
					// Here the quantity is a long; the second listener reads it as an int.
					final long quantity = rewardItem.getRewardQuantity();

					ParseQuery<ParseObject> query = ParseQuery.getQuery("Reward");
					query.whereEqualTo("mediaId", MainApplication.mediaId);
					query.whereEqualTo("RTID", rtid);

					query.countInBackground(new CountCallback() {

						@Override
						public void done(int count, ParseException e) {
							if (e == null) {
								if (count == 0) {
									String rewardDate = MainApplication.getCurrentTimestamp();

									ParseObject obj = new ParseObject("Reward");

									obj.put("user_email", MainApplication.userEmail);

									obj.put("mediaId", MainApplication.mediaId);
									obj.put("campaign_key", campaignKey);
									obj.put("campaign_title", campaignTitle);
									obj.put("RTID", rtid);
									obj.put("quantity", quantity);
									obj.put("rewardDate", rewardDate);
									obj.put("user", ParseUser.getCurrentUser());
									obj.put("signupDate", MainApplication.signupDate);
									obj.put("where", "SearchTheme");

									obj.saveInBackground(new SaveCallback() {

										@Override
										public void done(ParseException e) {
											if (e == null) {
												rewardItem.didGiveRewardItem();
											}

										}
									});

									Map<String, Object> params = new HashMap<String, Object>();
									params.put("아이디", MainApplication.mediaId);
									params.put("캠페인", campaignTitle);
									params.put("갯수", quantity);
									// Stored as quantity × 14.2, so a quantity of 10 gives about
									// 142.
									params.put("금액", quantity * 14.2);
									params.put("where", "MainActivity");

									analytics.trackEventWithParams("애드팝콘 결제", params);
								} else {
									// 이미 등록된 리워드는 지급 확인만 다시 한다
									rewardItem.didGiveRewardItem();
								}

							} else {
								MainApplication.showToast("리워드 관련 에러:" + e.getMessage());
							}
						}
					});

				}

			}

			@Override
			public void onDidGiveRewardItemResult(boolean isSaved, String message, int resultCode, final String rtid) {

				if (isSaved) {

					ParseQuery<ParseObject> query = ParseQuery.getQuery("Reward");
					query.whereEqualTo("RTID", rtid);
					query.findInBackground(new FindCallback<ParseObject>() {

						@Override
						public void done(final List<ParseObject> objects, ParseException e) {
							if (e == null) {
								if (objects.size() == 1 && !objects.get(0).getBoolean("result")) {
									for (final ParseObject obj : objects) {

										final int quantity = obj.getInt("quantity");

										// The row is marked complete before the user is credited.
										// The user's point and rewardCount are incremented only
										// after this save succeeds.
										obj.put("completedRewardKey", rtid);
										obj.put("result", true);

										obj.saveInBackground(new SaveCallback() {

											@Override
											public void done(ParseException e) {
												if (e == null) {

													// The quantity comes from the stored row, not from
													// the reward item, so the amount credited is the
													// amount that was recorded.
													ParseUser.getCurrentUser().increment("point", quantity);
													ParseUser.getCurrentUser().increment("rewardCount", 1);
													ParseUser.getCurrentUser().saveInBackground(
															new SaveCallback() {

																@Override
																public void done(ParseException e) {
																	if (e == null) {
																		updatePointTitle();

																		MainApplication.showColoredToast("하트가 지급되었습니다.",
																				Color.RED, Color.WHITE);
																	} else {
																		MainApplication.showColoredToast("리워드 지급 실패", Color.RED, Color.WHITE);
																	}
																}
															});

												} else {
													MainApplication.showColoredToast("리워드 정보 저장 실패",
															Color.RED, Color.WHITE);
												}
											}
										});
										// The loop can only run once, because the size check above
										// already requires exactly one row.
										break;
									}
								}
							} else {
								MainApplication.showColoredToast("리워드 지급 실패", Color.RED, Color.WHITE);
							}
						}
					});

				}
			}

		});

		// Follows the same record-then-credit flow for the second reward interface. The
		// differences: an existing row is only logged and didGiveRewardItem is not called again,
		// and no analytics event is sent.
		IgawCommon.setClientRewardEventListener(new IgawRewardItemEventListener() {

			@Override
			public void onGetRewardInfo(boolean result, String message, IgawRewardItem[] rewardItems) {

				for (final IgawRewardItem rewardItem : rewardItems) {

					final String campaignKey = rewardItem.getCampaignKey();
					final String campaignTitle = rewardItem.getCampaignTitle();
					final String rtid = rewardItem.getRTID();
					final int quantity = rewardItem.getRewardQuantity();

					ParseQuery<ParseObject> query = ParseQuery.getQuery("Reward");
					query.whereEqualTo("mediaId", MainApplication.mediaId);
					query.whereEqualTo("RTID", rtid);

					query.countInBackground(new CountCallback() {

						@Override
						public void done(int count, ParseException e) {
							if (e == null) {
								if (count == 0) {
									String rewardDate = MainApplication.getCurrentTimestamp();

									ParseObject obj = new ParseObject("Reward");

									obj.put("user_email", MainApplication.userEmail);

									obj.put("mediaId", MainApplication.mediaId);
									obj.put("campaign_key", campaignKey);
									obj.put("campaign_title", campaignTitle);
									obj.put("RTID", rtid);
									obj.put("quantity", quantity);
									obj.put("rewardDate", rewardDate);
									obj.put("user", ParseUser.getCurrentUser());
									obj.put("signupDate", MainApplication.signupDate);
									obj.put("where", "SearchTheme");

									obj.saveInBackground(new SaveCallback() {

										@Override
										public void done(ParseException e) {
											if (e == null) {
												rewardItem.didGiveRewardItem();
											}

										}
									});

								} else if (count >= 1) {
									Log.d("@@@@Reward", "이미 리워드 정보가 등록 되어 있음");
								}
							} else {
								MainApplication.showToast("리워드 관련 에러:" + e.getMessage());
							}
						}
					});

				}

			}

			@Override
			public void onDidGiveRewardItemResult(boolean isSaved, String message, int resultCode, final String rtid) {

				if (isSaved) {

					ParseQuery<ParseObject> query = ParseQuery.getQuery("Reward");
					query.whereEqualTo("RTID", rtid);
					query.findInBackground(new FindCallback<ParseObject>() {

						@Override
						public void done(final List<ParseObject> objects, ParseException e) {
							if (e == null) {
								if (objects.size() == 1 && !objects.get(0).getBoolean("result")) {
									for (final ParseObject obj : objects) {

										final int quantity = obj.getInt("quantity");

										obj.put("completedRewardKey", rtid);
										obj.put("result", true);

										obj.saveInBackground(new SaveCallback() {

											@Override
											public void done(ParseException e) {
												if (e == null) {

													ParseUser.getCurrentUser().increment("point", quantity);
													ParseUser.getCurrentUser().increment("rewardCount", 1);
													ParseUser.getCurrentUser().saveInBackground(
															new SaveCallback() {

																@Override
																public void done(ParseException e) {
																	if (e == null) {
																		updatePointTitle();

																		MainApplication.showColoredToast("하트가 지급되었습니다.",
																				Color.RED, Color.WHITE);
																	} else {
																		MainApplication.showColoredToast("리워드 지급 실패", Color.RED, Color.WHITE);
																	}
																}
															});

												} else {
													MainApplication.showColoredToast("리워드 정보 저장 실패",
															Color.RED, Color.WHITE);
												}
											}
										});
										break;
									}
								}
							} else {
								MainApplication.showColoredToast("리워드 지급 실패", Color.RED, Color.WHITE);
							}
						}
					});

				}
			}

		});

		// Loads the first page at offset 0 after all listeners are registered.
		loadThemes(skipCount, searchWord);
	}

	/**
	 * Builds a query for open themes, newest createDate first, at most 50 rows starting at skip.
	 * An empty word drops the prefix filter and lists all open themes. Results are appended
	 * through addItem, and the adapter is notified once at the end.
	 */
	public void loadThemes(int skip, String word) {
		Log.d("검색어", word);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("검색어", word);

		analytics.trackEventWithParams("테마검색", params);

		ParseQuery<ParseObject> query = ParseQuery.getQuery("ThemePark");
		if (!word.equals("")) {
			query.whereStartsWith("projectName", word);
		}
		query.whereEqualTo("open", true);
		query.orderByDescending("createDate");
		query.setLimit(50);
		query.setSkip(skip);

		// Set before the request so the scroll listener cannot start a second page while this one
		// is in flight.
		loading = true;
		query.findInBackground(new FindCallback<ParseObject>() {

			@Override
			public void done(List<ParseObject> objects, ParseException e) {
				// Cleared first thing in the callback, so a failed request still lets the next
				// scroll ask again.
				loading = false;
				try {
					if (e != null) {
						// 실패한 페이지는 다음 스크롤에서 다시 요청한다
						MainApplication.showToast("테마 목록 불러오기 실패");
					} else if (objects == null) {
						endReached = true;
					}
					for (ParseObject theme : objects) {
						try {
							String objectId = "";
							String projectName = "";
							String thumbNailUrl = "";
							String uploadUrl = "";
							String user_email = "";
							String author = "";
							String desc = "";
							String createDate = "";

							// Each field is read in its own try block, so a failure leaves that
							// field as "" while the rest are still read.
							try {
								createDate = theme.getString("createDate");
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							try {
								projectName = theme.getString("projectName");
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							try {
								// A missing thumbnail stays "", which getView later parses into an
								// empty Uri.
								if (theme.has("thumbNailUrl")) thumbNailUrl = theme.getString("thumbNailUrl");
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							try {
								uploadUrl = theme.getString("uploadUrl");
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							try {
								user_email = theme.getString("user_email");
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							try {
								author = theme.getString("author");
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							try {
								desc = theme.getString("projectDesc");
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							try {
								objectId = theme.getObjectId();
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							String directoryUuid = "";
							try {
								directoryUuid = theme.getString("directoryUUID");
							} catch (Exception e1) {
								e1.printStackTrace();
							}

							int downloadCount = 0;
							try {
								// getInt yields 0 when the field is absent, the same as the
								// default here.
								downloadCount = theme.getInt("downloadCount");
							} catch (Exception e1) {
								e1.printStackTrace();
							}

							addItem(createDate, downloadCount, 0, objectId, projectName, thumbNailUrl, uploadUrl, user_email,
									author, desc, directoryUuid);

							// Counted only after addItem returns. If building an item throws, the
							// loop breaks without counting it, so the next page starts from that
							// row again.
							skipCount++;
						} catch (Exception e1) {
							e1.printStackTrace();
							break;
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// Runs even after a failure, so a list cleared by a new search is still redrawn.
				themeAdapter.notifyDataSetChanged();

			}

		});
	}

	/**
	 * Restarts tracking on each resume, pairing with stop in onPause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		analytics.start();
		analytics.trackScreen("테마검색 화면");
	}

	@Override
	public void onPause() {
		analytics.stop();
		super.onPause();
	}

	/**
	 * Wraps the fields in a ProjectItem, passing 0 as state and false as the last argument, and
	 * appends it. This does not notify the adapter, so the caller must call notifyDataSetChanged.
	 */
	public void addItem(String date, int downloadCount, int state, String objectId, String projectName,
			String thumbNailUrl, String uploadUrl, String userEmail, String author, String desc,
			String directoryUuid) {
		ProjectItem item = new ProjectItem(date, downloadCount, state, objectId, projectName, thumbNailUrl, uploadUrl,
				userEmail, author, desc, directoryUuid, false);

		themeAdapter.addTheme(item);
	}

	/**
	 * Holds items in the order they were added. clear and addTheme change the list without
	 * notifying, so loadThemes redraws the list itself.
	 */
	class ThemeAdapter extends BaseAdapter {
		ArrayList<ProjectItem> items = new ArrayList<ProjectItem>();

		@Override
		public int getCount() {
			return items.size();
		}

		public void clear() {
			items.clear();
		}

		@Override
		public Object getItem(int pos) {
			return items.get(pos);
		}

		public void addTheme(ProjectItem item) {
			items.add(item);
		}

		@Override
		public long getItemId(int pos) {
			// Row ids are positions, so they change whenever the list is cleared.
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			ThemeItemView tiv;
			// Reuses the recycled row when one is passed in; otherwise it creates a new row on the
			// application context.
			if (convertView == null) {
				tiv = new ThemeItemView(getApplicationContext());
			} else {
				tiv = (ThemeItemView) convertView;
			}

			ProjectItem pi = items.get(pos);
			Uri uri = Uri.parse(pi.getThumbnailUrl());
			tiv.setThumbNailImage(uri);
			tiv.setProjectName(pi.getProjectName());
			tiv.setDate(pi.getDate());
			tiv.setObjectId(pi.getObjectId());
			tiv.setAuthor(pi.getAuthor());
			tiv.setTvDesc(pi.getDescription());
			tiv.setDownloadCnt(String.valueOf(pi.getDownloadCount()));

			return tiv;
		}

	}

	/**
	 * Set in onCreateOptionsMenu. Until then it is null, and updatePointTitle's catch swallows the
	 * resulting failure.
	 */
	Menu optionsMenu;

	MenuItem searchItem;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);

		optionsMenu = menu;
		// Called right after the menu is stored, so the heart count shows as soon as the menu
		// exists.
		updatePointTitle();

		searchItem = menu.findItem(R.id.action_search);
		SearchView sv = (SearchView) searchItem.getActionView();

		sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Paging is reset and the adapter cleared before the new query, so new results
				// start at offset 0. Updating MainApplication.searchWord lets scroll paging follow
				// the new query.
				skipCount = 0;
				endReached = false;

				themeAdapter.clear();

				MainApplication.searchWord = query;

				loadThemes(skipCount, query);
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Returning false leaves text changes to the search view's default handling; only
				// submit triggers a search.
				return false;
			}
		});

		return true;
	}

	/**
	 * Sets the heart item's title from the user's "point" field; with 5 points it reads "하트 5개".
	 * Any exception, including a null menu or no current user, is swallowed and the title is left
	 * unchanged.
	 */
	public void updatePointTitle() {
		try {
			MenuItem item = optionsMenu.findItem(R.id.action_heart);

			item.setTitle("하트 " + ParseUser.getCurrentUser().get("point") + "개");
		} catch (Exception e) {

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item does nothing but is still reported as handled.
		if (id == R.id.action_settings) {
		} else if (id == R.id.action_adpopcorn) {
			// Fetches pending rewards first, which can fire the listeners registered in onCreate,
			// then sets the user id and opens the offer wall. Each opening adds one to the user's
			// offerViewCnt.
			IgawAdpopcornExtension.getClientPendingRewardItems(this);
			IgawCommon.setUserId(MainApplication.mediaId);
			IgawAdpopcorn.openOfferWall(this);

			ParseUser.getCurrentUser().increment("offerViewCnt");
			ParseUser.getCurrentUser().saveInBackground();

			analytics.trackEvent("애드팝콘 실행");

		} else {
			// Any other item is passed to the superclass, and its result is returned.
			return super.onOptionsItemSelected(item);
		}

		return true;
	}
}
