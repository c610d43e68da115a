/*
 * Builds the home screen as a grid of menu tiles and routes taps to other screens or actions.
 * onActivityCreated runs once per instance. It reads the screen width and text size from
 * GlobalData, fills the scroll layout through createHomeIcons, then uses the push flags in
 * preferences to jump straight to the offer list or the usage screen. Each tile's view id equals
 * its index in the two parallel arrays, and one click listener switches on that id, so the arrays
 * and the switch cases must stay in the same order. The sign-out tile asks for confirmation before
 * it clears the stored login.
 */
package com.dalmevik;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmevik.commonutility.AppDialogHelper;
import com.dalmevik.commonutility.GlobalData;
import com.dalmevik.commonutility.PreferenceConnector;
import com.dalmevik.commonutility.TwoButtonAlertDialogListener;

public class FragHome extends Fragment {

    Context aiContext;
    GlobalData gd;
    private LinearLayout layMenus;
    private int screenheight, screenwidth, textSize;

    /**
     * Icon for each tile. Index i here pairs with label i in arrIconText and with case i in the
     * click switch.
     */
    private int[] arrIconImages = {R.drawable.app_usage, R.drawable.app_barcode, R.drawable.app_buy, R.drawable.app_loyalty, R.drawable.app_share, R.drawable.app_contact_us, R.drawable.app_products, R.drawable.img_game, R.drawable.img_transfer, R.drawable.app_offers, R.drawable.img_user_profile, R.drawable.app_logout};
    private String[] arrIconText = {"USAGE", "BARCODE", "BUY", "LOYALTY", "SHARE", "CONTACT US", "PRODUCTS", "GAME", "TRANSFER", "OFFERS", "PROFILE", "SIGN OUT"};

    private View aiView = null;
    boolean mAlreadyLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The inflated view is kept in the field and handed back when the view is recreated, so
        // tiles built earlier survive, which the once-only setup relies on.
        if (aiView == null) {
            aiView = inflater.inflate(R.layout.frag_home, container, false);
        }
        return aiView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Setup runs once per instance, a restored one included. Without the flag,
        // returning to this fragment would rebuild the grid and act on the push flags again.
        if (!mAlreadyLoaded) {
            mAlreadyLoaded = true;

            aiContext = getActivity();
            aiView = getView();

            gd = new GlobalData(aiContext);
            screenheight = GlobalData.getHeight(getActivity());
            screenwidth = GlobalData.getWidth(getActivity());

            textSize = GlobalData.getTextSize(getActivity());
            layMenus = (LinearLayout) aiView.findViewById(R.id.HomePage_scrollLayout);

            // Three columns, with the icon array's length setting the tile count, so arrIconText
            // must be at least as long as arrIconImages.
            createHomeIcons(3, arrIconImages.length);

            // Both push flags are set back to 0 so the redirect happens once per push and not on
            // each later visit.
            if (PreferenceConnector.readInteger(aiContext, "come_from_push", 0) == 1) {
                PreferenceConnector.writeInteger(aiContext, "come_from_push", 0);

                // A value of 1 opens the offer list and any other value opens usage. The flag is
                // cleared afterwards in both cases.
                if (PreferenceConnector.readInteger(aiContext, "offer_notifiction", 0) == 1) {
                    ((ActivityMain) getActivity()).switchContent(new FragNotificationList(), "FragNotificationList");
                } else {
                    ((ActivityMain) getActivity()).switchContent(new FragViewUsage(), "FragViewUsage");
                }

                PreferenceConnector.writeInteger(aiContext, "offer_notifiction", 0);
            }
        }
    }

    /**
     * Lays out length tiles in rows of columns tiles, each row a horizontal LinearLayout added to
     * layMenus. Existing children are removed first, so a second call replaces the grid rather
     * than appending to it.
     */
    private void createHomeIcons(int columns, int length) {

        //-----Remove all ImageViews (if any) to create view dynamically-----
        layMenus.removeAllViews();

        // ****************Total Display Width*************************
        double sizePercentage = (screenwidth * 15) / 100;
        // The product is divided as ints before being widened, so 15% of a 1080 px width gives
        // 162. The remaining 918 px split over three columns makes each tile 306 px square.
        int paddingInPx = (int) sizePercentage;
        int innerwidth = screenwidth - paddingInPx;
        int iconWidth = innerwidth / columns;

        //-----Calculate rows-----
        int rows = length / columns;
        int totalImageViews = length;
        // Rounds the row count up: 12 tiles in 3 columns gives 4 rows, while 13 tiles would give 4
        // and then 5, with one tile in the last row.
        if (totalImageViews != rows * columns) {
            rows = rows + 1;
        }
        int imageView_Id = 0;
        LinearLayout createdLayout = new LinearLayout(aiContext);
        createdLayout.setOrientation(LinearLayout.HORIZONTAL);
        int addedImageViews = 0;
        for (int i = 0; i < rows; i++) {

            LinearLayout.LayoutParams layoutParams;

            for (int j = 0; j < columns; j++) {

                // Row-major index: row 1, column 2 gives 5, which serves as both view id and array
                // index. Slots past length in the last row are skipped.
                imageView_Id = (i * columns) + j;
                if (imageView_Id < length) {
                    //-----Set Initial Parameter-----

                    layoutParams = new LinearLayout.LayoutParams(iconWidth, iconWidth * 100 / 100);
                    // A quarter of the padding, 40 px when it is 162, goes on the left and bottom
                    // of each tile. Three tiles plus their left margins then take 1038 of 1080 px.
                    int itemPadding = paddingInPx / 4;

                    layoutParams.setMargins(itemPadding, 0, 0, itemPadding);

                    View view = getActivity().getLayoutInflater().inflate(R.layout.item_menuicon, null);
                    view.setLayoutParams(layoutParams);
                    // onClick switches on this id, so it must equal the index used for arrIconText
                    // and arrIconImages below.
                    view.setId(imageView_Id);

                    Drawable img = ContextCompat.getDrawable(aiContext, R.drawable.small_empty_frame);
                    view.setBackground(img);

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each case maps a tile index to its action, and ids without a case do
                            // nothing. Tile 4 shares fixed text instead of switching screens, and
                            // tile 11 asks before signing out.
                            switch (v.getId()) {
                                case 0:
                                    ((ActivityMain) getActivity()).switchContent(new FragViewUsage(), "FragViewUsage");
                                    break;
                                case 1:
                                    ((ActivityMain) getActivity()).switchContent(new FragSpendCredit(), "FragSpendCredit");
                                    break;
                                case 2:
                                    ((ActivityMain) getActivity()).switchContent(new FragBuyCredit(), "FragBuyCredit");
                                    break;
                                case 3:
                                    ((ActivityMain) getActivity()).switchContent(new FragLoyalty(), "FragLoyalty");
                                    break;
                                case 4:
                                    GlobalData.ShareText(aiContext, "The Example Salon – www.salon.example \n\n" +
                                            "WE LOOK FORWARD TO WELCOMING YOU TO THE EXAMPLE SALON SOON! \n\n" +
                                            "1 Sample Road, Exampleton EX11AA");
                                    break;
                                case 5:
                                    ((ActivityMain) getActivity()).switchContent(new FragContactUs(), "FragContactUs");
                                    break;
                                case 6:
                                    ((ActivityMain) getActivity()).switchContent(new Frag_Products(), "Frag_Products");
                                    break;
                                case 7:
                                    ((ActivityMain) aiContext).switchContent(new FragGame(), "FragGame");
                                    break;
                                case 8:
                                    ((ActivityMain) aiContext).switchContent(new FragTransfer(), "FragTransfer");
                                    break;
                                case 9:
                                    ((ActivityMain) getActivity()).switchContent(new FragNotificationList(), "FragNotificationList");
                                    break;
                                case 10:
                                    ((ActivityMain) aiContext).switchContent(new FragEditProfile(), "FragEditProfile");
                                    break;
                                case 11:
                                    onLogoutBtnClick();
                                    break;
                            }
                        }
                    });

                    ImageView im = (ImageView) view.findViewById(R.id.imageicon);
                    TextView txtview = (TextView) view.findViewById(R.id.texticon);
                    txtview.setText(arrIconText[imageView_Id]);
                    // Labels use 80% of the device text size in integer math, so 20 becomes 16.
                    txtview.setTextSize(textSize * 80 / 100);
                    txtview.setTypeface(Typeface.DEFAULT_BOLD);
                    txtview.setTextColor(getResources().getColor(R.color.white));
                    int id = arrIconImages[imageView_Id];
                    im.setImageResource(id);

                    createdLayout.addView(view);
                    addedImageViews++;
                    // Closes a row when it holds columns tiles or when the last tile has been
                    // added, so a short final row is still attached. A fresh layout then starts
                    // the next row.
                    if (addedImageViews == columns || (imageView_Id + 1) == length) {
                        layMenus.addView(createdLayout);
                        createdLayout = new LinearLayout(aiContext);
                        createdLayout.setOrientation(LinearLayout.HORIZONTAL);
                        addedImageViews = 0;
                    }
                }
            }

        }


    }


    /**
     * Shows a two-button dialog with the logout title and question. Only the yes button acts; no
     * just closes it.
     */
    private void onLogoutBtnClick() {
        AppDialogHelper.showDialogWithTwoButton(aiContext, aiContext.getResources().getString(R.string.logout), aiContext.getResources().getString(R.string.sure_to_logout), aiContext.getResources().getString(R.string.btn_str_no), aiContext.getResources().getString(R.string.btn_str_yes),
                ContextCompat.getColor(aiContext, R.color.colorOrange),
                ContextCompat.getColor(aiContext, R.color.colorOrange), new TwoButtonAlertDialogListener() {
                    @Override
                    public void onYesBtnClick() {
                        // Stores empty strings for password and user id, so screens that read
                        // userid later see an empty value. It then starts the login screen and
                        // finishes the hosting activity so back does not return here.
                        PreferenceConnector.writeString(aiContext, "password", "");
                        PreferenceConnector.writeString(aiContext, "userid", "");
                        Intent i = new Intent(aiContext, ActivityLogin.class);
                        startActivity(i);
                        getActivity().finish();
                    }

                    @Override
                    public void onNoBtnClick() {

                    }
                });
    }


}
