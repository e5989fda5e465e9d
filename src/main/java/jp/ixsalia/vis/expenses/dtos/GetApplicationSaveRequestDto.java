/*
 * Carries an application to be saved and is written to JSON through the @SerializedName keys. It
 * holds header values such as id, version, rowVersion and the amounts, then the field definitions,
 * entered body values, expense lines and approval route entries. Its nested types share names with
 * those in GetApplicationResponseDto but are separate classes with their own field sets. Objects
 * of the response types therefore cannot be put into these lists directly.
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This model is use for save the application
 */

public class GetApplicationSaveRequestDto extends RequestDto implements Cloneable {

    @SerializedName("message")
    public String message;

    @SerializedName("id")
    public int id;

    @SerializedName("managementFormId")
    public int managementFormId;

    @SerializedName("title")
    public String title;

    @SerializedName("departmentId")
    public int departmentId;

    @SerializedName("formId")
    public int formId;

    @SerializedName("version")
    public int version;

    @SerializedName("rowVersion")
    public String rowVersion;

    @SerializedName("preliminary")
    public boolean preliminary;

    @SerializedName("amount")
    public double amount;

    @SerializedName("temporaryAmount")
    public double temporaryAmount;

    @SerializedName("preliminaryId")
    public int preliminaryId;

    @SerializedName("approvalRouteId")
    public int approvalRouteId;

    @SerializedName("deadlineDate")
    public String deadlineDate;

    @SerializedName("maxExpenseCount")
    public int maxExpenseCount;

    @SerializedName("filingDate")
    public String filingDate;

    /**
     * Defaults to "success", so this key is sent with that value unless it is changed before
     * serialization.
     */
    @SerializedName("status")
    public String status = "success";

    @SerializedName("applicationStatus")
    public String applicationStatus;

    @SerializedName("currentFieldId")
    public String currentFieldId;

    @SerializedName("comment")
    public String comment;

    @SerializedName("note")
    public String note;

    /**
     * All four lists start empty. Gson by default leaves null fields out of its output, but an
     * untouched list is not null and is still written as [].
     */
    @SerializedName("fields")
    public ArrayList<FormField> fields = new ArrayList<>();

    @SerializedName("body")
    public ArrayList<ApplicationBodyItem> body = new ArrayList<>();

    @SerializedName("expenses")
    public ArrayList<ApplicationExpenseItem> expenses = new ArrayList<>();

    @SerializedName("approvalRoutes")
    public ArrayList<ApprovalRouteUnit> approvalRoutes = new ArrayList<>();

    @SerializedName("proxyUserCode")
    public String proxyUserCode;

    /**
     * Same keys as the response's FormField but without the transient bodyItem link, so every
     * field here is serialized.
     */
    public static class FormField implements Serializable {
        @SerializedName("id")
        public int id;

        @SerializedName("name")
        public String name;

        @SerializedName("kind")
        public int kind;

        @SerializedName("guide")
        public String guide;

        @SerializedName("choices")
        public String choices;

        @SerializedName("order")
        public int order;

        @SerializedName("fieldNo")
        public int fieldNo;

        @SerializedName("required")
        public boolean required;

        @SerializedName("readOnly")
        public boolean readOnly;

        @SerializedName("displayMode")
        public String displayMode;

        @SerializedName("reserveId")
        public int reserveId;

        @SerializedName("options")
        public String options;

        @SerializedName("masterId")
        public int masterId;

        @SerializedName("deleted")
        public boolean deleted;
    }
    /**
     * Expense line as sent on save: unlike the response's expense item it has no tax breakdown,
     * and it adds displayRoute and rowVersion.
     */
    public static class ApplicationExpenseItem implements Serializable {

        @SerializedName("id")
        public int id;

        @SerializedName("paymentDate")
        public String paymentDate;

        @SerializedName("subject")
        public String subject;

        @SerializedName("paymentAmount")
        public double paymentAmount;

        /**
         * No initializer, so an unset order is serialized as 0.
         */
        @SerializedName("order")
        public int order;

        @SerializedName("displayRoute")
        public String displayRoute;

        @SerializedName("rowVersion")
        public String rowVersion;
    }

    public static class ApplicationBodyItem implements Serializable {
        @SerializedName("id")
        public int id;

        @SerializedName("value")
        public String value;

        @SerializedName("reserveId")
        public int reserveId;
    }

    /**
     * Route entry reduced to userName, status and note; the approval order and flags of the
     * response route type are not carried.
     */
    public static class ApprovalRouteUnit implements Serializable {
        @SerializedName("userName")
        public String userName;

        @SerializedName("status")
        public String status;

        @SerializedName("note")
        public String note;
    }
}
