/*
 * A switch preference that finds its own switch view in the bound layout and keeps it in step with
 * the preference's checked state, so a toggle of either the switch or its surrounding row updates
 * the preference.
 */
package com.dalleria.oneaccessex.setting;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreferenceCompat;

import com.dalleria.oneaccessex.R;

public class PushPreference extends SwitchPreferenceCompat {

    private SwitchCompat switchCompat;

    public PushPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // Wiring happens on every bind, so a rebind with a new holder wires and syncs its own view.
        switchCompat = (SwitchCompat) holder.findViewById(R.id.preference_setting_push_switch);
        if (switchCompat != null) {
            // The listener is detached first so that syncing from isChecked() does not fire it and
            // write the same value straight back.
            switchCompat.setOnCheckedChangeListener(null);
            switchCompat.setChecked(isChecked());

            switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
                setChecked(isChecked);
            });

            // A tap on the row flips the switch, and that change reaches setChecked through the
            // listener above.
            holder.findViewById(R.id.preference_setting_push_switch_layout).setOnClickListener(view -> {
                switchCompat.setChecked(!switchCompat.isChecked());
            });
        }
    }
}
