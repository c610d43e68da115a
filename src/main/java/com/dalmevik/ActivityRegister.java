/*
 * Collects sign-up details on a form, checks them on the device and posts them to the server as a
 * registration request. onCreate stores a push token if none is saved yet, binds the form fields
 * and wires the date picker. The sign-up click runs onRegister only when the device reports a
 * connection. onRegister counts every validation failure, then builds the parameter map and hands
 * it to callWebService, whose reply arrives in onWebServiceActionComplete. A success reply opens
 * the login screen and closes this one; any other reply leaves the form open with a message.
 */
package com.dalmevik;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.dalmevik.commonutility.GlobalData;
import com.dalmevik.commonutility.PreferenceConnector;
import com.dalmevik.commonutility.WebService;
import com.dalmevik.commonutility.WebServiceListener;
import com.google.firebase.iid.FirebaseInstanceId;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRegister extends FragmentActivity implements
        View.OnClickListener, WebServiceListener {

    private CheckBox chkBoxAge, chkBoxId;
    private Button btnRegister;
    private EditText edtUsername, edtFname, edtLname, edtEmailId, edtPassword, edtConfirmPassword,
            edtContact, edtStreet, edtTown, edtPostCode;
    private RadioButton radioMale, radioFemale;

    private ImageView btnBack;
    private Context aiContext;

    /**
     * Trimmed copies of the field values, filled by onRegister only once every check passes;
     * strGender is the exception and is set during validation even when other checks fail.
     */
    private String strUserName = "", strFname = "", strLname = "", strEmailID = "", strPassword = "", strConfirmPassword = "",
            strContact = "", strStreet = "", strGender = "", strTown = "", strPostCode = "", strDob = "";

    private GlobalData gd;

    /**
     * Holds the date chosen in the picker. It starts at the current date, so the picker first
     * opens on today and afterwards reopens on the last date chosen.
     */
    Calendar myCalendar = Calendar.getInstance();

    private EditText et_date;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.act_register);
        aiContext = this;
        gd = new GlobalData(aiContext);
        // A token is fetched only when none is stored. getToken can return null, and then nothing
        // is saved and the registration later sends an empty device_id.
        if (PreferenceConnector.readString(ActivityRegister.this, "gcmid",null) == null){
            String recent_token = FirebaseInstanceId.getInstance().getToken();
            if (recent_token != null) {
                Log.d("RegisterChildApp", recent_token);
                PreferenceConnector.writeString(ActivityRegister.this,"gcmid",recent_token);
            }
        }

        edtUsername = (EditText) findViewById(R.id.et_username);
        edtFname = (EditText) findViewById(R.id.et_fname);
        edtLname = (EditText) findViewById(R.id.et_lname);
        edtEmailId = (EditText) findViewById(R.id.et_email);
        edtPassword = (EditText) findViewById(R.id.et_password);
        edtConfirmPassword = (EditText) findViewById(R.id.et_repassword);
        edtContact = (EditText) findViewById(R.id.et_contact);
        edtStreet = (EditText) findViewById(R.id.et_street);
        edtTown = (EditText) findViewById(R.id.et_town);
        edtPostCode = (EditText) findViewById(R.id.et_postcode);

        radioMale = (RadioButton) findViewById(R.id.radio_male);
        radioFemale = (RadioButton) findViewById(R.id.radio_female);

        btnBack = (ImageView) findViewById(R.id.btn_back);
        btnRegister = (Button) findViewById(R.id.btn_signup);

        chkBoxAge = (CheckBox) findViewById(R.id.chkBoxAge);
        et_date = (EditText) findViewById(R.id.et_date);
        chkBoxId = (CheckBox) findViewById(R.id.chkBoxId);

        btnBack.setOnClickListener(this);
        btnRegister.setOnClickListener(this);


        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are 0-based, the same as Calendar.MONTH, so monthOfYear is
                // stored unchanged.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

        };
        et_date.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is seeded from myCalendar and reports back through the date listener
                // above, which rewrites the field via updateLabel.
                new DatePickerDialog(ActivityRegister.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        hideKeyboard();
    }

    /**
     * Writes the chosen date into the date field as dd-MM-yyyy, with day and month zero-padded;
     * Locale.US keeps the pattern and digits fixed whatever the device locale is.
     */
    private void updateLabel() {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        et_date.setText(sdf.format(myCalendar.getTime()));
    }

    @SuppressLint("InlinedApi")
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            hideKeyboard();
            // Finishing after starting the login screen removes this form from the back stack.
            startActivity(new Intent(aiContext, ActivityLogin.class));
            finish();
        } else if (id == R.id.btn_signup) {
            hideKeyboard();
            PreferenceConnector.readString(aiContext, "gcmid", "");
            // Without a connection no validation runs at all; only the internet error toast
            // appears.
            if (gd.isConnectingToInternet()) {
                onRegister();
            } else {
                GlobalData.showToast(getResources().getString(R.string.error_internet), aiContext);

            }
        }
    }

    private void onRegister() {
        // The starting tally comes from emptyEditTextError over ten fields, each paired by
        // position with the message at the same index. Each later check adds one, so all failures
        // are counted in a single pass instead of stopping at the first one, and several toasts
        // can queue up together.
        int err = GlobalData.emptyEditTextError(new EditText[]{edtUsername,
                edtFname, edtLname, edtEmailId, edtPassword, edtConfirmPassword,
                edtContact, edtStreet, edtTown, edtPostCode}, new String[]{
                "Enter username", "Enter first name", "Enter last name",
                "Enter email address", "Enter password", "Enter confirm password",
                "Enter contact", "Enter street name", "Enter town", "Enter postcode"});

        // An empty email field can count twice: once in the empty-field tally and once here.
        if(!GlobalData.isEmailValid(edtEmailId.getText().toString().trim())) {
            err++;
            GlobalData.showToast("email address not valid", aiContext);
        }

        // Both checkboxes must be ticked; each unticked box adds one error and shows its own
        // toast.
        if (!chkBoxAge.isChecked()) {
            err++;
            GlobalData.showToast("You must be above 18", aiContext);
        }
        if (!chkBoxId.isChecked()) {
            err++;
            GlobalData.showToast("Please select check ", aiContext);
        }
        // Both values are trimmed before comparing, so passwords that differ only in leading or
        // trailing spaces count as matching.
        if(!edtPassword.getText().toString().trim().equals(edtConfirmPassword.getText().toString().trim())){
            err++;
            GlobalData.showToast("password does not match", aiContext);
        }

        // If neither radio button is checked this counts as an error. Otherwise male wins, and the
        // else branch can only be reached with female checked.
        if (!radioMale.isChecked() && !radioFemale.isChecked()) {
            err++;
            GlobalData.showToast("Please select gender", aiContext);
        } else if (radioMale.isChecked()) {
            strGender = "Male";
        } else {
            strGender = "Female";
        }

        // Example: every field is filled, both boxes are ticked and a gender is chosen, but the
        // two passwords differ. err is then 1, one toast shows and no request is sent.
        if (err == 0) {
            strUserName = edtUsername.getText().toString().trim();
            strFname = edtFname.getText().toString().trim();
            strLname = edtLname.getText().toString().trim();
            strEmailID = edtEmailId.getText().toString().trim();
            strPassword = edtPassword.getText().toString().trim();
            strConfirmPassword = edtConfirmPassword.getText().toString().trim();
            strContact = edtContact.getText().toString().trim();
            strStreet = edtStreet.getText().toString().trim();
            strTown = edtTown.getText().toString().trim();
            strPostCode = edtPostCode.getText().toString().trim();
            strDob = et_date.getText().toString().trim();

            HashMap<String, String> paramsHash = new HashMap<>();
            paramsHash.put("firstname", strFname);
            paramsHash.put("lastname", strLname);
            paramsHash.put("email", strEmailID);
            paramsHash.put("contact", strContact);
            paramsHash.put("username", strUserName);
            paramsHash.put("password", strPassword);
            paramsHash.put("gender", strGender);
            paramsHash.put("confirmpassword", strConfirmPassword);
            paramsHash.put("device_type", "android");
            // This is the token stored in onCreate, or an empty string when none was ever saved.
            paramsHash.put("device_id", PreferenceConnector.readString(aiContext, "gcmid", ""));
            paramsHash.put("address", strStreet);
            paramsHash.put("city", strTown);
            paramsHash.put("postcode", strPostCode);
            // age is always sent as the fixed string "1"; the age checkbox has already been
            // required above.
            paramsHash.put("age", "1");
            // The dob key is added only when the date field holds text, so otherwise the server
            // receives no dob key at all.
            if (strDob.length() > 0) {
                paramsHash.put("dob", strDob);
            }
            // The map is posted to the doRegisterUserApi.php action, and the reply comes back
            // through onWebServiceActionComplete.
            callWebService("doRegisterUserApi.php", paramsHash);
        }
    }

    public String getGCMRegistrationId() {
       // Returns the stored push token, or an empty string when none is saved.
       return  PreferenceConnector.readString(aiContext, "gcmid", "");
    }

    /**
     * Hides the soft keyboard for whichever view has focus; nothing happens when no view is
     * focused.
     */
    private void hideKeyboard() {
        // Check if no view has focus:
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // web service call
    private void callWebService(String action,
                                HashMap<String, String> paramsHash) {
        // Passing this activity as the listener routes the reply to onWebServiceActionComplete;
        // the request uses POST.
        new WebService(aiContext, "", action, paramsHash, this, "POST");
    }

    @Override
    public void onWebServiceActionComplete(String jsonresponse,
                                           String requestcode) {
        System.out.println(jsonresponse + ".........jsonresponse....."
                + requestcode);
        // If the reply is not JSON or lacks "status", status stays "", the server error is shown
        // and the form stays open. If "status" parses but "msg" is missing, a success still
        // navigates.
        String status = "", msg = "";
        try {
            JSONObject jsonObj = new JSONObject(jsonresponse);
            status = jsonObj.getString("status");
            msg = jsonObj.getString("msg");

        } catch (JSONException e) {
            e.printStackTrace();
            if (!status.equals("success")) {
                msg = getResources().getString(R.string.error_server);
            }
        }

        // The toast shows on every reply, success included, so the server's msg is always visible
        // to the user.
        GlobalData.showToast(msg, aiContext);

        if (status.equals("success")) {
            startActivity(new Intent(aiContext, ActivityLogin.class)
            );
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes the activity, and the simulated back click then also starts
        // the login screen, so the back key always ends on login.
        btnBack.performClick();
    }
}
