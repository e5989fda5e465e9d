/*
 * Describes the response for the approval-or-skip list: totals in info, available forms in forms,
 * rows in data, and a proxy user. getInfo copies the unapplied and applied totals into the
 * untreated and processed slots before returning info, the same remapping the application list
 * response performs. ApprovalOrSkipItem matches the application list item except that it has no
 * managementFormId.
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * List of item to get Approval (申請書の承認)
 */

public class GetApprovalOrSkipListResponseDto extends GetHomeListResponseDto {
    /**
     * Try search with word
     */
    public String searchWord;

    /**
     * List of all items
     */
    @SerializedName("data")
    public ArrayList<ApprovalOrSkipItem> data;


    public static class Info extends GetHomeListResponseDto.Info implements Serializable {
    }

    /**
     * List information
     */
    @SerializedName("info")
    public Info info;

    /**
     * Needs info set, or the first line throws NullPointerException. Each call overwrites the four
     * target fields; for example, an appliedCount of 3 becomes a processedCount of 3.
     */
    @Override
    public Info getInfo(){
        info.untreatedCount = info.unappliedCount;
        info.untreatedAmount = info.unappliedAmount;
        info.processedCount = info.appliedCount;
        info.processedAmount = info.appliedAmount;
        return info;
    }

    /**
     * List of form
     */
    @SerializedName("forms")
    public ArrayList<FormInfo> forms;

    public static class FormInfo implements Serializable {
        @SerializedName("id")
        public int id;

        @SerializedName("code")
        public String code;

        @SerializedName("name")
        public String name;

        @SerializedName("preliminary")
        public boolean preliminary;

        @SerializedName("explanation")
        public String explanation;

        @SerializedName("templateFormId")
        public int templateFormId;

        @SerializedName("managementFormId")
        public int managementFormId;

        @SerializedName("rowVersion")
        public String rowVersion;

        @SerializedName("maxExpenseCount")
        public int maxExpenseCount;

        @SerializedName("version")
        public int version;
    }

    @SerializedName("proxyUser")
    public ProxyDispUser proxyUser;

    /**
     * No annotation, so under Gson's default naming it binds to the key proxyUserCode, separate
     * from proxyUser.code.
     */
    public String proxyUserCode;

    /**
     * Has company, code and name parts, and extends HomeListItem, so it also carries that class's
     * fields.
     */
    public static class ProxyDispUser extends HomeListItem implements Serializable {

        @SerializedName("company")
        public String company;

        @SerializedName("code")
        public String code;

        @SerializedName("lastName")
        public String lastName;

        @SerializedName("firstName")
        public String firstName;
    }


    /**
     * This is the item data in list
     */
    public static class ApprovalOrSkipItem extends HomeListItem implements Serializable {
        @SerializedName("title")
        public String title = "";

        @SerializedName("status")
        public String status = "";

        /**
         * The key displyStatus feeds the field displayStatus, as in the application list item.
         */
        @SerializedName("displyStatus")
        public String displayStatus = "";

        @SerializedName("filingDate")
        public Date filingDate;

        @SerializedName("amount")
        public double amount;

        @SerializedName("note")
        public String note;

        @SerializedName("originalSaveName")
        public String originalSaveName;

        @SerializedName("availableAction")
        public List<String> availableAction = null;

        /**
         * Application number
         */
        @SerializedName("applicationNo")
        public String applicationNo;

        /**
         * Whether the request is preliminary or not
         */
        @SerializedName("preliminary")
        public boolean preliminary;
    }
}
