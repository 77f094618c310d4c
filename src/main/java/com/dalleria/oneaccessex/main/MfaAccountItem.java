/*
 * Holds one registered account as an immutable value, put together through the nested Builder that
 * MfaAccountListAdapter fills from database rows. The getters for user ID, site icon and site name
 * return an empty string instead of null or empty, so the adapter's diff can compare them with
 * equals. The other getters return whatever was set, which may be null. The icon drawable is not
 * stored but looked up in the MFA database on each call, using the server URL and site ID.
 */
package com.dalleria.oneaccessex.main;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.dalleria.mfa.db.MfaDatabaseHelper;
import com.dalleria.oneaccessex.R;

@SuppressWarnings("WeakerAccess")
public final class MfaAccountItem
{
    /**
     * Kept to load the icon drawable and the default fallback resource.
     */
    private final Context context;
    private final String userId;
    private final String deviceId;
    private final String mfaServerUrl;
    private final String mfaSiteId;
    private final String mfaSiteIcon;
    private final String mfaSiteName;
    private final String onePassServerUrl;
    private final String onePassSiteId;
    private final String onePassServiceId;


    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    private MfaAccountItem(Builder builder)
    {
        // Copies each Builder field once, so later Builder changes do not affect an item already
        // built.
        context = builder.context;
        userId = builder.userId;
        deviceId = builder.deviceId;
        mfaServerUrl = builder.mfaServerUrl;
        mfaSiteId = builder.mfaSiteId;
        mfaSiteIcon = builder.mfaSiteIcon;
        mfaSiteName = builder.mfaSiteName;
        onePassServerUrl = builder.onePassServerUrl;
        onePassSiteId = builder.onePassSiteId;
        onePassServiceId = builder.onePassServiceId;
    }

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public String getUserId()
    {
        // TextUtils.isEmpty covers both null and "", so a null user ID reads as "".
        if (TextUtils.isEmpty(userId))
        {
            return "";
        }

        return userId;
    }

    public String getDeviceId()
    {
        return deviceId;
    }

    public String getMfaServerUrl()
    {
        return mfaServerUrl;
    }

    public String getMfaSiteId()
    {
        return mfaSiteId;
    }

    public String getMfaSiteIcon()
    {
        // Returns the stored icon value, not the image; getMfaSiteIconDrawable loads the image.
        if (TextUtils.isEmpty(mfaSiteIcon))
        {
            return "";
        }

        return mfaSiteIcon;
    }

    /**
     * Each call queries the database again, since nothing is cached in the item.
     */
    public Drawable getMfaSiteIconDrawable()
    {
        Drawable drawable = MfaDatabaseHelper.getInstance().getSiteIconDrawable(context, mfaServerUrl, mfaSiteId); // MFA 데이터베이스에서 사이트 아이콘 이미지를 가져옴

        // Falls back to the bundled default site icon when the database has no drawable for this
        // server and site.
        return (drawable == null) ? ContextCompat.getDrawable(context, R.drawable.ic_mfa_account_default_site) : drawable;
    }

    public String getMfaSiteName()
    {
        if (TextUtils.isEmpty(mfaSiteName))
        {
            return "";
        }

        return mfaSiteName;
    }

    public String getOnePassServerUrl()
    {
        return onePassServerUrl;
    }

    public String getOnePassSiteId()
    {
        return onePassSiteId;
    }

    public String getOnePassServiceId()
    {
        return onePassServiceId;
    }


    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public static final class Builder
    {
        /**
         * Only the context is required at construction; every other field stays null unless set.
         */
        private final Context context;
        private String userId;
        private String deviceId;
        private String mfaServerUrl;
        private String mfaSiteId;
        private String mfaSiteIcon;
        private String mfaSiteName;
        private String onePassServerUrl;
        private String onePassSiteId;
        private String onePassServiceId;


        // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

        public Builder(@NonNull Context context)
        {
            this.context = context;
        }

        /**
         * Each setter returns this for chaining and may be called more than once, with the last
         * value winning.
         */
        public Builder setUserId(String userId)
        {
            this.userId = userId;

            return this;
        }

        public Builder setDeviceId(String deviceId)
        {
            this.deviceId = deviceId;

            return this;
        }

        public Builder setMfaServerUrl(String mfaServerUrl)
        {
            this.mfaServerUrl = mfaServerUrl;

            return this;
        }

        public Builder setMfaSiteId(String mfaSiteId)
        {
            this.mfaSiteId = mfaSiteId;

            return this;
        }

        public Builder setMfaSiteIcon(String mfaSiteIcon)
        {
            this.mfaSiteIcon = mfaSiteIcon;

            return this;
        }

        public Builder setMfaSiteName(String mfaSiteName)
        {
            this.mfaSiteName = mfaSiteName;

            return this;
        }

        public Builder setOnePassServerUrl(String onePassServerUrl)
        {
            this.onePassServerUrl = onePassServerUrl;

            return this;
        }

        public Builder setOnePassSiteId(String onePassSiteId)
        {
            this.onePassSiteId = onePassSiteId;

            return this;
        }

        public Builder setOnePassServiceId(String onePassServiceId)
        {
            this.onePassServiceId = onePassServiceId;

            return this;
        }

        /**
         * May be called repeatedly, and each call returns a new item holding the current values.
         */
        public MfaAccountItem build()
        {
            return new MfaAccountItem(this);
        }
    }
}
