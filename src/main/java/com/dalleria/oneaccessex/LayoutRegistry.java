/*
 * Holds a static lookup from string keys to the layout resource ids of five screens and list
 * items. It is filled once when the class first loads, and the private constructor keeps it from
 * being instantiated.
 */
package com.dalleria.oneaccessex;

import java.util.HashMap;

class LayoutRegistry {

    static final HashMap<String, Integer> layoutIds = new HashMap<>(5);

    static {
        layoutIds.put(androidx.databinding.library.baseAdapters.BR.J(""), R.layout.activity_authenticator_setting);
        layoutIds.put(androidx.databinding.library.baseAdapters.BR.J(""), R.layout.activity_default_authenticator_setting);
        layoutIds.put(androidx.databinding.library.baseAdapters.BR.J(""), R.layout.activity_mfa_account_history);
        layoutIds.put(androidx.databinding.library.baseAdapters.BR.J(""), R.layout.view_mfa_account_history_list_item);
        layoutIds.put(androidx.databinding.library.baseAdapters.BR.J(""), R.layout.view_mfa_account_list_item);
    }

    private LayoutRegistry() {
    }

}
