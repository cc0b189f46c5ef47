/*
 * Shows the static splash layout and then moves on to the offline or promotion screen, depending
 * on whether an active network exists, finishing itself so that back does not return to it.
 */
package com.teldavel.yk.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.util.Log;

import com.teldavel.yk.R;

public class SplashStaticActivity extends Activity{
    Intent myIntent;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setTheme(R.style.NormalTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_static);
        Log.v("Cinema", "New Splash");
        // A null active network selects the offline screen; the choice is made once, before the
        // timer starts.
        if (!isNetworkAvailable()) {
            myIntent = new Intent(this, OfflineActivity.class);
        } else {
            myIntent = new Intent(this, PromotionActivity.class);
        }

        // With a total of 0 ms there is nothing to count down, so onFinish runs as soon as the
        // timer starts; 3000 is only the tick interval, not a delay.
        CountDownTimer ct = new CountDownTimer(0, 3000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                startActivity(myIntent);
                finish();
            }

        };

        ct.start();

    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }
}
