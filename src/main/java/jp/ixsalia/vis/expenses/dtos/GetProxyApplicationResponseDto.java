/*
 * Detail of one proxy application: its id and versions, title, status, dates, amounts, allowed
 * actions, approval route and form ids. It also holds the form's field definitions, the entered
 * body values and the attached expenses. Two comparators sort fields and expenses by their order
 * value. Each FormField can hold a transient ApplicationBodyItem reference that is not part of the
 * JSON.
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

public class GetProxyApplicationResponseDto extends ResponseDto implements Cloneable {
    @SerializedName("id")
    public int id;
    @SerializedName("rowVersion")
    public String rowVersion;
    @SerializedName("version")
    public int version;

    /**
     * title starts as an empty string rather than null on a new instance.
     */
    @SerializedName("title")
    public String title = "";
    @SerializedName("applicationStatus")
    public String applicationStatus;

    @SerializedName("filingDate")
    public String filingDate;
    @SerializedName("deadlineDate")
    public String deadlineDate;
    @SerializedName("amount")
    public double amount;
    @SerializedName("temporaryAmount")
    public double temporaryAmount;
    @SerializedName("proxyUserCode")
    public String proxyUserCode;

    @SerializedName("comment")
    public String comment;
    /**
     * The JSON key availableAction, which is singular, fills availableActions.
     */
    @SerializedName("availableAction")
    public ArrayList<String> availableActions;
    @SerializedName("approvalRoutes")
    public ArrayList<ApprovalRouteUnit> approvalRoutes;
    @SerializedName("approvalRouteId")
    public int approvalRouteId;
    @SerializedName("managementFormId")
    public int managementFormId;
    @SerializedName("templateFormId")
    public int templateFormId;
    @SerializedName("formId")
    public int formId;
    @SerializedName("preliminary")
    public boolean preliminary;
    @SerializedName("maxExpenseCount")
    public int maxExpenseCount;
    @SerializedName("departmentId")
    public int departmentId;
    @SerializedName("note")
    public String note;
    @SerializedName("preliminaryId")
    public int preliminaryId;
    /**
     * The three lists start empty, so a newly constructed instance can be iterated without a null
     * check until the lists are replaced.
     */
    @SerializedName("fields")
    public ArrayList<FormField> fields = new ArrayList<>();
    @SerializedName("body")
    public ArrayList<ApplicationBodyItem> body = new ArrayList<>();

    @SerializedName("expenses")
    public ArrayList<ApplicationExpenseItem> expenses = new ArrayList<>();

    /**
     * Non-static inner class, so each instance belongs to an enclosing
     * GetProxyApplicationResponseDto, unlike the other nested types here, which are static.
     */
    public class ApprovalRouteUnit implements Serializable {
        @SerializedName("userName")
        public String userName;
        @SerializedName("status")
        public String status;
        @SerializedName("note")
        public String note;
    }

    /**
     * Sorts expenses ascending by order by subtracting one from the other. Orders 2 and 5 give -3,
     * which puts the first item before the second. Equal orders give 0, leaving their relative
     * position to the sort's own stability.
     */
    public static class ExpenseOrderComparator implements Comparator<ApplicationExpenseItem> {
        @Override
        public int compare(final ApplicationExpenseItem lhs, final ApplicationExpenseItem rhs) {
            return lhs.order - rhs.order;
        }
    }

    public static class ApplicationExpenseItem implements Serializable {
        @SerializedName("id")
        public int id;
        @SerializedName("subject")
        public String subject;
        @SerializedName("paymentAmount")
        public double paymentAmount;
        @SerializedName("paymentDate")
        public String paymentDate;
        /**
         * order defaults to 1 on a new instance.
         */
        @SerializedName("order")
        public int order = 1;
    }

    /**
     * value is a String whatever the field's kind, so callers must convert it.
     */
    public static class ApplicationBodyItem implements Serializable {
        @SerializedName("id")
        public int id;
        @SerializedName("value")
        public String value;
        @SerializedName("reserveId")
        public int reserveId;
    }

    /**
     * Uses the same subtraction ordering for form fields: orders 4 and 1 give 3, so the second
     * field sorts first.
     */
    public static class OrderComparator implements Comparator<FormField> {
        @Override
        public int compare(final FormField lhs, final FormField rhs) {
            return lhs.order - rhs.order;
        }
    }

    public static class FormField implements Serializable {
        @SerializedName("id")
        public int id;
        @SerializedName("name")
        public String name;
        @SerializedName("order")
        public int order;
        @SerializedName("kind")
        public int kind;
        @SerializedName("required")
        public boolean required;
        @SerializedName("reserveId")
        public int reserveId;
        /**
         * options and choices arrive as plain strings; callers decode any structure inside them.
         */
        @SerializedName("options")
        public String options;
        @SerializedName("choices")
        public String choices;
        @SerializedName("guide")
        public String guide;
        @SerializedName("readOnly")
        public boolean readOnly;
        @SerializedName("displayMode")
        public String displayMode;
        @SerializedName("masterId")
        public int masterId;
        @SerializedName("fieldNo")
        public int fieldNo;
        @SerializedName("deleted")
        public boolean deleted;

        /**
         * Marked transient, so both Gson's default exclusion and Java serialization skip it.
         * Nothing in this class sets it, so it is filled only by outside code, and its value is
         * lost across a serialization round trip.
         */
        public transient ApplicationBodyItem bodyItem;

    }
}
