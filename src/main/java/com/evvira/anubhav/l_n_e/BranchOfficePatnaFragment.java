package com.evvira.anubhav.l_n_e;

/**
 * Shows the third "col-sm-6" block of the contact page, the Patna branch office.
 */
public class BranchOfficePatnaFragment extends ContactAddressFragment {

    @Override
    protected int blockIndex() {
        return 2;
    }
}
