/*
 * Shows a login form, fills it from saved preferences and submits it on its own when both a saved
 * username and a saved password are non-empty. A login click hides the keyboard, checks
 * connectivity, validates the two fields and posts the credentials and device data to
 * doLoginApi.php through WebService, with this activity as listener. onWebServiceActionComplete
 * parses the reply, stores the returned user fields in preferences and shows the server message.
 * On a "success" status it saves the password and opens ActivityMain. The callback reads the
 * strPassword field that onLoginAttempt set, so it depends on an earlier attempt in this instance.
 */
package com.dalmevik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalmevik.commonutility.GlobalData;
import com.dalmevik.commonutility.PreferenceConnector;
import com.dalmevik.commonutility.WebService;
import com.dalmevik.commonutility.WebServiceListener;
import com.dalmevik.viewpagerindicator.ActivityForgetPassword;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLogin extends Activity implements View.OnClickListener, WebServiceListener {

	private Button btnLogin, btnSignUp;
	private EditText editUserName, editPassword;
	private Context aiContext;
	private GlobalData gd;
	String strUserName, strPassword;
	private TextView txtForgetPwd;
	private String REQUEST_FOR = "";
	
	@Override
	public void onCreate(Bundle mSavedInstanceState) {
		super.onCreate(mSavedInstanceState);
		setContentView(R.layout.act_loginpage);
		aiContext = ActivityLogin.this;
		gd = new GlobalData(aiContext);
		initUI();
	}
	
	private void initUI() {
		editUserName = (EditText) findViewById(R.id.et_storeid);
		editPassword = (EditText) findViewById(R.id.et_password);
		txtForgetPwd = (TextView) findViewById(R.id.txt_forget_pwd);
		btnLogin = (Button) findViewById(R.id.btn_login);
		btnSignUp = (Button) findViewById(R.id.btn_signup);
		
		btnLogin.setOnClickListener(this);
		btnSignUp.setOnClickListener(this);
		txtForgetPwd.setOnClickListener(this);
		
		// These locals shadow the fields of the same names, so the fields stay unset until
		// onLoginAttempt runs.
		String strUserName = PreferenceConnector.readString(aiContext, "username", "");
		String strPassword = PreferenceConnector.readString(aiContext, "password", "");
		editUserName.setText(strUserName);
		editPassword.setText(strPassword);
		
		// log in automatically when credentials were saved
		if ((strUserName.length() != 0 && strPassword.length() != 0)) {
			// performClick goes through onClick, so the automatic login gets the same keyboard
			// hiding, connectivity check and validation as a manual tap.
			btnLogin.performClick();
		} 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_signup:
			hideKeyboard();
			Intent intRegister = new Intent(aiContext, ActivityRegister.class);
			startActivity(intRegister);
			// Finishing here removes the login screen from the back stack, so pressing back on the
			// register screen does not return to it.
			finish();
			break;

		case R.id.btn_login:
			hideKeyboard();
			PreferenceConnector.readString(aiContext, "gcmid", "");
			if (gd.isConnectingToInternet()) {
				onLoginAttempt();
			}else{
				GlobalData.showDialog(aiContext, getResources().getString(R.string.error_internet), 16, "OK", "");
			}
			break;
			
		case R.id.txt_forget_pwd:
			Intent intForgetPwd = new Intent(aiContext, ActivityForgetPassword.class);
			startActivity(intForgetPwd);
			break;
		}
	}
	
	/**
	 * validate inputs and sign in
	 */
	private void onLoginAttempt() {
		// Each field is paired by index with its error message, and only a return of 0 lets the
		// request go ahead.
		int flag = GlobalData.emptyEditTextError(new EditText[] { editUserName, editPassword }, new String[] {"Enter username", "Enter password" });
		if (flag == 0) {
			strUserName = editUserName.getText().toString().trim();
			strPassword = editPassword.getText().toString().trim();
			// Keys and values are parallel arrays, so entry i of each forms one pair. The username
			// is sent under "email", and device_id is the saved gcmid, or an empty string when
			// none is stored.
			String strStrings[] = { "email", "password", "device_type", "device_id", "is_user_update" };
			String strData[] = { strUserName, strPassword, "android",PreferenceConnector.readString(aiContext, "gcmid", ""), "yes" };
			HashMap<String, String> mStringHashMap = new HashMap<String, String>();
			for (int i = 0; i < strStrings.length; i++) {
				// Prints each pair but replaces the password value with asterisks.
				System.out.println(strStrings[i] + "......." + (strStrings[i].equals("password") ? "****" : strData[i]));
				mStringHashMap.put(strStrings[i], strData[i]);
			}
			
			// Connectivity is checked again here; a failure at this point shows a toast instead of
			// the dialog used in onClick.
			if (gd.isConnectingToInternet()) {
				callWebService("doLoginApi.php", mStringHashMap);
			} else {
				GlobalData.showToast(getResources().getString(R.string.error_internet), aiContext);
			}
		}
	}

	private void callWebService(String apiUrl, HashMap<String, String> mhHashMap) {
		// Passing this as the listener routes the reply to onWebServiceActionComplete.
		new WebService(aiContext, "", apiUrl, mhHashMap, this, "POST");
	}

	
	@Override
	public void onWebServiceActionComplete(String result, String url) {
		
		System.out.println("result ======= " + result);
		Log.e("result ", "======= " + result);
		System.out.println(result + ".........jsonresponse....." + url);
		Log.e(url, ".........jsonresponse.....");
		String strMsg = "";
		String strStatus = "";
		try {
			// A missing "status", "data" or "msg" key throws JSONException, which replaces the
			// message with the fallback text. strStatus keeps whatever was read before the throw,
			// so a reply with status "success" and no data array still opens ActivityMain.
			JSONObject objJson = new JSONObject(result);
			strStatus = objJson.getString("status");
			JSONArray objDataJsonArray = objJson.getJSONArray("data");
			// Only the first element of data is read. An empty array writes no preferences, except
			// that loyalty_points then keeps its previous value.
			if (objDataJsonArray.length() > 0) {
				JSONObject objDataJsonObject = new JSONObject(objDataJsonArray.getString(0));
				if (objDataJsonObject.has("user_id")) {
					PreferenceConnector.writeString(aiContext, "userid", objDataJsonObject.getString("user_id"));
				}
				if (objDataJsonObject.has("loyalty_points")) {
					PreferenceConnector.writeString(aiContext, "loyalty_points",objDataJsonObject.getString("loyalty_points"));
				}else{
					PreferenceConnector.writeString(aiContext, "loyalty_points", "0");
				}
				if (objDataJsonObject.has("email")) {
					PreferenceConnector.writeString(aiContext, "email", objDataJsonObject.getString("email"));
				}
				if (objDataJsonObject.has("user_name")) {
					// The server's user_name replaces the saved username, and initUI uses it to
					// prefill the form next time.
					PreferenceConnector.writeString(aiContext, "username", objDataJsonObject.getString("user_name"));
				}
			}
			strMsg = objJson.getString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
			strMsg = "Unable to connect server.Please check your internet connection";
		}
		GlobalData.showToast(strMsg, aiContext);
		// The status comparison is case-sensitive.
		if (strStatus.equals("success")) {
			PreferenceConnector.readString(aiContext, "username", "");
			// Saves the trimmed password from this attempt, which together with the saved username
			// makes initUI log in automatically on the next launch.
			PreferenceConnector.writeString(aiContext, "password",strPassword);
			Intent i = new Intent(aiContext, ActivityMain.class);
			startActivity(i);
			finish();
		}
	}
	
	/**
	 * Hide keyboard
	 */
	private void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = this.getCurrentFocus();
		// With no focused view there is no window token, so nothing is hidden.
		if (v != null) {
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * Hide keyboard from the fragment
	 */
	public static void hideFragmentkeyboard(Context context, View v) {
		InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

}
