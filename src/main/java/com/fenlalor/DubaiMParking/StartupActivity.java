package com.fenlalor.DubaiMParking;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fenlalor.DubaiMParking.activities.ParkingActivity;
import com.fenlalor.DubaiMParking.custom.MParkingActivity;

/**
 * Splash screen that stays up for about two seconds before opening ParkingActivity.
 */
public class StartupActivity extends MParkingActivity {

    private final static String TAG = "StartupActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");

        setContentView(R.layout.splash_screen);// set the view to the splash
        // screen.

        getSupportActionBar().hide();

        startThread();

    }

    public void startThread() {
        // The wait runs off the main thread so the splash can draw. An interrupted sleep is
        // ignored and navigation still happens.
        Thread background = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Thread will sleep before go to the next activity
                    Thread.sleep(2000);
                } catch (Throwable t) {

                }

                // Back during the wait has finished the splash: the main screen is not opened.
                if (isFinishing())
                    return;

                // Finishing drops the splash from the back stack, so Back from ParkingActivity
                // does not return to it.
                StartupActivity.this.finish();

                startActivity(new Intent(StartupActivity.this,
                        ParkingActivity.class));

            }
        });

        background.start();
    }
}
