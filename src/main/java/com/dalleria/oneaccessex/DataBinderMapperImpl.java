/*
 * Maps five layout resource IDs to their generated binding classes. The static block turns each
 * R.layout ID into a local constant from 1 to 5. SparseIntArray.get returns 0 for an unregistered
 * ID, so the test for greater than 0 filters those out. For a registered layout, the root view
 * must carry a tag, and that tag must equal the expected value, or an exception is thrown.
 * Unregistered layouts give null. The multi-view method only checks the tag and returns null on
 * every path that does not throw. collectDependencies adds the base adapters mapper.
 */
package com.dalleria.oneaccessex;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalleria.oneaccessex.databinding.ActivityAuthenticatorSettingBindingImpl;
import com.dalleria.oneaccessex.databinding.ActivityDefaultAuthenticatorSettingBindingImpl;
import com.dalleria.oneaccessex.databinding.ActivityMfaAccountHistoryBindingImpl;
import com.dalleria.oneaccessex.databinding.ViewMfaAccountHistoryListItemBindingImpl;
import com.dalleria.oneaccessex.databinding.ViewMfaAccountListItemBindingImpl;
import com.dalleria.oneaccessex.setting.authenticator.AuthenticatorSettingModel;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYAUTHENTICATORSETTING = 1;

  private static final int LAYOUT_ACTIVITYDEFAULTAUTHENTICATORSETTING = 2;

  private static final int LAYOUT_ACTIVITYMFAACCOUNTHISTORY = 3;

  private static final int LAYOUT_VIEWMFAACCOUNTHISTORYLISTITEM = 4;

  private static final int LAYOUT_VIEWMFAACCOUNTLISTITEM = 5;

  /**
   * Initial capacity 5 matches the five entries put below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(5);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dalleria.oneaccessex.R.layout.activity_authenticator_setting, LAYOUT_ACTIVITYAUTHENTICATORSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dalleria.oneaccessex.R.layout.activity_default_authenticator_setting, LAYOUT_ACTIVITYDEFAULTAUTHENTICATORSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dalleria.oneaccessex.R.layout.activity_mfa_account_history, LAYOUT_ACTIVITYMFAACCOUNTHISTORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dalleria.oneaccessex.R.layout.view_mfa_account_history_list_item, LAYOUT_VIEWMFAACCOUNTHISTORYLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dalleria.oneaccessex.R.layout.view_mfa_account_list_item, LAYOUT_VIEWMFAACCOUNTLISTITEM);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Unregistered layout IDs read as 0 and go straight to the final return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Checked before the switch, so a registered layout whose root view has no tag throws
      // RuntimeException whatever the layout is.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException(AuthenticatorSettingModel.xorDecode(""));
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYAUTHENTICATORSETTING: {
          // The tag is compared with equals. A mismatch throws IllegalArgumentException with the
          // actual tag added to the message.
          if(AuthenticatorSettingModel.xorDecode("").equals(tag)) {
            return new ActivityAuthenticatorSettingBindingImpl(component, view);
          }
          throw new IllegalArgumentException(AuthenticatorSettingModel.xorDecode("") + tag);
        }
        case  LAYOUT_ACTIVITYDEFAULTAUTHENTICATORSETTING: {
          if(AuthenticatorSettingModel.xorDecode("").equals(tag)) {
            return new ActivityDefaultAuthenticatorSettingBindingImpl(component, view);
          }
          throw new IllegalArgumentException(AuthenticatorSettingModel.xorDecode("") + tag);
        }
        case  LAYOUT_ACTIVITYMFAACCOUNTHISTORY: {
          if(AuthenticatorSettingModel.xorDecode("").equals(tag)) {
            return new ActivityMfaAccountHistoryBindingImpl(component, view);
          }
          throw new IllegalArgumentException(AuthenticatorSettingModel.xorDecode("") + tag);
        }
        case  LAYOUT_VIEWMFAACCOUNTHISTORYLISTITEM: {
          if(AuthenticatorSettingModel.xorDecode("").equals(tag)) {
            return new ViewMfaAccountHistoryListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException(AuthenticatorSettingModel.xorDecode("") + tag);
        }
        case  LAYOUT_VIEWMFAACCOUNTLISTITEM: {
          if(AuthenticatorSettingModel.xorDecode("").equals(tag)) {
            return new ViewMfaAccountListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException(AuthenticatorSettingModel.xorDecode("") + tag);
        }
      }
    }
    // Null means this mapper does not handle the layout.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before views[0] would be read.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked, and only for registered layouts.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException(AuthenticatorSettingModel.xorDecode(""));
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // A null tag returns 0 before the lookup, and a tag not in the registry also gives 0.
    Integer tmpVal = LayoutRegistry.layoutIds.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    return StringTable.labels.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 1 fits the single dependency added next.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
