/*
 * Supplies the four About Us pages and their tab titles by position; getItem and getPageTitle
 * cover the same positions, 0 to 3, that getCount reports.
 */
package com.evvira.anubhav.l_n_e;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class AboutVPAdapter extends FragmentStatePagerAdapter {

    public AboutVPAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new AboutLneFragment();
            case 1:
                return new MissionFragment();
            case 2:
                return new NGOFragment();
            case 3:
                return new TrademarkFragment();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "L-n-E";
            case 1:
                return "Mission & Vision";
            case 2:
                return "Our NGO";
            case 3:
                return "Trademark";
            default:
                return null;
        }
    }
}
