/*
 * Click handler that, exactly like the button listener, only dismisses the owning
 * FingerAuthController when its view is clicked.
 */
package com.dalleria.onepass.oms.auth.biometric.fingerprint;

import android.view.View;

class FingerRetryClickListener implements android.view.View.OnClickListener
{
    final FingerAuthController owner;

    FingerRetryClickListener(FingerAuthController controller)
    {
        owner = controller;
    }

    @Override
    public void onClick(View view)
    {
        owner.dismiss();
    }
}
