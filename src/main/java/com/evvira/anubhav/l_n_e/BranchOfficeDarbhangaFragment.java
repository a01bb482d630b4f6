package com.evvira.anubhav.l_n_e;

/**
 * Shows the fourth "col-sm-6" block of the contact page, the Darbhanga branch office.
 */
public class BranchOfficeDarbhangaFragment extends ContactAddressFragment {

    @Override
    protected int blockIndex() {
        return 3;
    }
}
