package com.fenlalor.DubaiMParking.activities;

import android.os.Bundle;

import com.fenlalor.DubaiMParking.custom.MParkingActivity;
import com.fenlalor.DubaiMParking.fragments.HistoryFragment;

/**
 * Hosts HistoryFragment, which finishes this activity to return to the parking screen.
 */
public class HistoryActivity extends MParkingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new HistoryFragment()).commit();
    }
}
