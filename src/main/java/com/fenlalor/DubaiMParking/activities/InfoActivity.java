package com.fenlalor.DubaiMParking.activities;

import android.os.Bundle;

import com.fenlalor.DubaiMParking.R;
import com.fenlalor.DubaiMParking.custom.MParkingActivity;

/**
 * A plain page on how the app is used.
 */
public class InfoActivity extends MParkingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.info_view);
    }
}
