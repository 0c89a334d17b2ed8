package com.fenlalor.DubaiMParking.custom;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.fenlalor.DubaiMParking.AppCore;

/**
 * Base of every fragment: it reaches the hosting MParkingActivity's application core, action bar
 * and fragment manager.
 */
public class MParkingFragment extends SherlockFragment {

    public AppCore getApplicationCore() {
        return ((MParkingActivity) getActivity()).getApplicationCore();
    }

    public ActionBar getSupportActionBar() {
        return getSherlockActivity().getSupportActionBar();
    }

    public FragmentManager getSupportFragmentManager() {
        return getActivity().getSupportFragmentManager();
    }

    /**
     * Replaces the frame's fragment and puts the change on the back stack, so popBackStack and Up
     * return to the previous screen.
     */
    public void addNewFragment(int frameId, Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(frameId, fragment)
                .addToBackStack(null).commit();
    }
}
