/*
 * Click handler that closes the owning FingerAuthController by calling its dismiss method on every
 * click of the view it is attached to.
 */
package com.dalleria.onepass.oms.auth.biometric.fingerprint;

import android.view.View;

class FingerButtonClickListener implements android.view.View.OnClickListener
{

    final FingerAuthController              owner;

    FingerButtonClickListener(FingerAuthController controller)
    {
        owner = controller;
    }

    @Override
    public void onClick(View view)
    {
        owner.dismiss();
    }
}
