/*
 * Hosts the post-login screens in the content_frame container and loads FragHome on first
 * creation. When online at startup it fetches getOffer.php. The offer listener may then show an
 * update prompt or an offer dialog. A connection error panel is switched by showErrorMessage and
 * hideNoConnectionError, and tapping it retries by loading FragViewUsage. Each onResume runs
 * updateTokenTimer, which is throttled by the KEY_TIME preference and posts the device token to
 * doUpdateToken.php. Token replies reach this activity's own listener method, while offer replies
 * go to the separate webServiceListener field. Back presses on the payment fragments are
 * intercepted so that an open web view asks before leaving.
 */
package com.dalmevik;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmevik.commonutility.GlobalData;
import com.dalmevik.commonutility.GlobalVariables;
import com.dalmevik.commonutility.PreferenceConnector;
import com.dalmevik.commonutility.WebService;
import com.dalmevik.commonutility.WebServiceListener;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMain extends FragmentActivity implements	WebServiceListener {

	private Context aiContext;
	private Fragment mContent;
	private ActionBar actbar;
	private ImageView imgSearch, imgRemoveSearchText, imgClickSearch;
	private RelativeLayout laySearch, layConnection;
	private EditText edtSearch;
	private Animation slideUp, slideDown;
	private RelativeLayout progressbarInternet;
	private TextView textError, txtTitle;
	private GlobalData gd;
	View customView;
	
	/**
	 * title and icon are parallel: the entry at index i of one belongs with index i of the other.
	 */
	private String[] title = {"View my usage", "Buy credits", "Spend my credit","Share", "Log Out"};
	private int[] icon = { R.drawable.usage, R.drawable.buycredtis, R.drawable.spendcredits, R.drawable.share, R.drawable.logout};

	/**
	 * Holds the name of the most recent API request and is overwritten by each call, so the token
	 * callback logs whichever request started last.
	 */
	private String REQUEST_FOR = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);
		aiContext = ActivityMain.this;
		gd = new GlobalData(ActivityMain.this);
		slideUp = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.slideup);
		slideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slidedown);
		layConnection = (RelativeLayout) findViewById(R.id.lay_connection);
		progressbarInternet = (RelativeLayout) findViewById(R.id.lay_dialog);
		textError = (TextView) findViewById(R.id.text_error);
		laySearch = (RelativeLayout) findViewById(R.id.laysearch);
		edtSearch = (EditText) findViewById(R.id.edtsearch);
		imgRemoveSearchText = (ImageView) findViewById(R.id.imgremovetext);
		imgClickSearch = (ImageView) findViewById(R.id.imgclicksearch);
		
		textError.setVisibility(View.INVISIBLE);
		progressbarInternet.setVisibility(View.INVISIBLE);
		laySearch.setVisibility(View.GONE);

		if (gd.isConnectingToInternet()) {
			hideNoConnectionError();
			// The offer request is only sent when online. Offline, no error panel is shown at this
			// point.
			callGetOffer();
		}
		
		layConnection.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry flow: the spinner is shown first. Online, the error panel is hidden and
				// FragViewUsage is loaded. Offline, the no-internet message is shown at once, and
				// after 1000 ms the error text is made visible again and the spinner hidden.
				textError.setVisibility(View.INVISIBLE);
				progressbarInternet.setVisibility(View.VISIBLE);
				if (gd.isConnectingToInternet()) {
					hideNoConnectionError();
					mContent = new FragViewUsage();
					getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();
				}else{
					 new Handler().postDelayed(new Runnable() {
						public void run() {
							textError.setVisibility(View.VISIBLE);
							progressbarInternet.setVisibility(View.INVISIBLE);
						}
					 }, 1000);
					showErrorMessage(aiContext, 2, "");
				}
			}
		});

		// A non-null bundle means the fragment manager is restoring its fragments, so replacing
		// content here would discard the restored screen.
		if (savedInstanceState == null) {
			selectItem(0);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		updateTokenTimer();
	}
	
		/**
		 * Both action bar methods have the same body, and both need imgSearch and customView
		 * assigned before they are called.
		 */
		public void customizeActionBar() {
			imgSearch.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View arg0) {
					showSearchView();
				}
			});
			actbar = getActionBar();
			actbar.setDisplayShowHomeEnabled(false);
			actbar.setDisplayShowTitleEnabled(false);
			actbar.setCustomView(customView);
			actbar.setDisplayShowCustomEnabled(true);
		}
		
		public void customizeBackActionBar() {
			imgSearch.setOnClickListener(new View.OnClickListener() {
		
				@Override
				public void onClick(View arg0) {
					showSearchView();
				}
			});
			actbar = getActionBar();
			actbar.setDisplayShowHomeEnabled(false);
			actbar.setDisplayShowTitleEnabled(false);
			actbar.setCustomView(customView);
			actbar.setDisplayShowCustomEnabled(true);
		}
		
		/**
		 * errorType 0 shows errorMessage, 1 the server error string and 2 the no-internet string.
		 * Any other value leaves the old text but still shows the panel.
		 */
		public void showErrorMessage(Context context, int errorType,
				String errorMessage) {

			layConnection.setVisibility(View.VISIBLE);
			textError.setVisibility(View.VISIBLE);
			progressbarInternet.setVisibility(View.INVISIBLE);

			if (errorType == 0) {
				textError.setText(errorMessage);
			} else if (errorType == 1) {
				textError.setText(GlobalData.getStringRes(context,
						R.string.errorgettingdatafromserver));
			} else if (errorType == 2) {
				textError.setText(GlobalData.getStringRes(context,
						R.string.errorsplashinternetnotavailable));
			}
		}
		
		/**
		 * The spinner is made visible here, so whatever content is loaded next is expected to
		 * replace or hide it.
		 */
		public void hideNoConnectionError() {

			layConnection.setVisibility(View.GONE);
			textError.setVisibility(View.INVISIBLE);
			progressbarInternet.setVisibility(View.VISIBLE);
		}
	
		/**
		 * Toggles the search bar. It slides up when hiding and down when showing, and the
		 * clear-text icon appears only if the box already holds text.
		 */
		protected void showSearchView() {
			if (laySearch.getVisibility() == View.VISIBLE) {
				laySearch.setVisibility(View.GONE);
				laySearch.startAnimation(slideUp);
			} else {
				laySearch.setVisibility(View.VISIBLE);
				laySearch.startAnimation(slideDown);
				if (edtSearch.getText().toString().length() == 0) {
					imgRemoveSearchText.setVisibility(View.INVISIBLE);
				} else {
					imgRemoveSearchText.setVisibility(View.VISIBLE);
				}
			}
		}
		
		protected void hideSearchView() {
			if (laySearch.getVisibility() == View.VISIBLE) {
				laySearch.setVisibility(View.GONE);
				laySearch.startAnimation(slideUp);
			}
		}
		
		/**
		 * Position 0 loads FragHome, 1 loads FragViewUsage and 8 logs out. Any other position
		 * commits an empty transaction.
		 */
		public void selectItem(int position) {
			FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
			switch (position) {
			case 0:
				mFragmentTransaction.replace(R.id.content_frame, new FragHome());
				break;
				
			case 1:
				mFragmentTransaction.replace(R.id.content_frame,new FragViewUsage());
				break;
				
			// log out: forget the saved password and return to the login screen
			case 8:
				// Only the password is cleared, so the login form is prefilled with the username
				// but does not log in automatically.
				PreferenceConnector.writeString(aiContext,"password", "");
				Intent i = new Intent(aiContext, ActivityLogin.class);
				startActivity(i);
				finish();
				break;
			}

			mFragmentTransaction.commit();
		}
	
		public void SetActionTitle(String title) {
			txtTitle.setText(title);
		}
	
		public void switchContent(Fragment fragment, String tag) {
			hideNoConnectionError();
			hideKeyboard();
			hideSearchView();
			// addToBackStack lets back return to the previous fragment. switchContentWithoutTag
			// replaces the fragment without recording history.
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(tag).commit();
			
		}
		
		public void switchContentWithoutTag(Fragment fragment) {
			
			hideNoConnectionError();
			hideKeyboard();
			hideSearchView();
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
			
		}
	
		@Override
		protected void onPostCreate(Bundle savedInstanceState) {
			super.onPostCreate(savedInstanceState);
		}
	
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
		}
	
		/**
		 * Hide keyboard
		 */
		private void hideKeyboard() {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			View v = this.getCurrentFocus();
			if (v != null) {
				inputManager.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

		/**
		 * Hide keyboard from the fragment
		 */
		public static void hideFragmentkeyboard(Context context, View v) {
			InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		
		/**
		 * manage update token timer to update one push device token at the time of app open 
		 */
		private void updateTokenTimer() {
			
			boolean isTimeToUpdate = false;
			// A stored 0 means no time was ever saved, so the current time is stored and an update
			// is due.
			long savedPrevMilliSecondTime = PreferenceConnector.readLong(aiContext, "KEY_TIME", 0);
			if (savedPrevMilliSecondTime == 0) {
				System.out.println("=====Dealparse==========" + savedPrevMilliSecondTime + "======difference====");
				PreferenceConnector.writeLong(aiContext, "KEY_TIME", System.currentTimeMillis());
				isTimeToUpdate = true;
			} else {
				
				long savedPrevMilliSecond = savedPrevMilliSecondTime;
				long newMilliSecond = System.currentTimeMillis();
				long milliSecondsTimeDifference = newMilliSecond - savedPrevMilliSecond;
				// Integer seconds since the last stored time. For example, saved 1,000,000 ms and
				// now 1,090,500 ms gives 90,500 ms, which is 90 s. An update runs only if that
				// exceeds ADS_TIMER_INTERVAL.
				long difference = (milliSecondsTimeDifference / 1000);

				System.out.println(newMilliSecond + "=====Dealparse==========" + savedPrevMilliSecond + "======difference===="
						+ milliSecondsTimeDifference + "========" + difference);

				if (difference > GlobalVariables.ADS_TIMER_INTERVAL) {
					PreferenceConnector.writeLong(aiContext, "KEY_TIME", newMilliSecond);
					isTimeToUpdate = true;
				} else {
					isTimeToUpdate = false;
				}
			}
			if (isTimeToUpdate) {
				try {
					String strDeviceId = PreferenceConnector.readString(aiContext, "gcmid", "");
					String strUserId = PreferenceConnector.readString(aiContext, "userid", "");
					Log.e("strDeviceId", "====" + strDeviceId);
					Log.e("strUserId", "====" + strUserId);
					// Needs a connection and a non-blank userid. Otherwise the earlier KEY_TIME is
					// written back, including 0 on a first run, so the next resume tries again
					// instead of waiting a full interval.
					if (gd.isConnectingToInternet() == true && !strUserId.trim().isEmpty()) {
						callUpdateToken(strDeviceId, "android", strUserId);
					} else {
						PreferenceConnector.writeLong(aiContext, "KEY_TIME", savedPrevMilliSecondTime);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * call update device token web service
		 */
		private void callUpdateToken(String strDeviceId, String strDeviceType, String strUserId) {
			boolean show = false;
			REQUEST_FOR = "doUpdateToken.php";
			HashMap<String, String> mhashMap = new HashMap<String, String>();
			mhashMap.put("device_id", strDeviceId);
			mhashMap.put("device_type", strDeviceType);
			mhashMap.put("user_id", strUserId);
			// Passing this makes the reply land in this activity's onWebServiceActionComplete,
			// which only logs it.
			new WebService(aiContext, "", REQUEST_FOR, mhashMap, this, "POST", show);
			
		}
		
		/**
		 * call get offer web service
		 */
		private void callGetOffer() {
			System.out.println(" ===== get offer method ====");
			boolean show = false;
			REQUEST_FOR = "getOffer.php";
			HashMap<String, String> mhashMap = new HashMap<String, String>();
			// Sends a GET with an empty parameter map. Using the webServiceListener field keeps
			// offer replies apart from token replies.
			new WebService(aiContext, "", REQUEST_FOR, mhashMap, webServiceListener, "GET", show);
		}

		/**
		 * Log the response of the update token call
		 */
		@Override
		public void onWebServiceActionComplete(String result, String url) {
			
			System.out.println("result ===== " + result);
			Log.e("result"," ======" + result);
			Log.e("url"," ======" + url);
			Log.e("REQUEST_FOR"," ======" + REQUEST_FOR);
		}
		
		/**
		 * handle the get offer response: ask for an update when a newer version exists, otherwise show an available offer
		 */
		WebServiceListener webServiceListener = new WebServiceListener() {
			
			@Override
			public void onWebServiceActionComplete(String result, String url) {
				String strStatus = "";
				JSONArray objJsonArray;
				try {
					JSONObject objJsonObject= new JSONObject(result);
					// "status" and "data" must both be present. Every key read from an element
					// must exist, because a JSONException skips that element and all remaining
					// ones.
					strStatus = objJsonObject.getString("status");
					objJsonArray = objJsonObject.getJSONArray("data");
					if (strStatus.equalsIgnoreCase("success")) {
						for (int i = 0; i < objJsonArray.length(); i++) {
							JSONObject offerObj = objJsonArray.getJSONObject(i);
							offerObj.getString("offer_id");
							String strMessage = offerObj.getString("message");
							String strIsAvailable = offerObj.getString("is_available");
							String strApp_version_android = offerObj.getString("app_version_android");
							offerObj.getString("app_version_ios");
							offerObj.getString("created_at");
							offerObj.getString("modified_at");
							
							try {
								PackageManager manager = aiContext.getPackageManager();
								PackageInfo info = manager.getPackageInfo(aiContext.getPackageName(), 0);
								String appVersion = info.versionName;
								Log.e("app_version", "=======================" + appVersion);
								Log.e("app_version_android", "=======================" + strApp_version_android);
								
								// Version names are compared as numbers. For example, an installed
								// "1.2" against "1.3" shows the update dialog. Each array element
								// is checked on its own, so several elements can open several
								// dialogs.
								if (Double.parseDouble(appVersion) < Double.parseDouble(strApp_version_android)) {
									showUpdateAppDialog();
								} else {
									if (strIsAvailable.equalsIgnoreCase("1")) {
										showOfferDialog(strMessage);
									}
								}
							} catch (PackageManager.NameNotFoundException e1) {
								e1.printStackTrace();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		
		/**
		 * show update app dialog
		 */
		private void showUpdateAppDialog() {
			final Dialog dialogUpdateApp = new Dialog(aiContext, R.style.CustomDialogTheme);
			dialogUpdateApp.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Touching outside does not close the dialog, so the user has to tap one of its
			// buttons.
			dialogUpdateApp.setCanceledOnTouchOutside(false);
			dialogUpdateApp.setContentView(R.layout.dialog_update_available);
			final Button btnUpdate = (Button) dialogUpdateApp.findViewById(R.id.dialog_btn_update);
			final Button btnDismiss = (Button) dialogUpdateApp.findViewById(R.id.dialog_update_btn_dismiss);
			btnUpdate.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The market URI opens the store app. If no activity handles it, the browser
					// URL is tried instead and the dialog stays open.
					Uri uri = Uri.parse("market://details?id=" + aiContext.getPackageName());
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					try {
						startActivity(goToMarket);
						dialogUpdateApp.dismiss();
					} catch (ActivityNotFoundException e) {
						// in case google playstore is not installed in device
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + aiContext.getPackageName())));
					}
				}
			});
			btnDismiss.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialogUpdateApp.dismiss();
				}
			});
			dialogUpdateApp.show();
		}
		
		/**
		 * show the special offer only if it is available
		 */
		private void showOfferDialog(String message) {
			final Dialog dialogOffer = new Dialog(aiContext, R.style.CustomDialogTheme);
			dialogOffer.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogOffer.setCanceledOnTouchOutside(false);
			dialogOffer.setContentView(R.layout.dialog_offer);
			TextView txtOffer = (TextView) dialogOffer.findViewById(R.id.dialog_txt_offer);
			Button btnOk = (Button) dialogOffer.findViewById(R.id.dialog_btn_ok);
			txtOffer.setText(message);
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogOffer.dismiss();
				}
			});
			dialogOffer.show();
		}
		
		/**
		 * ask before leaving a payment screen whose web view is showing
		 */
		@Override
	    public void onBackPressed() {

	        // On either payment fragment, a showing web view turns back into a cancel-confirmation
	        // dialog and the screen is kept. Otherwise the fragment's dialog is dismissed before
	        // the default back handling runs.
	        Fragment fragment = getVisibleFragment();
	        if (fragment != null && fragment instanceof FragPaymentScreen) {
	            if(((FragPaymentScreen) fragment).isWebViewShowing){
	              ((FragPaymentScreen) fragment).showCancelPaymentDialog();
	            }else{
	            	  ((FragPaymentScreen) fragment).dismissDialog();
	            	super.onBackPressed();
	            }
	        }else if(fragment != null && fragment instanceof FragPaymentScreenProduct){
	        	if(((FragPaymentScreenProduct) fragment).isWebViewShowing){
	                ((FragPaymentScreenProduct) fragment).showCancelPaymentDialog();
	        	}else{
	            	  ((FragPaymentScreenProduct) fragment).dismissDialog();
	            	super.onBackPressed();
	            	}
	        }
	        else{
	            super.onBackPressed();
	        }
	    }
		
		 /**
		  * Returns the first non-null visible fragment in the manager's list order, or null when
		  * the list is null or none is visible.
		  */
		 public Fragment getVisibleFragment(){
			    FragmentManager fragmentManager =  getSupportFragmentManager();
			    List<Fragment> fragments = fragmentManager.getFragments();
			    if(fragments != null){
			        for(Fragment fragment : fragments){
			            if(fragment != null && fragment.isVisible())
			                return fragment;
			        }
			    }
			    return null;
			}
	}
