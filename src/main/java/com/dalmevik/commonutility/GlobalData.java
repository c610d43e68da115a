package com.dalmevik.commonutility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shared helpers: connectivity, toasts, simple dialogs, field checks, screen sizes and sharing.
 */
public class GlobalData {

    private Context context;

    public GlobalData(Context context) {
        this.context = context;
    }

    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Message dialog with one button that closes it; the title is left out when empty.
     */
    public static void showDialog(Context context, String message, int textSize, String buttonText, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title.length() > 0) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setPositiveButton(buttonText, null);
        AlertDialog dialog = builder.show();
        TextView txtMessage = (TextView) dialog.findViewById(android.R.id.message);
        if (txtMessage != null) {
            txtMessage.setTextSize(textSize);
        }
    }

    /**
     * Dialog whose only button, OK, calls the listener.
     */
    public static void AlertDialogSingleAction(Context context, String title, String message,
                                               final AlertDialogListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.callBackOnClickPositive();
                    }
                })
                .show();
    }

    /**
     * Sets the matching message as the error of every field that is empty after trimming and
     * returns how many there are.
     */
    public static int emptyEditTextError(EditText[] editTexts, String[] messages) {
        int count = 0;
        for (int i = 0; i < editTexts.length; i++) {
            if (editTexts[i].getText().toString().trim().length() == 0) {
                editTexts[i].setError(messages[i]);
                count++;
            }
        }
        return count;
    }

    public static boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String getStringRes(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Text size in sp for the home tiles, from the screen width in dp: a 360 dp wide phone gets 20.
     */
    public static int getTextSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (metrics.widthPixels / metrics.density) / 18;
    }

    public static void ShareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, "Share via"));
    }
}
