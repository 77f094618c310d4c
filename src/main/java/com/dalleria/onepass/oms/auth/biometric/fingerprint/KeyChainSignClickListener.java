/*
 * Click handler that forwards each click on its view to handleButtonClick of the
 * FingerMainActivityKeyChainSign it was built with.
 */
package com.dalleria.onepass.oms.auth.biometric.fingerprint;

import android.view.View;

class KeyChainSignClickListener implements android.view.View.OnClickListener
{
    final FingerMainActivityKeyChainSign owner;

    KeyChainSignClickListener(FingerMainActivityKeyChainSign fingerMainActivityKeyChainSign)
    {
        owner = fingerMainActivityKeyChainSign;
    }

    @Override
    public void onClick(View view)
    {
        owner.handleButtonClick();
    }
}
