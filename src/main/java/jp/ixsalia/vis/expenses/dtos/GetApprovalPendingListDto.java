/*
 * Maps the pending-approval list response: the inherited home-list shape plus search settings, an
 * Info summary, ProxyItem rows in data and form descriptions in forms. getInfo rewrites the
 * summary's untreated and processed totals from its unapplied and applied totals before handing it
 * back, so callers that read untreated or processed values see the unapplied and applied figures.
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class GetApprovalPendingListDto extends GetHomeListResponseDto {
    public int jibunMode;
    public String searchWord;
    public String proxyUserCode;

    @SerializedName("approvalHikiageFlag")
    public int approvalHikiageFlag;

    @SerializedName("info")
    public Info info;

    /**
     * Each call copies, for example, unappliedCount 4 into untreatedCount and appliedAmount 1200.0
     * into processedAmount, overwriting whatever they held; info must be non-null or the first
     * line throws NullPointerException.
     */
    public Info getInfo() {
        info.untreatedCount = info.unappliedCount;
        info.untreatedAmount = info.unappliedAmount;
        info.processedCount = info.appliedCount;
        info.processedAmount = info.appliedAmount;
        return info;
    }

    /**
     * Empty subclass; every counter it has comes from GetHomeListResponseDto.Info.
     */
    public static class Info extends GetHomeListResponseDto.Info implements Serializable {
    }

    @SerializedName("data")
    public ArrayList<ProxyItem> data;

    public static class ProxyItem extends GetHomeListResponseDto.HomeListItem implements Serializable {
        @SerializedName("amount")
        public double amount;
        @SerializedName("preliminaryId")
        public int preliminaryId;
        @SerializedName("preliminary")
        public boolean preliminary;
        @SerializedName("managementFormId")
        public int managementFormId;
        @SerializedName("formId")
        public int formId;
        /**
         * The Java name approvalSteteId reads the JSON key approvalStateId; code must refer to it
         * by the Java name.
         */
        @SerializedName("approvalStateId")
        public int approvalSteteId;
        @SerializedName("filingDate")
        public Date filingDate;
        @SerializedName("applicantName")
        public String applicantName;
        @SerializedName("deadline")
        public Date deadline;
        @SerializedName("applicationNo")
        public String applicationNo;
        @SerializedName("originalSaveName")
        public String originalSaveName;
        @SerializedName("note")
        public String note;
        @SerializedName("taxableTypeName")
        public String taxableTypeName;
        @SerializedName("title")
        public String title = "";
        @SerializedName("status")
        public String status = "";
        /**
         * Reads the JSON key displyStatus into displayStatus; the empty-string default stays when
         * the key is absent.
         */
        @SerializedName("displyStatus")
        public String displayStatus = "";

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
