package com.evvira.anubhav.l_n_e;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

//supplies the fragments shown in the contact tabs
public class ContactVPAdapter extends FragmentStatePagerAdapter {
    public ContactVPAdapter(FragmentManager fg) {
        super(fg);
    }

    //a function used to check the fragment and return its title
    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Titles must use the same positions as getItem. Positions outside 0 to 3 get no title.
        switch (position){
            case 0:
                return "Contact Us";

            case 1:
                return "Address";

            case 2:
                return "Patna Branch Office";

            case 3:
                return "Darbhanga Branch Office";

        }
        return null;
    }

    //to check the fragment and return the particular fragment
    @Override
    public Fragment getItem(int position) {
        // As a state pager adapter, it drops fragments for far-off pages and builds them again
        // here. Each tab therefore downloads its page again when it returns.
        switch (position){
            case 0:
                return new ContactFormFragment();

            case 1:
                return new ContactAddressFragment();

            case 2:
                return new BranchOfficePatnaFragment();

            case 3:
                return new BranchOfficeDarbhangaFragment();
        }
        return null;
    }

    //to fetch the count of fragments
    @Override
    public int getCount() {
        // This must match the cases in getItem and getPageTitle, because a larger count would make
        // getItem return null.
        return 4;
    }
}
