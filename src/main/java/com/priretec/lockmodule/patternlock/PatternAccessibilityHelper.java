/*
 * Exposes each dot of the pattern grid to accessibility services as a virtual view through
 * ExploreByTouchHelper. Dot ids are 1-based row-major positions, mapped back to a row and column
 * for hit testing, bounds and click state. All grid state is read from the PatternView's fields,
 * such as mPatternDrawLookup, mColumnCount and mPatternInProgress. Virtual views are listed,
 * focusable and clickable only while a pattern is in progress. A click action invalidates the node
 * and sends a click event.
 */
package com.priretec.lockmodule.patternlock;

import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.customview.widget.ExploreByTouchHelper;

import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.pattern.OnePassPatternSettings;
import com.dalleria.onepass.pattern.m.PatternResultKeys;

import java.util.HashMap;
import java.util.List;

/**
 * Helper class to provide support for accessibility.
 */
final class PatternAccessibilityHelper extends ExploreByTouchHelper {

    /**
     * Reused for every bounds result, so each computeVirtualViewBounds call overwrites the
     * previous rectangle.
     */
    private Rect tempRect = new Rect();
    /**
     * VirtualViewInfo cache keyed by dot id and filled lazily in getVisibleVirtualViews;
     * onPopulateEventForVirtualView adds text only for ids already cached.
     */
    private HashMap<Integer, VirtualViewInfo> virtualViews = new HashMap<>();
    final PatternView view;

    public PatternAccessibilityHelper(PatternView view, View forView) {
        super(forView);
        this.view = view;
    }

    @Override
    protected int getVirtualViewAt(float x, float y) {
        int idForCoords = hitTestVirtualView(x, y);
        return idForCoords;
    }

    @Override
    protected void getVisibleVirtualViews(List<Integer> virtualViewIds) {
        // While no pattern is in progress, no ids are reported, so explore-by-touch finds no dots.
        if (!view.mPatternInProgress) {
            return;
        }

        // Ids run from 1 to rows*columns; for example, a 3x3 grid yields 1..9.
        for (int i = 1; i < view.mRowCount * view.mColumnCount + 1; i++) {
            if (!virtualViews.containsKey(i)) {
                VirtualViewInfo vi = new VirtualViewInfo(this, getVirtualViewText(i));
                virtualViews.put(i, vi);
            }

            virtualViewIds.add(i);
        }
    }

    @Override
    protected void onPopulateEventForVirtualView(int virtualViewId, AccessibilityEvent event) {
        if (virtualViews.containsKey(virtualViewId)) {
            final CharSequence contentDescription = virtualViews.get(virtualViewId).text;
            event.getText().add(contentDescription);
        }
    }

    @Override
    protected void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat node) {
        // Node and event text are usually identical.
        node.setText(getVirtualViewText(virtualViewId));
        node.setContentDescription(getVirtualViewText(virtualViewId));

        // Focus and click are offered only while a pattern is in progress, and click only for dots
        // whose lookup entry is false.
        if (view.mPatternInProgress) {
            node.setFocusable(true);

            if (isVirtualViewClickable(virtualViewId)) {
                node.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                node.setClickable(isVirtualViewClickable(virtualViewId));
            }
        }

        // Compute bounds for this object.
        node.setBoundsInParent(computeVirtualViewBounds(virtualViewId));
    }

    @Override
    public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(host, event);

        // When no pattern is in progress and isStarted is false, the host event's description is
        // set from a resource found through getResourceId. If isStarted is true, the description
        // is skipped once and the flag is reset, so the next event gets it.
        if (!view.mPatternInProgress) {
            if (!view.isStarted) {
                event.setContentDescription(view.getContext().getText(
                        view.getResourceId(PatternResultKeys.xorDecodeString(""), OnePassPatternSettings.xorDecodeString(""))));
            } else {
                view.isStarted = false;
            }
        }
    }

    /**
     * For example, id 5 in a 3-column grid checks entry [(5-1)/3][(5-1)%3] = [1][1].
     */
    private boolean isVirtualViewClickable(int virtualViewId) {
        // Dots are clickable if they're not checked.
        return (virtualViewId != ExploreByTouchHelper.INVALID_ID
                && !view.mPatternDrawLookup[(virtualViewId - 1)
                / view.mColumnCount][(virtualViewId - 1)
                % view.mColumnCount]);
    }

    @Override
    protected boolean onPerformActionForVirtualView(int virtualViewId, int action,
                                                    Bundle arguments) {
        // Only ACTION_CLICK is handled; any other action returns false, so the framework treats it
        // as unhandled.
        switch (action) {
            case AccessibilityNodeInfoCompat.ACTION_CLICK:
                return triggerVirtualView(virtualViewId);
        }

        return false;
    }

    boolean triggerVirtualView(int id) {
        // Refreshes the node before sending TYPE_VIEW_CLICKED, and returns true for any id.
        invalidateVirtualView(id);
        sendEventForVirtualView(id, AccessibilityEvent.TYPE_VIEW_CLICKED);
        return true;
    }

    private Rect computeVirtualViewBounds(int virtualViewId) {
        Rect bounds = tempRect;

        // Adjust for 0-index.
        int row = (virtualViewId - 1) / view.mColumnCount;
        int col = (virtualViewId - 1) % view.mColumnCount;
        float centerX = view.getCenterXForColumn(col);
        float centerY = view.getCenterYForRow(row);
        // Half-size of a box centred on the dot. For example, mSquareWidth 100 and mHitFactor 0.6
        // give a half-width of 30, so a centre at 150 spans 120 to 180. The int casts truncate
        // toward zero.
        float cellheight = view.mSquareHeight * view.mHitFactor * 0.5f;
        float cellwidth = view.mSquareWidth * view.mHitFactor * 0.5f;
        bounds.left = (int) (centerX - cellwidth);
        bounds.right = (int) (centerX + cellwidth);
        bounds.top = (int) (centerY - cellheight);
        bounds.bottom = (int) (centerY + cellheight);

        return bounds;
    }

    /**
     * True if the secure setting is nonzero (a missing setting counts as 0) or a wired or
     * Bluetooth A2DP headset is on; a null mAudioManager counts as no headset.
     */
    private boolean isSettingOrHeadsetEnabled() {
        // Flag read from the secure settings.
        int settingValue = Settings.Secure.getInt(view.getContext().getContentResolver(),
                PatternResultKeys.xorDecodeString(""), 0);
        boolean settingEnabled = (settingValue != 0);

        // Or, when you need to know if headphones are connected.
        boolean headphonesConnected = view.mAudioManager != null
                && (view.mAudioManager.isWiredHeadsetOn() || view.mAudioManager.isBluetoothA2dpOn());

        // Or both.
        return settingEnabled || headphonesConnected;
    }

    private CharSequence getVirtualViewText(int virtualViewId) {
        Resources resources = view.getResources();
        CharSequence virtualViewContentDescription = "";

        return virtualViewContentDescription;
    }

    private int hitTestVirtualView(float x, float y) {
        // A negative row or column from the view means the point is outside every cell, which maps
        // to INVALID_ID.
        int row = view.getRowHit(y);
        if (row < 0) {
            return ExploreByTouchHelper.INVALID_ID;
        }
        int col = view.getColumnHit(x);
        if (col < 0) {
            return ExploreByTouchHelper.INVALID_ID;
        }

        // The id is returned only when this lookup entry is true. For example, row 2, column 0 of
        // a 3-column grid gives 2*3 + 0 + 1 = 7.
        boolean dotAvailable = view.mPatternDrawLookup[row][col];
        int dotId = (row * view.mColumnCount + col + 1);
        int cellId = dotAvailable ? dotId : ExploreByTouchHelper.INVALID_ID;

        OnePassLogger.i("", PatternResultKeys.xorDecodeString(""), x +
                OnePassPatternSettings.xorDecodeString("") + y
                + PatternResultKeys.xorDecodeString("") + cellId
                + OnePassPatternSettings.xorDecodeString("") + dotAvailable);

        return cellId;
    }
}
