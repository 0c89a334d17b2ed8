/*
 * Base activity for the app's screens: it titles the action bar "mParking" on creation and exposes
 * the application object cast to AppCore.
 */
package com.fenlalor.DubaiMParking.custom;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.fenlalor.DubaiMParking.AppCore;

public class MParkingActivity extends SherlockFragmentActivity {
    public AppCore getApplicationCore(){
        // Throws ClassCastException if the running application object is not an AppCore.
        return (AppCore)getApplication();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("mParking");

    }
}
