/*
 * Builds alert dialogs in code. The two-button question is not kept after it is shown. The payment
 * dialog is held in a static field, so a new payment dialog or dismissPaymentDialog can close the
 * one on screen, keeping at most one open.
 */
package com.dalmevik.commonutility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialogs built in code: a Yes/No question and the payment status dialog (one at a time).
 */
public class AppDialogHelper {

    /**
     * The payment dialog last shown, or null after dismissPaymentDialog. It is static, so all
     * callers in the process share it.
     */
    private static AlertDialog paymentDialog;

    /**
     * Both buttons close the dialog and then call the listener; their texts take the given colours.
     */
    public static void showDialogWithTwoButton(Context context, String title, String message, String noText,
                                               String yesText, int noColor, int yesColor,
                                               final TwoButtonAlertDialogListener listener) {
        // show() is used because getButton returns the buttons only once the dialog is shown; the
        // colours are set after that.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(noText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNoBtnClick();
                    }
                })
                .setPositiveButton(yesText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onYesBtnClick();
                    }
                })
                .show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(noColor);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(yesColor);
    }

    /**
     * Shows the message, the image above it when showImage is set, and one button that calls the
     * listener. A payment dialog still showing is closed first.
     */
    public static void showPaymentDialog(Context context, String message, boolean showImage, String buttonText,
                                         Drawable image, final PaymentDialogListener listener) {
        dismissPaymentDialog();
        // 16 dp in pixels, e.g. 32 px at density 2.0. It pads the sides and top and sits above the
        // text; there is none at the bottom because the button bar follows.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(padding, padding, padding, 0);
        // When showImage is false, image is ignored and only the text shows.
        if (showImage) {
            ImageView imgStatus = new ImageView(context);
            imgStatus.setImageDrawable(image);
            layout.addView(imgStatus);
        }
        TextView txtMessage = new TextView(context);
        txtMessage.setText(message);
        txtMessage.setGravity(Gravity.CENTER);
        txtMessage.setPadding(0, padding, 0, 0);
        layout.addView(txtMessage);

        // Back presses and outside taps do nothing, so the button is the only way out. The field
        // keeps the dialog after that tap, and the isShowing check in dismissPaymentDialog covers
        // it.
        paymentDialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setCancelable(false)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onHomeBtnClick();
                    }
                })
                .show();
    }

    /**
     * Calling this with no dialog open only clears the field.
     */
    public static void dismissPaymentDialog() {
        if (paymentDialog != null && paymentDialog.isShowing()) {
            paymentDialog.dismiss();
        }
        paymentDialog = null;
    }
}
