/*
 * Feeds the main screen's RecyclerView with the accounts stored in the MFA database and handles
 * each row's history, setting and delete buttons. updateAccountItemList reads all users, with
 * their site icon and name, on a background thread. On the UI thread it then either installs the
 * first list or diffs it against the current one, and finally reports the new count to the
 * listener. Row buttons reach ItemButtonClickListener through data binding. History and setting
 * open other screens for a result, while delete asks for confirmation and then runs a
 * deregistration that DeregisterOperationListener reports.
 */
package com.dalleria.oneaccessex.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.dalleria.mfa.db.MfaDatabaseHelper;
import com.dalleria.mfa.db.entity.MfaUser;
import com.dalleria.mfa.exception.MfaException;
import com.dalleria.mfa.operation.MfaOperation;
import com.dalleria.oneaccessex.R;
import com.dalleria.oneaccessex.constants.IntentExtra;
import com.dalleria.oneaccessex.databinding.ViewMfaAccountListItemBinding;
import com.dalleria.oneaccessex.dialog.DialogManager;
import com.dalleria.oneaccessex.history.MfaAccountHistoryActivity;
import com.dalleria.oneaccessex.setting.authenticator.AuthenticatorSettingActivity;

import java.util.ArrayList;
import java.util.List;

public final class MfaAccountListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Request codes used when opening the history and authenticator setting screens for a result.
     */
    public static final int ACTIVITY_REQUEST_CODE_MFA_ACCOUNT_HISTORY = 161;
    public static final int ACTIVITY_REQUEST_CODE_AUTHENTICATOR_SETTING = 162;

    /**
     * View types returned by getItemViewType, where the footer type is used when the list is null
     * or the position equals its size.
     */
    private static final int VIEW_TYPE_FOOTER = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    /**
     * Package-visible so that DeregisterOperationListener can show dialogs and post to its UI
     * thread.
     */
    final Activity activity;
    private final MfaAccountListListener mfaAccountListListener;
    /**
     * Null until the first background load finishes, then replaced on the UI thread rather than
     * changed in place.
     */
    List<MfaAccountItem> accountItemList;


    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    @SuppressWarnings("SameParameterValue")
    public interface MfaAccountListListener
    {
        /**
         * Called on the UI thread after each reload, with the new number of accounts.
         */
        void onDataSetChanged(int itemCount);
    }


    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public MfaAccountListAdapter(Activity activity, MfaAccountListListener mfaAccountListListener) // 생성자
    {
        this.activity = activity;
        this.mfaAccountListListener = mfaAccountListListener;

        // The first load is asynchronous, so the adapter reports zero items until it finishes.
        updateAccountItemList();
    }

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // Footer rows get a plainly inflated view with no data binding.
        if (viewType == VIEW_TYPE_FOOTER)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_mfa_account_list_item_footer, parent, false);

            return new FooterViewHolder(view);
        }

        ViewMfaAccountListItemBinding viewMfaAccountListItemBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.view_mfa_account_list_item, parent, false);

        // Each item holder gets its own click handler object, and the layout passes the bound item
        // to its methods.
        viewMfaAccountListItemBinding.setButtonClickListener(new ItemButtonClickListener());

        return new MfaAccountListViewHolder(viewMfaAccountListItemBinding);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        // Footer holders have nothing to bind.
        if (holder instanceof MfaAccountListViewHolder)
        {
            MfaAccountListViewHolder mfaAccountListViewHolder = (MfaAccountListViewHolder) holder;

            mfaAccountListViewHolder.viewMfaAccountListItemBinding.setItemPosition(position);
            mfaAccountListViewHolder.viewMfaAccountListItemBinding.setMfaAccountItem(accountItemList.get(position));
            // Applies the new item at once instead of on the next frame, so a recycled row does
            // not briefly show the previous account.
            mfaAccountListViewHolder.viewMfaAccountListItemBinding.executePendingBindings();
        }
    }

    @Override
    public int getItemCount()
    {
        // Counts accounts only, giving zero before the first load.
        return (accountItemList != null) ? accountItemList.size() : 0;
    }

    @Override
    public int getItemViewType(int position)
    {

        if (accountItemList == null || position == accountItemList.size())
        {
            return VIEW_TYPE_FOOTER;
        }

        return VIEW_TYPE_ITEM;
    }

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    // MFA 계정 리스트를 업데이트 함
    public void updateAccountItemList()
    {
        // Both the background read and the UI posting need the activity, so nothing runs without
        // it.
        if (activity == null)
        {
            return;
        }

        // A new thread per call keeps the database reads off the UI thread.
        new Thread(() ->
        {
            List<MfaAccountItem> mfaAccountItemList = new ArrayList<>();

            // A null result is treated as no accounts and yields an empty list.
            MfaUser[] mfaUsers = MfaDatabaseHelper.getInstance().getUsers(activity); // MFA 데이터베이스에서 등록된 MFA 계정 정보를 가져옴

            if (mfaUsers != null) // MFA 계정 정보를 가변배열(mfaAccountItemList)에 추가함
            {
                for (MfaUser mfaUser : mfaUsers)
                {
                    MfaAccountItem.Builder builder = new MfaAccountItem.Builder(activity)
                            .setUserId(mfaUser.id)
                            .setDeviceId(mfaUser.deviceId)
                            .setMfaServerUrl(mfaUser.serverUrl)
                            .setMfaSiteId(mfaUser.siteId)
                            .setMfaSiteIcon(MfaDatabaseHelper.getInstance().getSiteIcon(activity, mfaUser.serverUrl, mfaUser.siteId)) // MFA 데이터베이스에서 사이트 아이콘 정보를 가져옴
                            .setMfaSiteName(MfaDatabaseHelper.getInstance().getSiteName(activity, mfaUser.serverUrl, mfaUser.siteId)) // MFA 데이터베이스에서 사이트명 정보를 가져옴
                            .setOnePassServerUrl(mfaUser.onePassServerUrl)
                            .setOnePassSiteId(mfaUser.onePassSiteId)
                            .setOnePassServiceId(mfaUser.onePassServiceId);

                    mfaAccountItemList.add(builder.build());
                }
            }

            // The list is swapped and the notifications are sent on the UI thread, as RecyclerView
            // requires.
            activity.runOnUiThread(() -> // 아답터에서 갖고 있는 MFA 계정 리스트와 비교하여 변경사항이 있으면 이를 반영함
            {
                if (accountItemList == null) // 생성자에서 처음으로 updateAccountItemList()를 수행할 경우
                {
                    accountItemList = mfaAccountItemList;

                    // On the first load everything is an insertion from position 0, so 3 accounts
                    // give notifyItemRangeInserted(0, 3).
                    notifyItemRangeInserted(0, mfaAccountItemList.size());
                }
                else
                {
                    // The diff is computed on the UI thread before the field is replaced, so the
                    // callbacks below still read the old list through accountItemList.
                    DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback()
                    {
                        @Override
                        public int getOldListSize()
                        {
                            return accountItemList.size();
                        }

                        @Override
                        public int getNewListSize()
                        {
                            return mfaAccountItemList.size();
                        }

                        @Override
                        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition)
                        {
                            final MfaAccountItem mfaAccountItem1 = accountItemList.get(oldItemPosition);
                            final MfaAccountItem mfaAccountItem2 = mfaAccountItemList.get(newItemPosition);

                            // Items match when site icon, user ID and site name are all equal, and
                            // since the getters turn null into "", equals never sees null. An
                            // account whose site name changes therefore counts as one removal and
                            // one insertion.
                            return mfaAccountItem1.getMfaSiteIcon().equals(mfaAccountItem2.getMfaSiteIcon())
                                    && mfaAccountItem1.getUserId().equals(mfaAccountItem2.getUserId())
                                    && mfaAccountItem1.getMfaSiteName().equals(mfaAccountItem2.getMfaSiteName());
                        }

                        @Override
                        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition)
                        {
                            final MfaAccountItem mfaAccountItem1 = accountItemList.get(oldItemPosition);
                            final MfaAccountItem mfaAccountItem2 = mfaAccountItemList.get(newItemPosition);

                            // Compares the same three fields as areItemsTheSame, so every matched
                            // pair is also reported unchanged and no change update is dispatched.
                            return mfaAccountItem2.getMfaSiteIcon().equals(mfaAccountItem1.getMfaSiteIcon())
                                    && mfaAccountItem2.getUserId().equals(mfaAccountItem1.getUserId())
                                    && mfaAccountItem2.getMfaSiteName().equals(mfaAccountItem1.getMfaSiteName());
                        }
                    });

                    // Assigned after calculateDiff and before dispatchUpdatesTo, so that rebinds
                    // triggered by the dispatch read the new data.
                    accountItemList = mfaAccountItemList;

                    diffResult.dispatchUpdatesTo(this);
                }

                if (mfaAccountListListener != null)
                {
                    // Runs after both branches, including the first load, so the empty-state view
                    // is set even when there are no accounts.
                    mfaAccountListListener.onDataSetChanged(accountItemList.size());
                }
            });
        }).start();
    }

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    @SuppressWarnings({"WeakerAccess", "unused"})
    public class ItemButtonClickListener
    {
        public void onHistory(MfaAccountItem mfaAccountItem) // 이력 화면으로 이동
        {
            if (activity == null)
            {
                return;
            }

            Intent intent = new Intent(activity, MfaAccountHistoryActivity.class);

            // Extras are keyed by the names of the IntentExtra constants.
            intent.putExtra(IntentExtra.MFA_USER_ID.name(), mfaAccountItem.getUserId());
            intent.putExtra(IntentExtra.MFA_SITE_ID.name(), mfaAccountItem.getMfaSiteId());
            intent.putExtra(IntentExtra.MFA_DEVICE_ID.name(), mfaAccountItem.getDeviceId());
            intent.putExtra(IntentExtra.MFA_SERVER_URL.name(), mfaAccountItem.getMfaServerUrl());

            // The result comes back to the activity's onActivityResult with request code 161.
            activity.startActivityForResult(intent, ACTIVITY_REQUEST_CODE_MFA_ACCOUNT_HISTORY);
        }

        public void onSetting(MfaAccountItem mfaAccountItem) // 설정 화면으로 이동
        {
            if (activity == null)
            {
                return;
            }

            Intent intent = new Intent(activity, AuthenticatorSettingActivity.class);

            intent.putExtra(IntentExtra.MFA_SERVER_URL.name(), mfaAccountItem.getMfaServerUrl());
            intent.putExtra(IntentExtra.MFA_USER_ID.name(), mfaAccountItem.getUserId());
            intent.putExtra(IntentExtra.MFA_SITE_ID.name(), mfaAccountItem.getMfaSiteId());
            intent.putExtra(IntentExtra.MFA_DEVICE_ID.name(), mfaAccountItem.getDeviceId());

            // The setting screen also gets the three OnePass values, which are null for any that
            // were never set.
            intent.putExtra(IntentExtra.ONEPASS_SERVER_URL.name(), mfaAccountItem.getOnePassServerUrl());
            intent.putExtra(IntentExtra.ONEPASS_SITE_ID.name(), mfaAccountItem.getOnePassSiteId());
            intent.putExtra(IntentExtra.ONEPASS_SERVICE_ID.name(), mfaAccountItem.getOnePassServiceId());

            activity.startActivityForResult(intent, ACTIVITY_REQUEST_CODE_AUTHENTICATOR_SETTING);
        }

        public void onDelete(final MfaAccountItem mfaAccountItem) // 선택된 계정을 디바이스에서 삭제
        {
            if (activity == null)
            {
                return;
            }

            // The network check applies only when the host is a MainActivity; any other Activity
            // skips it.
            if ((activity instanceof MainActivity) && !((MainActivity) activity).isConnectedNetwork()) // 네트워크 연결 상태를 체크
            {
                DialogManager.getInstance().showAlertDialog(activity, null, activity.getString(R.string.alert_dialog_message_network_disconnection), null);

                return;
            }

            // Deregistration starts only from the listener of the confirm dialog.
            DialogManager.getInstance().showUserDeleteConfirmDialog(activity, mfaAccountItem.getUserId(), (dialog, which) ->
            {
                deregisterAccount(mfaAccountItem, dialog, which);
            });
        }

        // 서버에 등록된 계정에 대하여 디바이스 등록해제를 수행함
        private void deregisterAccount(MfaAccountItem mfaAccountItem, DialogInterface dialog, int which)
        {
            // On success, DeregisterOperationListener dismisses the loading dialog opened here.
            DialogManager.getInstance().showLoadingDialog(activity);

            try
            {
                MfaOperation.getInstance(activity, MfaOperation.OperationType.DEREGISTRATION)
                        .setServerUrl(mfaAccountItem.getMfaServerUrl())
                        .setUserId(mfaAccountItem.getUserId())
                        .setSiteId(mfaAccountItem.getMfaSiteId())
                        .setMfaOperationListener(new DeregisterOperationListener(MfaAccountListAdapter.this))
                        .execute();
            }
            catch (MfaException exception)
            {
                // A setup failure goes through the same listener, so the user sees the same
                // failure dialog carrying the exception's code, posted to the UI thread.
                new DeregisterOperationListener(MfaAccountListAdapter.this)
                        .onFailure(MfaOperation.OperationType.DEREGISTRATION, exception.getCode());
            }
        }
    }

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    static class FooterViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Holds the footer view without binding any data.
         */
        FooterViewHolder(View v)
        {
            super(v);
        }
    }

    final static class MfaAccountListViewHolder extends RecyclerView.ViewHolder // 리스트 아이템 뷰에 대한 ViewHolder 정의
    {
        /**
         * Binding created in onCreateViewHolder and reused on every bind of this holder.
         */
        private final ViewMfaAccountListItemBinding viewMfaAccountListItemBinding;

        MfaAccountListViewHolder(ViewMfaAccountListItemBinding viewMfaAccountListItemBinding)
        {
            super(viewMfaAccountListItemBinding.getRoot());

            this.viewMfaAccountListItemBinding = viewMfaAccountListItemBinding;
        }
    }
}
