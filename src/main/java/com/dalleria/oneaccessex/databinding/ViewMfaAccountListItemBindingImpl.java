/*
 * Concrete row binding that keeps three variables in sync with the views through a bit mask of
 * pending changes. Each setter stores its value, sets its bit under the object lock, notifies
 * observers and requests a rebind. executeBindings later takes and clears the mask and updates
 * only the views whose inputs changed. The three buttons receive fixed click callbacks once; at
 * tap time each callback reads the current listener and account and forwards them to onDelete,
 * onHistory or onSetting. The constructor calls invalidateAll, which forces the first full pass.
 */
package com.dalleria.oneaccessex.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.dalleria.oneaccessex.generated.callback.OnClickListener;
import com.dalleria.oneaccessex.main.MfaAccountItem;
import com.dalleria.oneaccessex.main.MfaAccountListAdapter;

/**
 * Implementing the callback interface lets the three OnClickListener instances route taps back
 * into _internalCallbackOnClick, tagged with their ids.
 */
public class ViewMfaAccountListItemBindingImpl extends ViewMfaAccountListItemBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Both are null, so mapBindings has no included layouts or extra id lookups to resolve.
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final View mboundView1;
    @NonNull
    private final TextView mboundView4;
    // listeners
    private final View.OnClickListener mCallback3;
    private final View.OnClickListener mCallback1;
    private final View.OnClickListener mCallback2;
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ViewMfaAccountListItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Eight views are collected from the layout, and each view's index in the returned array
        // decides which field it fills below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ViewMfaAccountListItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (Button) bindings[5]
            , (Button) bindings[6]
            , (Button) bindings[7]
            , (ImageView) bindings[2]
            , (TextView) bindings[3]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        // Tags are cleared after mapping, and setRootTag then ties the root view to this binding
        // so that bind() can find it later.
        this.mboundView0.setTag(null);
        this.mboundView1 = (View) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView4 = (TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mfaAccountItemDeleteButton.setTag(null);
        this.mfaAccountItemHistoryButton.setTag(null);
        this.mfaAccountItemSettingButton.setTag(null);
        this.mfaAccountItemSiteIconImageview.setTag(null);
        this.mfaAccountItemUserIdTextview.setTag(null);
        setRootTag(root);
        // listeners
        mCallback3 = new OnClickListener(this, 3);
        mCallback1 = new OnClickListener(this, 1);
        mCallback2 = new OnClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The mask is replaced rather than ORed: 0x8 alone is enough, because every test
                // in executeBindings (0xc, 0x9 and 0x8) includes that bit.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit means executeBindings still has work to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Ids 3, 2 and 4 map to position, listener and account; an unknown id returns false and
        // changes nothing, and a null variable for id 3 throws when unboxed to int.
        boolean variableSet = true;
        if (3 == variableId) {
            setItemPosition((int) variable);
        }
        else if (2 == variableId) {
            setButtonClickListener((MfaAccountListAdapter.ItemButtonClickListener) variable);
        }
        else if (4 == variableId) {
            setMfaAccountItem((MfaAccountItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItemPosition(int ItemPosition) {
        // Every setter keeps the same order: store the field, set its bit under the lock, notify
        // observers of the property id, then schedule a rebind.
        this.mItemPosition = ItemPosition;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Override
    public void setButtonClickListener(@Nullable MfaAccountListAdapter.ItemButtonClickListener ButtonClickListener) {
        // Bit 0x2 triggers no view update in executeBindings, because the click callbacks read
        // mButtonClickListener at the moment of the tap.
        this.mButtonClickListener = ButtonClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setMfaAccountItem(@Nullable MfaAccountItem MfaAccountItem) {
        this.mMfaAccountItem = MfaAccountItem;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing the mask under the lock means a setter called during this pass
        // marks a fresh rebind instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int itemPosition = mItemPosition;
        MfaAccountListAdapter.ItemButtonClickListener buttonClickListener = mButtonClickListener;
        MfaAccountItem mfaAccountItem = mMfaAccountItem;
        String mfaAccountItemUserId = null;
        String mfaAccountItemMfaSiteName = null;
        Drawable mfaAccountItemMfaSiteIconDrawable = null;
        int descImpl = 0;

        // This runs on an account change or a full rebind; with a null account all three values
        // stay null, so both texts and the icon background are set to null.
        if ((dirtyFlags & 0xcL) != 0) {
                if (mfaAccountItem != null) {
                    // read mfaAccountItem.userId
                    mfaAccountItemUserId = mfaAccountItem.getUserId();
                    // read mfaAccountItem.mfaSiteName
                    mfaAccountItemMfaSiteName = mfaAccountItem.getMfaSiteName();
                    // read mfaAccountItem.mfaSiteIconDrawable
                    mfaAccountItemMfaSiteIconDrawable = mfaAccountItem.getMfaSiteIconDrawable();
                }
        }
        // This runs on a position change or a full rebind; for example, position 0 gives GONE,
        // position 2 gives VISIBLE, and a negative position also gives GONE.
        if ((dirtyFlags & 0x9L) != 0) {

                // read itemPosition > 0
                boolean itemPositionPositive = (itemPosition) > (0);
            if((dirtyFlags & 0x9L) != 0) {
                if(itemPositionPositive) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
                // read (itemPosition > 0) ? View.VISIBLE : View.GONE
                descImpl = itemPositionPositive ? View.VISIBLE : View.GONE;
        }

        if ((dirtyFlags & 0x9L) != 0) {

            // The view at index 1 is shown only for rows whose position is above 0.
            this.mboundView1.setVisibility(descImpl);
        }
        if ((dirtyFlags & 0xcL) != 0) {

            TextViewBindingAdapter.setText(this.mboundView4, mfaAccountItemMfaSiteName);
            ViewBindingAdapter.setBackground(this.mfaAccountItemSiteIconImageview, mfaAccountItemMfaSiteIconDrawable);
            TextViewBindingAdapter.setText(this.mfaAccountItemUserIdTextview, mfaAccountItemUserId);
        }
        // Callbacks are assigned only on a full rebind and never need replacing, since each one
        // reads the latest listener and account when tapped.
        if ((dirtyFlags & 0x8L) != 0) {

            this.mfaAccountItemDeleteButton.setOnClickListener(mCallback1);
            this.mfaAccountItemHistoryButton.setOnClickListener(mCallback2);
            this.mfaAccountItemSettingButton.setOnClickListener(mCallback3);
        }
    }
    // callback functions
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // sourceId is the id given to each OnClickListener in the constructor; ids other than 1 to
        // 3 fall through and nothing happens.
        switch(sourceId) {
        case 1: {
            // buttonClickListener
            MfaAccountListAdapter.ItemButtonClickListener buttonClickListener = mButtonClickListener;
            // mfaAccountItem
            MfaAccountItem mfaAccountItem = mMfaAccountItem;
            // buttonClickListener != null
            boolean buttonClickListenerJavaLangObjectNull = false;



            // A tap before setButtonClickListener, or after it is set to null, is dropped; when a
            // listener exists, the account is passed exactly as stored, null included.
            buttonClickListenerJavaLangObjectNull = (buttonClickListener) != (null);
            if (buttonClickListenerJavaLangObjectNull) {



                buttonClickListener.onDelete(mfaAccountItem);
            }
            break;
        }
        case 2: {
            // buttonClickListener
            MfaAccountListAdapter.ItemButtonClickListener buttonClickListener = mButtonClickListener;
            // mfaAccountItem
            MfaAccountItem mfaAccountItem = mMfaAccountItem;
            // buttonClickListener != null
            boolean buttonClickListenerJavaLangObjectNull = false;



            buttonClickListenerJavaLangObjectNull = (buttonClickListener) != (null);
            if (buttonClickListenerJavaLangObjectNull) {



                buttonClickListener.onHistory(mfaAccountItem);
            }
            break;
        }
        case 3: {
            // mfaAccountItem
            MfaAccountItem mfaAccountItem = mMfaAccountItem;
            // buttonClickListener != null
            boolean buttonClickListenerJavaLangObjectNull = false;
            // buttonClickListener
            MfaAccountListAdapter.ItemButtonClickListener buttonClickListener = mButtonClickListener;



            buttonClickListenerJavaLangObjectNull = (buttonClickListener) != (null);
            if (buttonClickListenerJavaLangObjectNull) {



                buttonClickListener.onSetting(mfaAccountItem);
            }
            break;
        }
        }
    }
}
