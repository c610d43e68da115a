/*
 * Shows the user's credit usage: a paged list of usage records, a pie chart of balance against
 * spending and, for plans that expire, a day, hour, minute and second countdown. onActivityCreated
 * binds the views and sends the first GET to getUserDetail.php with limit_start 0, and reaching
 * the last row sends the same request with limit_start set to the number of records already held.
 * Each reply arrives in onWebServiceActionComplete, which sets up the countdown and chart only
 * while no adapter exists yet, then appends records to lstData and hands off to loadRefreshList.
 * MyTimerTask lowers the shared duration once a second on the UI thread, onPause and onResume stop
 * and restart it, and at zero the screen is replaced by a fresh instance.
 */
package com.dalmevik;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmevik.adapter.AdapterStatics;
import com.dalmevik.commonutility.GlobalData;
import com.dalmevik.commonutility.PreferenceConnector;
import com.dalmevik.commonutility.WebService;
import com.dalmevik.commonutility.WebServiceListener;
import com.dalmevik.model.GraphModel;
import com.dalmevik.model.StaticsModel;
import com.dalmevik.pulltorefresh.PullToRefreshBase;
import com.dalmevik.pulltorefresh.PullToRefreshListView;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements WebServiceListener so that each WebService started by callWebService reports back to
 * onWebServiceActionComplete.
 */
public class FragViewUsage extends Fragment implements
		AdapterView.OnItemClickListener, WebServiceListener {
	// Web service constants
		public static final String TAG_DATA = "data";
		/**
		 * TAG_STATUS, TAG_CREDIT_SPEND and TAG_CREDIT_BAL are read from the top level of the
		 * reply; the other keys are read from each record in the array named by TAG_DATA.
		 */
		public static final String TAG_ID = "id";
		public static final String TAG_OWNER_ID = "owner_id";
		public static final String TAG_OWNER_TYPE = "owner_type";
		public static final String TAG_ACTION = "action";
		public static final String TAG_CREDIT_AMT = "credit_amt";
		public static final String TAG_USER_ID = "user_id";
		public static final String TAG_STATUS = "status";
		public static final String TAG_CREATED_AT = "created_at";
		public static final String TAG_CREDIT_SPEND = "credit_spend";
		public static final String TAG_CREDIT_BAL = "credit_bal";
		/**
		 * Cached root view, so a later onCreateView call returns the same tree instead of
		 * inflating again.
		 */
		private View aiView = null;

		private PullToRefreshListView mPullRefreshListView;
		private ListView actualListView;
		private GlobalData gd;
		private Context aiContext;
		private ProgressBar loadingBottomBar;
		private AdapterStatics mAdapter;

		private boolean mAlreadyLoaded = false;
		/**
		 * Set by callWebService and cleared once the reply is handled; while it is set, reaching
		 * the last row sends no request, so the same offset is not requested twice.
		 */
		private boolean isLoadingListviewAlready = false;
		private boolean isPullToLoad = false;
		private PieChart mPieChart;
		/**
		 * Slices chosen from the first reply; if it stays empty, the chart falls back to the equal
		 * two-slice placeholder in setData.
		 */
		private List<GraphModel> mainGraphData = new ArrayList<GraphModel>();
		/**
		 * Every record received so far, across all pages; its size becomes the next limit_start.
		 */
		private List<StaticsModel> lstData = new ArrayList<StaticsModel>();
		private TextView textTotalAmount;
	/**
	 * Appended to the query as limit_start and limit_end; limitstart is recomputed before each
	 * request, and limitend stays "10".
	 */
	private String limitstart = "0", limitend = "10";
	/**
	 * The value "1" selects the plan-duration countdown and the single-slice chart.
	 */
	private String isUnlimited = "";
    private int minutesExpireDays = 0;
    private LinearLayout layoutTimerView;
    private RelativeLayout layoutBalanceView;
	private Timer timer;

	private TextView lblHour, lblDay, lblMinute, lblSecond, lblTimeRemainingString;
	private int hour;
	private int day;
	private int minute;
	private int second;
	/**
	 * Seconds left on the countdown, shared by the reply handler, each timer tick and onResume.
	 */
	private long duration;
	Boolean isTimerStarted = false;
	/**
	 * Holds System.currentTimeMillis() from the last pause; onResume subtracts it to find how long
	 * the countdown was stopped.
	 */
	long timeInSecondOnPause;
	/**
	 * False while paused or after the countdown ends; timer ticks do nothing while it is false.
	 */
	Boolean IS_SCREEN_ON_FRONT = true;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (aiView == null) {
			aiView = inflater.inflate(R.layout.frag_viewusage, container,
					false);
		}
		return aiView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Setup runs once per instance, a restored one included.
			if (!mAlreadyLoaded) {
				mAlreadyLoaded = true;
				aiContext = getActivity();
				// Re-reads the view from the fragment so that every lookup below uses the tree
				// onCreateView returned.
				aiView = getView();
				gd = new GlobalData(aiContext);

				mPullRefreshListView = (PullToRefreshListView) aiView
						.findViewById(R.id.pull_refresh_list);
				loadingBottomBar = (ProgressBar) aiView
						.findViewById(R.id.bottomloadingbar);

									textTotalAmount = (TextView) aiView
											.findViewById(R.id.text_totalamount);

				layoutTimerView = (LinearLayout) aiView.findViewById(R.id.layoutTimeView);
				layoutBalanceView = (RelativeLayout) aiView.findViewById(R.id.layoutBalanceView);

				lblDay = (TextView) aiView.findViewById(R.id.lblDays);
				lblHour = (TextView) aiView.findViewById(R.id.lblHours);
				lblMinute = (TextView) aiView.findViewById(R.id.lblMinute);
				lblSecond = (TextView) aiView.findViewById(R.id.lblSeconds);
                lblTimeRemainingString = (TextView) aiView.findViewById(R.id.lblTimeRemainingString);

				// The four countdown labels share the same asset font, loaded separately for each
				// label.
				lblDay.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "digital-7.ttf"));
				lblHour.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "digital-7.ttf"));
				lblMinute.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "digital-7.ttf"));
				lblSecond.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "digital-7.ttf"));


				TextView txttitle = (TextView) aiView
						.findViewById(R.id.txttitle);
				txttitle.setText("USAGE");

				ImageView imgshowmenu = (ImageView) aiView
						.findViewById(R.id.imgshowmenu);
				// The menu icon acts as a back button on the host, which must be an ActivityMain
				// or the cast fails.
				imgshowmenu.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((ActivityMain) getActivity()).onBackPressed();
					}
				});

				// Pull gestures are off and the refresh listener does nothing; paging happens only
				// through the last-item listener below.
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
				mPullRefreshListView
						.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

							@Override
							public void onRefresh(
									PullToRefreshBase<ListView> refreshView) {
							}

						});

				mPullRefreshListView
						.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

							@Override
							public void onLastItemVisible() {
								System.out.println("On Load More======");
								if (gd.isConnectingToInternet()) {
									if (!isLoadingListviewAlready) {
										isPullToLoad = true;

										// load more data here
										if (gd.isConnectingToInternet()) {

											// The offset is the count already loaded; for example,
											// after two full pages of 10 it sends limit_start=20.
											limitstart = String.valueOf(lstData
													.size());

											String[] params_val = {
													limitstart,
													limitend
											};
											String[] params = {
													"limit_start",
													"limit_end"
											};
											HashMap<String, String> mHashMap = new HashMap<String, String>();

											// The user id comes from preferences, and the loop
											// appends both parameters, giving for example
											// getUserDetail.php?userId=<id>&limit_start=20&limit_end=10.
											String urlUserStatics = "getUserDetail.php?userId="
													+ PreferenceConnector
															.readString(
																	aiContext,
																	"userid",
																	"");

												for (int i = 0; i < params.length; i++) {
													System.out.println(params[i]
															+ "......."
															+ params_val[i]);
													urlUserStatics += "&"
															+ params[i]
															+ "="
															+ params_val[i];
												}
												System.out
														.println("urlUserStatics -----> "
																+ urlUserStatics);
												// The reply is appended to lstData, and
												// loadRefreshList then refreshes the existing
												// adapter.
												callWebService(urlUserStatics, mHashMap);

										} else {
											GlobalData.showToast(
													getResources().getString(
															R.string.error_internet),
															aiContext);
										}

										// load more data here end
									}
								} else {
									((ActivityMain) aiContext)
											.showErrorMessage(aiContext, 2, "");
									GlobalData.showToast(getResources().getString(
											R.string.error_internet), aiContext);
								}

							}

						});
				// The adapter and click listener go on the inner ListView that the pull-to-refresh
				// wrapper holds.
				actualListView = mPullRefreshListView.getRefreshableView();
				registerForContextMenu(actualListView);

				actualListView.setOnItemClickListener(this);

				// User usage data getting here
				if (gd.isConnectingToInternet()) {

					// On first setup lstData is empty, so this first request always asks from
					// offset "0".
					limitstart = String.valueOf(lstData
							.size());

					String[] params_val = {
							limitstart,
							limitend
					};
					String[] params = {
							"limit_start",
							"limit_end"
					};
					HashMap<String, String> mHashMap = new HashMap<String, String>();

					String urlUserStatics = "getUserDetail.php?userId="
							+ PreferenceConnector
									.readString(
											aiContext,
											"userid",
											"");

						for (int i = 0; i < params.length; i++) {
							System.out.println(params[i]
									+ "......."
									+ params_val[i]);
							urlUserStatics += "&"
									+ params[i]
									+ "="
									+ params_val[i];
						}
						System.out
								.println("urlUserStatics -----> "
										+ urlUserStatics);
						callWebService(urlUserStatics, mHashMap);

				} else {
					GlobalData.showToast(
							getResources().getString(
									R.string.error_internet),
									aiContext);
				}
			}
	}
	/**
	 * Configures the shared pie chart and fills it from graphData, or with the placeholder when
	 * the list is empty; mPieChart is assigned first because setData draws on it.
	 */
	private void createPieGraph(List<GraphModel> graphData){

		mPieChart = (PieChart) aiView.findViewById(R.id.pieChart1);
		Description description = new Description();
		description.setText("");
		mPieChart.setDescription(description);
		mPieChart.setBackgroundColor(Color.TRANSPARENT);

		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
				"DroidKufiRegular.ttf");
		mPieChart.setCenterTextTypeface(tf);
		mPieChart.setCenterTextTypeface(Typeface.createFromAsset(getActivity()
				.getAssets(), "DroidKufiRegular.ttf"));
		// Percent mode stays off because generatePieData already turns the amounts into
		// percentages.
		mPieChart.setUsePercentValues(false);
		mPieChart.setCenterText("");
		mPieChart.setCenterTextSize(18f);
		mPieChart.setHoleRadius(20f);
		mPieChart.setTransparentCircleRadius(25f);
		mPieChart.setDragDecelerationFrictionCoef(0.95f);
		mPieChart.setDrawHoleEnabled(true);
		mPieChart.setTransparentCircleColor(Color.WHITE);
		mPieChart.setTransparentCircleAlpha(110);
		// An angle of 270 degrees makes the first slice start at the top of the circle.
		mPieChart.setRotationAngle(270);
		mPieChart.setRotationEnabled(false);
		if (graphData.size() != 0) {
			mPieChart.setData(generatePieData(graphData));
		} else {
			setData(3, 100f);
		}
		mPieChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);

		Legend l = mPieChart.getLegend();
		l.setEnabled(false);
	}

	/**
	 * Same chart set-up as createPieGraph, used for unlimited plans; the data comes from
	 * generatePieData2, which gives each slice the value 100.
	 */
	private void createPieGraph2(List<GraphModel> graphData){

		mPieChart = (PieChart) aiView.findViewById(R.id.pieChart1);
		Description description = new Description();
		description.setText("");
		mPieChart.setDescription(description);
		mPieChart.setBackgroundColor(Color.TRANSPARENT);

		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
				"DroidKufiRegular.ttf");
		mPieChart.setCenterTextTypeface(tf);
		mPieChart.setCenterTextTypeface(Typeface.createFromAsset(getActivity()
				.getAssets(), "DroidKufiRegular.ttf"));
		mPieChart.setUsePercentValues(false);
		mPieChart.setCenterText("");
		mPieChart.setCenterTextSize(18f);
		mPieChart.setHoleRadius(20f);
		mPieChart.setTransparentCircleRadius(25f);
		mPieChart.setDragDecelerationFrictionCoef(0.95f);
		mPieChart.setDrawHoleEnabled(true);
		mPieChart.setTransparentCircleColor(Color.WHITE);
		mPieChart.setTransparentCircleAlpha(110);
		mPieChart.setRotationAngle(270);
		mPieChart.setRotationEnabled(false);
		if (graphData.size() != 0) {
			mPieChart.setData(generatePieData2(graphData));
		} else {
			setData(3, 100f);
		}
		mPieChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);

		Legend l = mPieChart.getLegend();
		l.setEnabled(false);
	}


	/**
	 * Turns each amount into its share of spend plus balance and returns one data set coloured
	 * blue and orange.
	 */
	protected PieData generatePieData(List<GraphModel> graphData) {

		int count = graphData.size();

		ArrayList<PieEntry> entries1 = new ArrayList<PieEntry>();
		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<Float> values = new ArrayList<Float>();

		// The total comes from preferences, which onWebServiceActionComplete writes before it
		// builds the chart, so the values from the current reply are used.
		Float stotal = Float.parseFloat(PreferenceConnector.readString(aiContext, "creditspend", ""))
				+ Float.parseFloat(PreferenceConnector.readString(aiContext, "creditbal", ""));

		for (int i = 0; i < graphData.size(); i++) {

			xVals.add(graphData.get(i).getName());
			Float svalue = Float.parseFloat(graphData.get(i).getAmt());
			// For example, a balance of 45 and spend of 15 give a total of 60, so the Balance
			// slice is 45/60*100 = 75 and the Spent slice is 25.
			Float result = svalue/stotal*100;

			values.add(result);

		}

		for (int i = 0; i < count; i++) {
			// The list index is passed as the entry's data object, and the entries keep the order
			// of graphData.
			entries1.add(new PieEntry(values.get(i), i));
		}
		// Colour resource ids are resolved against the activity and used in turn, one per slice.
		int[] colors = {R.color.colorBlue, R.color.colorOrange };
		PieDataSet ds1 = new PieDataSet(entries1, "Usage Graph");
		// PercentFormatter adds a percent sign to the value as it is, which is why the values are
		// computed as percentages above.
		ds1.setValueFormatter(new PercentFormatter());
		ds1.setColors(colors, getActivity());
		ds1.setSliceSpace(2f);
		return new PieData(ds1);

	}


	/**
	 * Gives every item a slice worth 100 in green; with the single "Unlimited minutes" item, the
	 * chart is one full circle labelled 100 %.
	 */
	protected PieData generatePieData2(List<GraphModel> graphData) {

		int count = graphData.size();

		ArrayList<PieEntry> entries1 = new ArrayList<PieEntry>();
		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<Float> values = new ArrayList<Float>();

		Float stotal = 100F;

		for (int i = 0; i < graphData.size(); i++) {

					xVals.add(graphData.get(i).getName());
			 		values.add(stotal);

		}

		for (int i = 0; i < count; i++) {
			entries1.add(new PieEntry(values.get(i), i));
		}
		int[] colors = {R.color.colorgreen };
		PieDataSet ds1 = new PieDataSet(entries1, "Usage Graph");
		ds1.setValueFormatter(new PercentFormatter());
		ds1.setColors(colors, getActivity());
		ds1.setSliceSpace(2f);
		return new PieData(ds1);

	}




	/**
	 * Placeholder used when there is no graph data: two equal slices of 50, green then red, drawn
	 * straight onto mPieChart.
	 */
	private void setData(int count, float range) {

		ArrayList<PieEntry> entries1 = new ArrayList<PieEntry>();

		for (int i = 0; i < 2; i++) {
			if (i == 0){
				entries1.add(new PieEntry(50f, i));
			}else{
				entries1.add(new PieEntry(50f, i));
			}
		}

		ArrayList<String> xVals = new ArrayList<String>();

		xVals.add("Balance");
		xVals.add("Spent");

		PieDataSet ds1 = new PieDataSet(entries1, "Usage Graph");
		ds1.setSliceSpace(3f);
		ds1.setSelectionShift(5f);

		int[] colors = {R.color.colorgreen, R.color.colorred };
		ds1.setColors(colors, getActivity());

		PieData d = new PieData(ds1);
		d.setValueFormatter(new PercentFormatter());
		d.setValueTextSize(11f);
		d.setValueTextColor(Color.WHITE);
		d.setValueTypeface(Typeface.createFromAsset(getActivity().getAssets(),
				"DroidKufiRegular.ttf"));

		// mPieChart must already be assigned, which createPieGraph and createPieGraph2 do before
		// calling this method.
		mPieChart.setData(d);
		// Passing null clears any highlighted slice, and invalidate redraws the chart with the new
		// data.
		mPieChart.highlightValues(null);

		mPieChart.invalidate();
	}

	/**
	 * Marks a load as running, then starts a GET whose reply comes back to
	 * onWebServiceActionComplete through this listener.
	 */
	private void callWebService(final String url,
			final HashMap<String, String> mHashMap) {

		isLoadingListviewAlready = true;
		new WebService(aiContext, "", url, mHashMap, this, "GET");

	}

	/**
	 * Parses the reply to the user-detail request. While no adapter exists, it also picks the
	 * countdown or balance layout and the chart slices. It then stores both credit figures,
	 * appends the records and refreshes the list.
	 */
	@Override
	public void onWebServiceActionComplete(String jsonresponse,
			String url) {

		System.out.println(jsonresponse + ".........jsonresponse....."
				+ url);
		StaticsModel appModel = null;
        // Declared outside the try so the remaining-minutes label at the end can show it even if
        // parsing stops partway.
        String creditBal="";
		// The reply is matched on a substring of its URL.
		if (url.contains("getUserDetail.php")) {

			try {

				JSONObject json = new JSONObject(jsonresponse);

				// Any status other than "success" skips all parsing; only the label, chart and
				// list steps after the try still run.
				if (json.getString(TAG_STATUS).equals("success")) {

					String creditSpend = json.getString(TAG_CREDIT_SPEND);
                     creditBal = json.getString(TAG_CREDIT_BAL);
                    isUnlimited = json.getString("is_unlimited");
                    // A non-integer value throws NumberFormatException, handled below like a
                    // JSONException.
                    minutesExpireDays = Integer.parseInt(json.getString("minutes_expire_days"));

					Log.e("FragViewUsage", "isUnlimited :: "+isUnlimited);
					Log.e("FragViewUsage", "minutesExpireDays :: "+minutesExpireDays);

					// While no adapter exists (before the first non-empty page is shown), the
					// timer and slices are set up; later pages skip this so they do not restart
					// the timer or add duplicate slices.
					if(mAdapter == null){
                        if (isUnlimited.equals("1")) {

                            // plan_duration is treated as minutes; for example, 1500 gives 90000
                            // seconds, which the four lines below split into 1 day, 01 h, 00 m, 00
                            // s.
                            duration = Integer.parseInt(json.getString("plan_duration"))  * 60;// seconds

                            second = (int) duration % 60;
                            minute = (int) (duration / 60) % 60;
							hour = (int) (duration / 3600) % 24;
							day = (int) (duration / (24 * 3600));

                            lblDay.setText(""
                                    + String.format("%02d", day));


                            lblHour.setText(""
                                    + String.format("%02d", hour));


                            lblMinute.setText(""
                                    + String.format("%02d", minute));


                            lblSecond.setText(""
                                    + String.format("%02d", second));
							// Ticks start one second later and repeat every second; isTimerStarted
							// lets onPause and onResume manage this timer.
							timer = new Timer();
							timer.schedule(new MyTimerTask(), 1000, 1000);
							isTimerStarted = true;
                            lblTimeRemainingString.setText(aiContext.getResources().getString(R.string.unlimited_plan_expiry));
                            layoutTimerView.setVisibility(View.VISIBLE);

							// An unlimited plan always gets one slice with the value "100", drawn
							// by createPieGraph2.
							mainGraphData.add(new GraphModel(
									"Unlimited minutes", "100"));

                        } else if (minutesExpireDays > 0) {

                            // The value is in days and is counted down as seconds.
                            duration = Integer.parseInt(json.getString("minutes_expire_days"))  * 24 * 60 * 60;// seconds

                            second = (int) duration % 60;
                            minute = (int) (duration / 60) % 60;
                            hour = (int) (duration / 3600) % 24;
                            day = (int) (duration / (24 * 3600));


                            lblDay.setText(""
                                    + String.format("%02d", day));


                            lblHour.setText(""
                                    + String.format("%02d", hour));


                            lblMinute.setText(""
                                    + String.format("%02d", minute));


                            lblSecond.setText(""
                                    + String.format("%02d", second));
                            timer = new Timer();
                            timer.schedule(new MyTimerTask(), 1000, 1000);
                            isTimerStarted = true;
                            lblTimeRemainingString.setText(aiContext.getResources().getString(R.string.tanning_course_expiry));
                            layoutTimerView.setVisibility(View.VISIBLE);
                            // The slices are added only when neither string is exactly "0";
                            // otherwise the list stays empty and the chart shows the placeholder.
                            if(!creditBal.equals("0") && !creditSpend.equals("0")) {
                                mainGraphData.add(new GraphModel(
                                        "Balance", creditBal));
                                mainGraphData.add(new GraphModel(
                                        "Spent", creditSpend));
                            }

                        } else {
                            // Without a countdown, the timer row is hidden and the balance row
                            // shown instead.
                            layoutTimerView.setVisibility(View.GONE);
                            layoutBalanceView.setVisibility(View.VISIBLE);
							if(!creditBal.equals("0") && !creditSpend.equals("0")) {
								mainGraphData.add(new GraphModel(
										"Balance", creditBal));
								mainGraphData.add(new GraphModel(
										"Spent", creditSpend));
							}
                        }
					}

					// Written before the chart is built further down, because generatePieData
					// reads these two values back from preferences.
					PreferenceConnector.writeString(aiContext, "creditspend",
							creditSpend);
					PreferenceConnector.writeString(aiContext, "creditbal",
							creditBal);

					// Every record is appended to lstData, so each page extends the list rather
					// than replacing it.
					JSONArray arr = json.getJSONArray(TAG_DATA);

					// looping through All data
					for (int i = 0; i < arr.length(); i++) {
						JSONObject c = arr.getJSONObject(i);

						// Storing each json item value in Variable
						String id = c.getString(TAG_ID);
						String ownerType = c.getString(TAG_OWNER_TYPE);
						String action = c.getString(TAG_ACTION);

						String ownerId = c.getString(TAG_OWNER_ID);
						String createdAt = c.getString(TAG_CREATED_AT);
						String creditAmt = c.getString(TAG_CREDIT_AMT);
						String userId = c.getString(TAG_USER_ID);

                        String isUnlimited1 = c.getString("is_unlimited");
                        String isLoyalty = c.getString("is_loyalty");
						// Populating the model with data
						appModel = new StaticsModel(userId, creditAmt,
								createdAt, ownerId, action, ownerType, id,isUnlimited1,isLoyalty);

						// adding the model to the list
						lstData.add(appModel);
					}
				}
			} catch (JSONException | NumberFormatException e) {
				// Both malformed JSON and a non-numeric day or duration value end here with a
				// server-error toast.
				e.printStackTrace();
				GlobalData.showToast(aiContext.getResources().getString(R.string.error_server), aiContext);
			}

						// Runs even when parsing failed; creditBal then shows whatever value it
						// held when parsing stopped.
						textTotalAmount.setText(String.format("%s: %s", aiContext.getResources().getString(R.string.remaining_minutes), creditBal));

		}

		// The chart is built while no adapter exists; isUnlimited chooses the single-slice or the
		// share-based version.
		if(mAdapter == null){
			if (isUnlimited.equals("1")){
				createPieGraph2(mainGraphData);
			}else{
				createPieGraph(mainGraphData);
			}
		}

		// The flag is cleared before the list refresh, so the next last-item event can load
		// another page.
		isLoadingListviewAlready = false;
		loadingBottomBar.setVisibility(View.GONE);
		loadRefreshList();
	}

	private int listSizeBeforeLoadMore = 0;

	/**
	 * Creates the adapter on the first non-empty data, and afterwards just tells it the list has
	 * grown.
	 */
	public void loadRefreshList() {

		if (lstData.size() == 0) {
			GlobalData.showToast("No item to show", aiContext);
		} else {
			if (mAdapter == null) {
				mAdapter = new AdapterStatics(this, getActivity(), lstData);
				actualListView.setAdapter(mAdapter);
			} else {
				// The size is compared with the size after the last refresh; for example, 20
				// before and still 20 now means the page added nothing, so the user is told there
				// are no more records.
				if(listSizeBeforeLoadMore == lstData.size()){
					GlobalData.showToast("No more record found", aiContext);
				}
				mAdapter.notifyDataSetChanged();
			}
		}
		// Saved on every call, so the next load-more compares against this count.
		listSizeBeforeLoadMore = lstData.size();
		// Call onRefreshComplete when the list has been refreshed.
		mPullRefreshListView.onRefreshComplete();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * One countdown tick. It runs on the Timer thread, so all view updates are posted to the UI
	 * thread.
	 */
	class MyTimerTask extends TimerTask {
		public void run() {


            // No tick work is done while the fragment is paused or after the countdown has ended.
            if (IS_SCREEN_ON_FRONT){

                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // At zero the timer stops and a new FragViewUsage replaces this one, which
                        // reloads the usage from the server.
                        if(duration <= 0){
							IS_SCREEN_ON_FRONT = false;
							timer.cancel();
							isTimerStarted =false;
                            switchFragment(new FragViewUsage());
                        }else{

                            // For example, 90000 becomes 89999, which displays as 01 day, 00 h, 59
                            // m, 59 s.
                            duration = duration - 1;

                            second = (int) duration % 60;
                            minute = (int) (duration / 60) % 60;
                            hour = (int) (duration / 3600) % 24;
                            day = (int) (duration / (24 * 3600));


                            lblDay.setText(""
                                    + String.format("%02d", day));


                            lblHour.setText(""
                                    + String.format("%02d", hour));


                            lblMinute.setText(""
                                    + String.format("%02d", minute));


                            lblSecond.setText(""
                                    + String.format("%02d", second));

                        }

                    }
                });

            }


		}
	}

	@Override
	public void onPause() {
		super.onPause();

		timeInSecondOnPause = System.currentTimeMillis();
		if (IS_SCREEN_ON_FRONT) {
			IS_SCREEN_ON_FRONT = false;
			if (isTimerStarted) {
				if (timer != null) {
					timer.cancel();
				}
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		IS_SCREEN_ON_FRONT = true;
		if (isTimerStarted) {
			// For example, a pause of 65400 ms takes 65 seconds off duration, because the
			// milliseconds are divided by 1000 as integers.
			int timeDifference = (int) (System.currentTimeMillis() - timeInSecondOnPause);
			duration = duration - (timeDifference / 1000);
			// A cancelled java.util.Timer cannot schedule again, so a new one is created; a delay
			// of 0 updates the labels at once.
			timer.cancel();
			timer = new Timer();
			timer.schedule(new MyTimerTask(), 0, 1000);
		}
	}

	/**
	 * Does nothing once the fragment is detached, or if the host is not an ActivityMain.
	 */
	private void switchFragment(Fragment fragment) {
		if (getActivity() == null)
			return;

		if (getActivity() instanceof ActivityMain) {
			ActivityMain ra = (ActivityMain) getActivity();
			ra.switchContentWithoutTag(fragment);
		}
	}
}
