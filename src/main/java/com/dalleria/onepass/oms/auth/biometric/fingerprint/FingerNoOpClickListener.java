/*
 * Click handler that keeps a controller reference but ignores every click, because its onClick
 * body is empty.
 */
package com.dalleria.onepass.oms.auth.biometric.fingerprint;

import android.view.View;

class FingerNoOpClickListener implements android.view.View.OnClickListener
{

    final FingerAuthController              owner;

    FingerNoOpClickListener(FingerAuthController controller)
    {
        owner = controller;
    }

    @Override
    public void onClick(View view)
    {
    }
}
