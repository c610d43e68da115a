/*
 * Shows a splash layout, then after SPLASH_TIME_OUT milliseconds routes the user by the stored
 * userid. An empty or absent userid leads to the login screen, and any other value leads to the
 * main screen. The delayed route runs on a Handler, and pressing back removes the pending callback
 * so no screen starts after the user has left.
 */
package com.dalmevik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;

import com.dalmevik.commonutility.GlobalData;
import com.dalmevik.commonutility.PreferenceConnector;

public class ActivitySplashScreen extends Activity {

    Context aiContext;
    GlobalData gd;
    CountDownTimer ct;
    Handler handler = new Handler();
    /**
     * The delay in milliseconds passed to postDelayed.
     */
    private static int SPLASH_TIME_OUT = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_splash);
        aiContext = this;
        gd = new GlobalData(aiContext);

            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    String username = PreferenceConnector.readString(aiContext, "username", "");
                    String password = PreferenceConnector.readString(aiContext, "password", "");
                    if (PreferenceConnector.readString(aiContext,"userid","").equals("")) {
                        Intent intent = new Intent(aiContext, ActivityLogin.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(aiContext, ActivityMain.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }, SPLASH_TIME_OUT);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (ct != null) {
            ct.cancel();
        }
        // Passing null removes every pending callback and message on this handler, including the
        // delayed route.
        handler.removeCallbacksAndMessages(null);
    }
}
