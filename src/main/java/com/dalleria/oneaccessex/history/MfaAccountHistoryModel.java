/*
 * Holds what the history screen shows: user and site names, a site icon and a list of records,
 * each a date, status and location. Getters substitute an empty string for a missing name, status,
 * location or date and a bundled default drawable for a missing icon. Because of this, none of
 * those getters returns null.
 */
package com.dalleria.oneaccessex.history;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.dalleria.oneaccessex.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class MfaAccountHistoryModel {
    /**
     * Year, unpadded month and day, the locale's AM/PM marker, a 12-hour hour, then two-digit
     * minutes and seconds.
     */
    private static final String DATE_FORMAT_PATTERN = "yyyy.M.d a h:mm:ss";

    private final Context context;
    private String userName, siteName;
    private Drawable siteIcon;
    private List<AccountHistory> accountHistories;

    public static class AccountHistory {
        private final Date date;
        private final String location;
        private final String status;

        AccountHistory(Date date, String status, String location) {
            this.date = date;
            this.status = status;
            this.location = location;
        }

        public String getDate() {
            if(date != null) {
                // A new formatter per call, because SimpleDateFormat is not thread-safe and must
                // not be shared between threads.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(MfaAccountHistoryModel.DATE_FORMAT_PATTERN, Locale.getDefault());
                simpleDateFormat.setTimeZone(TimeZone.getDefault());
                return simpleDateFormat.format(date);
            }
            return "";
        }

        long getTimeMillis() {
            if(date != null) return date.getTime();
            // A missing date yields 0, which the adapter uses as the record's identity when
            // diffing.
            return 0;
        }

        public String getStatus() {
            if(TextUtils.isEmpty(status)) return "";
            return status;
        }

        public String getLocation() {
            if(TextUtils.isEmpty(location)) return "";
            return location;
        }
    }

    MfaAccountHistoryModel(Context context) {
        this.context = context;
    }

    public String getUserName() {
        if(TextUtils.isEmpty(userName)) return "";
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSiteName() {
        if(TextUtils.isEmpty(siteName)) return "";
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public Drawable getSiteIcon() {
        if(siteIcon == null) {
            // The default icon is resolved from the context on each call and is not stored.
            return ContextCompat.getDrawable(context, R.drawable.ic_mfa_account_default_site);
        }
        return siteIcon;
    }

    void setSiteIcon(Drawable siteIcon) {
        this.siteIcon = siteIcon;
    }

    List<AccountHistory> getAccountHistories() {
        // Null after a failed request, where the view model clears the list.
        return accountHistories;
    }

    void setAccountHistories(List<AccountHistory> accountHistories) {
        this.accountHistories = accountHistories;
    }
}
