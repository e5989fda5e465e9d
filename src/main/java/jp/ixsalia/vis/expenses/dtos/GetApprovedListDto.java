/*
 * Maps the approved-list response with the same layout as the pending-approval list: search
 * settings, an Info summary, ProxyItem rows and form descriptions. getInfo copies the unapplied
 * and applied totals of info into its untreated and processed totals before returning it.
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class GetApprovedListDto extends GetHomeListResponseDto {
    public int jibunMode;
    public String searchWord;
    public String proxyUserCode;

    @SerializedName("info")
    public Info info;

    /**
     * Mutates info on each call, so repeated calls give the same result; a null info makes the
     * first assignment throw NullPointerException.
     */
    public Info getInfo() {
        info.untreatedCount = info.unappliedCount;
        info.untreatedAmount = info.unappliedAmount;
        info.processedCount = info.appliedCount;
        info.processedAmount = info.appliedAmount;
        return info;
    }

    public static class Info extends GetHomeListResponseDto.Info implements Serializable {
    }

    @SerializedName("data")
    public ArrayList<ProxyItem> data;

    /**
     * Unlike the pending-list ProxyItem, this one has no managementFormId, deadline or
     * taxableTypeName fields and names its state field approvalStateId.
     */
    public static class ProxyItem extends GetHomeListResponseDto.HomeListItem implements Serializable {
        @SerializedName("amount")
        public double amount;
        @SerializedName("preliminaryId")
        public int preliminaryId;
        @SerializedName("preliminary")
        public boolean preliminary;
        @SerializedName("formId")
        public int formId;
        @SerializedName("approvalStateId")
        public int approvalStateId;
        @SerializedName("filingDate")
        public Date filingDate;
        @SerializedName("applicantName")
        public String applicantName;
        @SerializedName("applicationNo")
        public String applicationNo;
        @SerializedName("originalSaveName")
        public String originalSaveName;
        @SerializedName("note")
        public String note;

        @SerializedName("title")
        public String title = "";
        @SerializedName("status")
        public String status = "";
        /**
         * Read from the JSON key displyStatus; empty when the key is absent.
         */
        @SerializedName("displyStatus")
        public String displayStatus = "";

        /**
         * Null by default, so callers must check before iterating when the key is missing.
         */
        @SerializedName("availableAction")
        public List<String> availableAction = null;
    }

    @SerializedName("forms")
    public ArrayList<FormInfo> forms;

    public static class FormInfo implements Serializable {
        @SerializedName("explanation")
        public String explanation;

        @SerializedName("managementFormId")
        public int managementFormId;

        @SerializedName("rowVersion")
        public String rowVersion;

        @SerializedName("version")
        public int version;

        @SerializedName("id")
        public int id;

        @SerializedName("preliminary")
        public boolean preliminary;

        @SerializedName("maxExpenseCount")
        public int maxExpenseCount;

        @SerializedName("code")
        public String code;

        @SerializedName("name")
        public String name;

        @SerializedName("templateFormId")
        public int templateFormId;
    }

}
