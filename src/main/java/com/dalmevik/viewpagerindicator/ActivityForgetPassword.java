/*
 * Screen that requests a password-reset email: it checks the typed address, then posts it to the
 * forgotPassword.php endpoint through WebService. onCreate builds the views and wires the submit
 * button to this activity's onClick, which runs validation; a valid address with connectivity
 * triggers the request. The response arrives in onWebServiceActionComplete, which shows a success
 * dialog whose positive button closes the screen, or toasts the server message.
 */
package com.dalmevik.viewpagerindicator;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmevik.R;
import com.dalmevik.commonutility.AlertDialogListener;
import com.dalmevik.commonutility.GlobalData;
import com.dalmevik.commonutility.WebService;
import com.dalmevik.commonutility.WebServiceListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityForgetPassword extends Activity implements View.OnClickListener,WebServiceListener,AlertDialogListener{
	private Context aiContext;
	private GlobalData gd;
	private EditText edtEmail;
	private Button btnSubmit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		aiContext=this;
		// gd is kept for the connectivity check; the other GlobalData helpers used here are
		// static.
		gd=new GlobalData(aiContext);
		
		initViews();
		
	}
	
	/***
	 * Initialize View
	 */
	private void initViews()
	{
		edtEmail=(EditText)findViewById(R.id.forget_edt_email);
		btnSubmit=(Button)findViewById(R.id.forget_btn_submit);
		((TextView)findViewById(R.id.txttitle)).setText("RESET PASSWORD");
		
		((ImageView)findViewById(R.id.imgshowmenu)).setOnClickListener(new View.OnClickListener() {
		public void onClick(View view){
		// The header menu icon closes the screen instead of opening a menu.
		finish();
		}
		});
		
		
		btnSubmit.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_btn_submit:
			onSubmitBtnClick();
			break;
		default:
			break;
		}
		
	}
	
	/***
	 * call on submit button click
	 */
	private void onSubmitBtnClick()
	{
		String strEmail=edtEmail.getText().toString();
		// Checks run in order: blank input, bad format, then connectivity; only the first failing
		// one is reported, so whitespace-only input never reaches the format check.
		if(strEmail.trim().isEmpty())
		{
			GlobalData.showToast("Enter email id", aiContext);
		}
		else if(!GlobalData.isEmailValid(strEmail))
		{
			GlobalData.showToast("email address not valid", aiContext);
		}
		else if(gd.isConnectingToInternet())
		{
			callWebService(strEmail);
		}
		else
		{
			GlobalData.showToast(getResources().getString(R.string.error_internet), aiContext);
		}
	}
	
	/***
	 * call web service
	 * @param strEmail
	 */
	private void callWebService(String strEmail)
	{
		HashMap<String, String> param=new HashMap<String, String>();
		param.put("user_detail", strEmail);
		// The result comes back through onWebServiceActionComplete, since this activity is passed
		// as the listener.
		new WebService(aiContext, "", "forgotPassword.php", param, this, "POST");
	}
	@Override
	public void onWebServiceActionComplete(String jsonResponse,
			String serviceAction) {
		System.out.println(jsonResponse+".........jsonresponse....."+serviceAction);
		
		try {
			JSONObject jsonObject=new JSONObject(jsonResponse);
			String status = jsonObject.getString("status");
			
			if(status.equals("success"))
			{
				GlobalData.AlertDialogSingleAction(aiContext, "Success", "Reset password link sent successfully to your email address",this);
			}
			else
			{
				// Any status other than success shows the server's msg field; if msg is absent,
				// getString throws and the catch shows the generic server error instead.
				GlobalData.showToast(jsonObject.getString("msg"), aiContext);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			GlobalData.showToast(getResources().getString(R.string.error_server), aiContext);
		}
		
		
	}

	@Override
	public void callBackOnClickPositive() {
		// Called when the success dialog is confirmed, ending the reset flow.
		finish();
	}
}
