/*
 * Holds a reply carrying an array of account history entries. Gson fills each entry's date text,
 * service name, location and status from the JSON.
 */
package com.dalleria.mfa.api;

import com.dalleria.mfa.constants.MfaProtocol;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MfaResponseAccountHistory extends MfaResponse implements MfaProtocol {

    private ResultData[] resultData;

    public ResultData[] getResultData() {
        return resultData;
    }

    public static class ResultData {

        private String date;
        private String serviceName;
        private String location;
        private String status;

        /**
         * Parses the stored date text on every call, with a format bound to the device's default
         * locale.
         */
        public Date getDate() {

            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("", Locale.getDefault());
                return dateFormat.parse(date);
            } catch (ParseException e) {
                return null;
            }
        }

        public String getLocation() {
            return location;
        }

        public String getStatus() {
            return status;
        }
    }
}
