/*
 * Fills one history list row from its bound variables. The row sets the visibility of a single
 * view from the item position and fills two text views with the entry's date and location. Dirty
 * bits are 0x1 for the position, 0x4 for the entry and 0x8 for a full invalidate. executeBindings
 * takes the bits under the lock and updates only the view groups whose bits are set. No
 * observables are tracked, so a change reaches the views only through a setter call.
 */
package com.dalleria.oneaccessex.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class ViewMfaAccountHistoryListItemBindingImpl extends ViewMfaAccountHistoryListItemBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Null means no view is looked up by id. All four mapped views come from binding tags in
        // the layout.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.view.View mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.TextView mboundView3;

    public ViewMfaAccountHistoryListItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 slots: the root at index 0, the single view at 1 and the two text views at 2 and 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ViewMfaAccountHistoryListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 tracked observables, so onFieldChange never has a field to handle.
        super(bindingComponent, root, 0
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.view.View) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 falls within both masks used by executeBindings (0x9 and 0xc), so both view
                // groups are rewritten.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 3 sets the item position, 5 the network status and 1 the entry. A null value for id 3
        // or 5 throws NullPointerException when it is unboxed.
        if (3 == variableId) {
            setItemPosition((int) variable);
        }
        else if (5 == variableId) {
            setNetworkConnectionStatus((boolean) variable);
        }
        else if (1 == variableId) {
            setAccountHistory((com.dalleria.oneaccessex.history.MfaAccountHistoryModel.AccountHistory) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItemPosition(int ItemPosition) {
        this.mItemPosition = ItemPosition;
        synchronized(this) {
            // Bit 0x1 selects only the visibility group, so a position change leaves the text
            // views untouched.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Override
    public void setNetworkConnectionStatus(boolean NetworkConnectionStatus) {
        // Stores the value without setting a dirty bit, notifying or requesting a rebind.
        // getNetworkConnectionStatus returns it.
        this.mNetworkConnectionStatus = NetworkConnectionStatus;
    }
    @Override
    public void setAccountHistory(@Nullable com.dalleria.oneaccessex.history.MfaAccountHistoryModel.AccountHistory AccountHistory) {
        this.mAccountHistory = AccountHistory;
        synchronized(this) {
            // Bit 0x4 selects only the date and location group.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observables are registered, so nothing is handled here.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String accountHistoryDate = null;
        java.lang.String accountHistoryLocation = null;
        int itemPosition = mItemPosition;
        int viewVISIBLEViewGONE = 0;
        boolean javaLangObjectItemPositionInt0 = false;
        com.dalleria.oneaccessex.history.MfaAccountHistoryModel.AccountHistory accountHistory = mAccountHistory;

        // Mask 0x9 matches a position change (0x1) or an invalidate (0x8). For example, position 0
        // yields View.VISIBLE and position 3 yields View.GONE, so the view shows only on the first
        // row.
        if ((dirtyFlags & 0x9L) != 0) {



                // read itemPosition == 0
                javaLangObjectItemPositionInt0 = (itemPosition)  == (0);
            // These higher bits are set only in the local copy. They record which side of the
            // position test was taken: 0x20 for position 0 and 0x10 for any other position.
            if((dirtyFlags & 0x9L) != 0) {
                if(javaLangObjectItemPositionInt0) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }


                // read itemPosition == 0 ? View.VISIBLE : View.GONE
                viewVISIBLEViewGONE = ((javaLangObjectItemPositionInt0) ? (View.VISIBLE) : (View.GONE));
        }
        // Mask 0xc matches an entry change (0x4) or an invalidate (0x8).
        if ((dirtyFlags & 0xcL) != 0) {



                // A null entry leaves date and location null, which empties both text views.
                if (accountHistory != null) {
                    // read accountHistory.getDate()
                    accountHistoryDate = accountHistory.getDate();
                    // read accountHistory.getLocation()
                    accountHistoryLocation = accountHistory.getLocation();
                }
        }
        // The two groups are written independently, so changing one variable redraws only the
        // views that depend on it.
        if ((dirtyFlags & 0x9L) != 0) {

            this.mboundView1.setVisibility(viewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0xcL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, accountHistoryDate);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, accountHistoryLocation);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
