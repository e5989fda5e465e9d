/*
 * Describes the JSON body of the application list response, read through Gson's @SerializedName
 * keys: list totals in info, the forms on offer in forms, the rows in data, and a few top-level
 * ids. getInfo rewrites the totals before handing them out, copying the unapplied figures into the
 * untreated slots and the applied figures into the processed slots. Callers reading untreated or
 * processed values therefore see this list's unapplied and applied numbers. searchWord has no
 * annotation, so under Gson's default naming it uses its field name as the key.
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * Response for the application list
 */

public class GetApplicationListResponseDto extends GetHomeListResponseDto {
    // Get search word
    public String searchWord;

    /**
     * Changes and returns the same info object, so info must be non-null or the first assignment
     * throws NullPointerException. Example: unappliedCount 4 and appliedCount 9 give
     * untreatedCount 4 and processedCount 9, and repeat calls give the same result.
     */
    @Override
    public Info getInfo() {
        info.untreatedCount = info.unappliedCount;
        info.untreatedAmount = info.unappliedAmount;
        info.processedCount = info.appliedCount;
        info.processedAmount = info.appliedAmount;
        return info;
    }

    /**
     * Adds no fields; it gives info a type nested in this response while keeping every parent Info
     * field.
     */
    public static class Info extends GetHomeListResponseDto.Info implements Serializable {
    }

    @SerializedName("info")
    public Info info;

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
    @SerializedName("data")
    public ArrayList<ApplicationItem> data;

    public static class ApplicationItem extends HomeListItem implements Serializable {
        @SerializedName("title")
        public String title = "";

        @SerializedName("status")
        public String status = "";

        /**
         * The JSON key is displyStatus while the Java field is displayStatus; only the annotation
         * links the two, so changing either spelling changes what binds.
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

        @SerializedName("managementFormId")
        public int managementFormId;

        @SerializedName("preliminary")
        public boolean preliminary;

        @SerializedName("applicationNo")
        public String applicationNo;
    }

    @SerializedName("workflowId")
    public int workflowId;

    @SerializedName("definitive")
    public int definitive;

    @SerializedName("statId")
    public int statId;

    @SerializedName("purpose")
    public String purpose;

    @SerializedName("firstUnitStatus")
    public String firstUnitStatus;
}
