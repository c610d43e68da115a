/*
 * Shows the signed-in user's name, email and password, read from preferences, and lets each be
 * changed through a dialog. The edit dialogs check the input, POST it to doUpdateUserAccount.php
 * through WebService with this fragment as listener, and record in keyUser and valueUser which
 * preference key and value the change should write. When the reply arrives,
 * onWebServiceActionComplete writes that pair to preferences only on a "success" status, then
 * reloads all three fields from preferences, so after success the screen shows what is stored
 * rather than what was typed.
 */
package com.dalmevik;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmevik.commonutility.GlobalData;
import com.dalmevik.commonutility.PreferenceConnector;
import com.dalmevik.commonutility.WebService;
import com.dalmevik.commonutility.WebServiceListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FragEditProfile extends Fragment  implements View.OnClickListener, WebServiceListener {

    /**
     * Set on the first onActivityCreated so that views, listeners and initial field values are set
     * up once per fragment instance, even if onActivityCreated runs again.
     */
    private boolean mAlreadyLoaded = false;
    private Context aiContext;
    private ImageView imgEditUserName, imgEditEmail, imgEditPassword;
    private TextView txtUserName, txtEmail;
    private EditText edtPassword;
    /**
     * Preference key and value saved by a confirmed dialog until the server replies; an empty
     * keyUser means a success reply writes nothing and only refreshes the fields.
     */
    private String keyUser = "", valueUser = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept and returned again on later calls, so the widgets found in
        // initViews stay tied to the view actually on screen.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_edit_profile, container, false);
        }

        return rootView;
    }

    private View rootView;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!mAlreadyLoaded) {
            mAlreadyLoaded = true;
            // The host activity; the back icon casts it to ActivityMain, so this fragment only
            // works inside that activity.
            aiContext = getActivity();

            // Must run before the fields are filled below, because it assigns txtUserName,
            // txtEmail and edtPassword.
            initViews();

            ((TextView) rootView.findViewById(R.id.txttitle)).setText("EDIT PROFILE");

            ((ImageView) rootView.findViewById(R.id.imgshowmenu)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ActivityMain) aiContext).onBackPressed();
                }
            });

            // Each read defaults to "", so a missing preference shows as an empty field.
            txtUserName.setText(PreferenceConnector.readString(aiContext, "username", ""));
            txtEmail.setText(PreferenceConnector.readString(aiContext, "email", ""));
            edtPassword.setText(PreferenceConnector.readString(aiContext, "password", ""));
        }
    }

    private void initViews() {
        txtUserName = (TextView) rootView.findViewById(R.id.txtUserName);
        txtEmail = (TextView) rootView.findViewById(R.id.txtUserEmail);
        edtPassword = (EditText) rootView.findViewById(R.id.edtUserPass);
        imgEditUserName = (ImageView) rootView.findViewById(R.id.imgEditUserName);
        imgEditEmail = (ImageView) rootView.findViewById(R.id.imgEditEmail);
        imgEditPassword = (ImageView) rootView.findViewById(R.id.imgEditPass);

        // All three edit icons share this fragment's onClick, which tells them apart by view id.
        imgEditUserName.setOnClickListener(this);
        imgEditEmail.setOnClickListener(this);
        imgEditPassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgEditUserName:
                // The title also acts as the mode: openUpdateFieldDialog compares it with "Update
                // Email" to decide which key to send and store.
                openUpdateFieldDialog("Update Name", txtUserName.getText().toString());
                break;
            case R.id.imgEditEmail:
                openUpdateFieldDialog("Update Email", txtEmail.getText().toString());
                break;
            case R.id.imgEditPass:
                openChangePwdDialog();
                break;
        }
    }

    /**
     * Builds a modal password dialog that outside taps do not close; only a fully valid Update
     * sends the request and closes it, while Cancel closes it without touching keyUser.
     */
    private void openChangePwdDialog() {
        final Dialog dialogChangePwd = new Dialog(aiContext, R.style.CustomDialogTheme);
        dialogChangePwd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogChangePwd.setCanceledOnTouchOutside(false);
        dialogChangePwd.setContentView(R.layout.dialog_change_password);

        final EditText edtOldPwd = (EditText) dialogChangePwd.findViewById(R.id.edtUpdate);
        final EditText edtNewPwd = (EditText) dialogChangePwd.findViewById(R.id.edtNewPass);
        final EditText edtConfirmPwd = (EditText) dialogChangePwd.findViewById(R.id.edtConfirmPass);

        Button btnPwdUpdate = (Button) dialogChangePwd.findViewById(R.id.btnPwdUpdate);
        Button btnPwdCancel = (Button) dialogChangePwd.findViewById(R.id.btnPwdCancel);

        btnPwdUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String strOldPwd = edtOldPwd.getText().toString();
                String strNewPwd = edtNewPwd.getText().toString();
                String strConfirmPwd = edtConfirmPwd.getText().toString();

                // Checks run in order and stop at the first failure, showing a toast and leaving
                // the dialog open. The emptiness checks trim, but the old password must equal the
                // stored "password" preference exactly, so "abc " against a stored "abc" is
                // reported as incorrect.
                if (strOldPwd.trim().isEmpty()) {
                    Toast.makeText(aiContext, "Enter old password", Toast.LENGTH_SHORT).show();
                } else if (!strOldPwd.equals(PreferenceConnector.readString(aiContext, "password", ""))) {
                    Toast.makeText(aiContext, "Old password is incorrect", Toast.LENGTH_SHORT).show();
                } else if (strNewPwd.trim().isEmpty()) {
                    Toast.makeText(aiContext, "Enter new password", Toast.LENGTH_SHORT).show();
                } else if (strConfirmPwd.trim().isEmpty()) {
                    Toast.makeText(aiContext, "Enter confirm password", Toast.LENGTH_SHORT).show();
                } else if (!strConfirmPwd.equals(strNewPwd)) {
                    Toast.makeText(aiContext, "Password and confirm password do not match", Toast.LENGTH_SHORT).show();
                } else {
                    // The server key is "user_pass", while the preference key recorded below is
                    // "password"; the new and confirm values are both sent.
                    callChangePasswordWebService(PreferenceConnector.readString(aiContext, "userid", ""),
                            "user_pass", strNewPwd, strConfirmPwd);
                    dialogChangePwd.dismiss();

                    // Recorded so that a success reply writes the new password into the "password"
                    // preference.
                    keyUser = "password";
                    valueUser = strNewPwd;
                }
            }
        });

        btnPwdCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogChangePwd.dismiss();
            }
        });

        dialogChangePwd.show();

    }

    /**
     * Builds a one-field dialog prefilled with value; title decides whether the text is handled as
     * an email or as a user name.
     */
    private void openUpdateFieldDialog(final String title, String value) {
        final Dialog dialogUpdate = new Dialog(aiContext, R.style.CustomDialogTheme);
        dialogUpdate.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogUpdate.setCanceledOnTouchOutside(false);
        dialogUpdate.setContentView(R.layout.dialog_update_field);

        final EditText edtField = (EditText) dialogUpdate.findViewById(R.id.edtUpdate);
        TextView lblTitle = (TextView) dialogUpdate.findViewById(R.id.lblTitle);
        Button btnUpdate = (Button) dialogUpdate.findViewById(R.id.btnUpdate);
        Button btnCancel = (Button) dialogUpdate.findViewById(R.id.btnCancel);

        lblTitle.setText(title);
        edtField.setText(value);
        // Places the cursor after the prefilled text.
        edtField.setSelection(edtField.getText().length());

        // Cleared whenever this dialog opens, so if it is then cancelled a later success reply
        // only refreshes the fields.
        keyUser = "";
        valueUser = "";

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edtField.getText().toString().trim().isEmpty()) {
                    Toast.makeText(aiContext, "field can't be left empty", Toast.LENGTH_SHORT).show();
                } else if (title.equalsIgnoreCase("Update Email")) {
                    if (!GlobalData.isEmailValid(edtField.getText().toString().trim())) {
                        Toast.makeText(aiContext, "email address not valid", Toast.LENGTH_SHORT).show();
                    } else {
                        callChangeUserNameWebService(PreferenceConnector.readString(aiContext, "userid", ""),
                                "email", edtField.getText().toString());
                        dialogUpdate.dismiss();

                        keyUser = "email";
                        valueUser = edtField.getText().toString();
                    }
                } else {
                    // Any other title is handled as a name change: sent under "user_name", stored
                    // under "username".
                    callChangeUserNameWebService(PreferenceConnector.readString(aiContext, "userid", ""),
                            "user_name", edtField.getText().toString());
                    dialogUpdate.dismiss();

                    keyUser = "username";
                    valueUser = edtField.getText().toString();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUpdate.dismiss();
            }
        });

        dialogUpdate.show();
    }

    /**
     * Sends user_id, key and value as a POST to doUpdateUserAccount.php; the reply goes to
     * onWebServiceActionComplete, which cannot tell this request from a password change.
     */
    private void callChangeUserNameWebService(String userid, String strKey, String strValue) {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", userid);
        map.put("key", strKey);
        map.put("value", strValue);
        new WebService(aiContext, "", "doUpdateUserAccount.php", map, this, "POST");
    }

    /**
     * Same endpoint as a name or email change, with confirm_password added to the form.
     */
    private void callChangePasswordWebService(String userid, String strKey, String strValue, String strConfirmPwd) {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", userid);
        map.put("key", strKey);
        map.put("value", strValue);
        map.put("confirm_password", strConfirmPwd);
        new WebService(aiContext, "", "doUpdateUserAccount.php", map, this, "POST");
    }

    /**
     * Expects JSON with "status" and "msg"; msg is shown whatever the status, and only "success"
     * (exact case) touches preferences.
     */
    @Override
    public void onWebServiceActionComplete(String result, String url) {
        System.out.println("result ============ " + result);
        System.out.println(result + ".........jsonresponse....." + url);
        Log.e("result -------> ", result);
        try {
            JSONObject jsonObject = new JSONObject(result);
            String status = jsonObject.getString("status");
            String msg = jsonObject.getString("msg");
            if (status.equals("success")) {
                GlobalData.showToast(msg, aiContext);

                // An empty key, as left by opening the field dialog, skips the write.
                if (!keyUser.equals("")) {
                    PreferenceConnector.writeString(aiContext, keyUser, valueUser);
                }
                // Reloads every field, not just the changed one, so the screen matches
                // preferences.
                txtUserName.setText(PreferenceConnector.readString(aiContext, "username", ""));
                txtEmail.setText(PreferenceConnector.readString(aiContext, "email", ""));
                edtPassword.setText(PreferenceConnector.readString(aiContext, "password", ""));
            } else {
                GlobalData.showToast(msg, aiContext);
            }
        } catch (JSONException e) {
            // A body that is not JSON or lacks status or msg ends here with a generic error toast
            // and no preference write.
            e.printStackTrace();
            GlobalData.showToast(getResources().getString(R.string.error_server), aiContext);
        }
    }
}
