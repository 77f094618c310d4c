/*
 * Renders history records in a RecyclerView through a data-binding list item, giving each row its
 * position, the connectivity flag and its record. A connectivity change rebinds every row. A new
 * list is taken either with a range insert, when none is held yet, or through a DiffUtil pass that
 * matches records by timestamp.
 */
package com.dalleria.oneaccessex.history;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.dalleria.oneaccessex.R;
import com.dalleria.oneaccessex.databinding.ViewMfaAccountHistoryListItemBinding;

import java.util.List;

public class MfaAccountHistoryAdapter extends RecyclerView.Adapter<MfaAccountHistoryAdapter.MfaAccountHistoryViewHolder> {
    private List<MfaAccountHistoryModel.AccountHistory> accountHistoryList;
    private boolean isConnected;

    @NonNull
    @Override
    public MfaAccountHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MfaAccountHistoryViewHolder(DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.view_mfa_account_history_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MfaAccountHistoryViewHolder holder, int position) {
        // Positions beyond the held list are skipped, leaving the row's previously bound values in
        // place.
        if(accountHistoryList != null && accountHistoryList.size() > position) {
            holder.accountHistoryItemBinding.setItemPosition(position);
            holder.accountHistoryItemBinding.setNetworkConnectionStatus(isConnected);
            holder.accountHistoryItemBinding.setAccountHistory(accountHistoryList.get(position));
            // Applies the variables immediately rather than on the next frame, so a recycled row
            // does not briefly show its previous record.
            holder.accountHistoryItemBinding.executePendingBindings();
        }
    }

    @Override
    public int getItemCount() {
        return accountHistoryList != null ? accountHistoryList.size() : 0;
    }

    protected void setNetworkConnectionStatus(boolean isConnected) {
        this.isConnected = isConnected;
        // The flag is read only while binding, so every row has to be rebound for the change to
        // show.
        notifyDataSetChanged();
    }

    void setAccountHistoryList(final List<MfaAccountHistoryModel.AccountHistory> accountHistories) {
        // A null or empty list does not replace the held list; rows are only rebound and
        // getItemCount keeps reporting the old size.
        if(accountHistories != null && accountHistories.size() != 0) {
            if(accountHistoryList == null) {
                this.accountHistoryList = accountHistories;
                notifyItemRangeInserted(0, accountHistories.size());
            } else {
                // calculateDiff runs synchronously and its callbacks read the accountHistoryList
                // field, so the field must still hold the old list until this call returns.
                DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                    @Override
                    public int getOldListSize() {
                        return accountHistoryList.size();
                    }

                    @Override
                    public int getNewListSize() {
                        return accountHistories.size();
                    }

                    @Override
                    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                        // Old position 0 never matches any new item, so the first held row is
                        // always reported as removed and replaced by an insertion, even when its
                        // record is unchanged.
                        if(oldItemPosition == 0) return false;
                        final MfaAccountHistoryModel.AccountHistory old = accountHistoryList.get(oldItemPosition);
                        final MfaAccountHistoryModel.AccountHistory _new = accountHistories.get(newItemPosition);
                        // Records are the same item when their timestamps match; two records
                        // without a date both give 0 and therefore match.
                        return old.getTimeMillis() == _new.getTimeMillis();
                    }

                    @Override
                    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                        if(oldItemPosition == 0) return false;
                        final MfaAccountHistoryModel.AccountHistory _new = accountHistories.get(newItemPosition);
                        final MfaAccountHistoryModel.AccountHistory old = accountHistoryList.get(oldItemPosition);
                        String newStatus = _new.getStatus();
                        String newLocation = _new.getLocation();
                        long newTime = _new.getTimeMillis();
                        // The model getters return an empty string instead of null, so for model
                        // records this compares status, time and location text.
                        return (newStatus != null && newStatus.contentEquals(old.getStatus()))
                                && (newTime == old.getTimeMillis())
                                && ((newLocation != null && newLocation.equals(old.getLocation())));
                    }
                });
                // Swapped before dispatch so that the bind calls triggered by the dispatched
                // updates read from the new list.
                this.accountHistoryList = accountHistories;
                result.dispatchUpdatesTo(MfaAccountHistoryAdapter.this);
            }
        } else {
            notifyDataSetChanged();
        }
    }

    final static class MfaAccountHistoryViewHolder extends RecyclerView.ViewHolder {
        private final ViewMfaAccountHistoryListItemBinding accountHistoryItemBinding;

        MfaAccountHistoryViewHolder(@NonNull ViewMfaAccountHistoryListItemBinding accountHistoryItemBinding) {
            super(accountHistoryItemBinding.getRoot());
            this.accountHistoryItemBinding = accountHistoryItemBinding;
        }
    }
}
