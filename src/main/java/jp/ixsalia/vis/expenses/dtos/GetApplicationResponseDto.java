/*
 * Holds one application's full detail as parsed from JSON: header values, the form's field
 * definitions, the entered body values, the expense lines, and the approval route and step lists.
 * Field definitions and body entries come as separate lists, and each FormField has a transient
 * bodyItem slot that can link the two in memory. The two comparators order field definitions and
 * expenses by their order numbers. NameAndAmount is a small name, amount and edited record defined
 * alongside.
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * Give information about detail application
 *
 * Data of the application is contained in this response
 */

public class GetApplicationResponseDto extends ResponseDto implements Cloneable {

    @SerializedName("id")
    public int id;

    @SerializedName("formId")
    public int formId;

    /**
     * Starts as an empty string, so a response without a title key leaves "" rather than null.
     */
    @SerializedName("title")
    public String title = "";

    @SerializedName("departmentId")
    public int departmentId;

    @SerializedName("applicationStatus")
    public String applicationStatus;

    @SerializedName("amount")
    public double amount;

    @SerializedName("filingDate")
    public String filingDate;

    @SerializedName("deadlineDate")
    public String deadlineDate;

    @SerializedName("note")
    public String note;

    /**
     * fields, body and expenses start as empty lists, so when the JSON omits a key the list is
     * empty rather than null. approvalRoutes, approvalSteps and availableActions have no
     * initializer and stay null in that case.
     */
    @SerializedName("fields")
    public ArrayList<FormField> fields = new ArrayList<>();

    @SerializedName("body")
    public ArrayList<ApplicationBodyItem> body = new ArrayList<>();

    @SerializedName("expenses")
    public ArrayList<ApplicationExpenseItem> expenses = new ArrayList<>();

    @SerializedName("approvalRoutes")
    public ArrayList<ApprovalRouteUnit> approvalRoutes;

    @SerializedName("approvalSteps")
    public ArrayList<ApprovalStepUnit> approvalSteps;

    @SerializedName("managementFormId")
    public int managementFormId;

    @SerializedName("maxExpenseCount")
    public int maxExpenseCount;

    @SerializedName("availableAction")
    public ArrayList<String> availableActions;

    @SerializedName("approvalRouteId")
    public int approvalRouteId;

    /**
     * Boxed Integer, unlike the other ids, so an absent or null value stays null instead of
     * becoming 0.
     */
    @SerializedName("masterBaseDateId")
    public Integer masterBaseDateId;

    @SerializedName("preliminaryId")
    public int preliminaryId;

    @SerializedName("subsequentId")
    public int subsequentId;

    @SerializedName("version")
    public int version;

    @SerializedName("rowVersion")
    public String rowVersion;

    @SerializedName("preliminary")
    public boolean preliminary;

    @SerializedName("templateFormId")
    public int templateFormId;

    @SerializedName("temporaryAmount")
    public double temporaryAmount;

    @SerializedName("proxyUserCode")
    public String proxyUserCode;

    @SerializedName("preliminaryNo")
    public String preliminaryNo;

    @SerializedName("subsequentNo")
    public String subsequentNo;

    @SerializedName("comment")
    public String comment;

    @SerializedName("isExpenseAttach")
    public boolean isExpenseAttach;

    /**
     * Definition of one form input, with its kind, choices, options and flags; the numeric order
     * value is what OrderComparator sorts by.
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

        /**
         * transient, so it is left out of Java serialization and, with Gson's default settings,
         * out of JSON; after parsing it is null until code assigns the matching
         * ApplicationBodyItem.
         */
        public transient ApplicationBodyItem bodyItem;

        @SerializedName("deleted")
        public boolean deleted;
    }
    public static class ApplicationExpenseItem implements Serializable {

        @SerializedName("id")
        public int id;

        @SerializedName("subject")
        public String subject;

        @SerializedName("paymentDate")
        public String paymentDate;

        @SerializedName("paymentAmount")
        public double paymentAmount;

        @SerializedName("taxableTypeName")
        public String taxableTypeName;

        @SerializedName("tax8PaymentAmount")
        public double tax8PaymentAmount;

        @SerializedName("tax10PaymentAmount")
        public double tax10PaymentAmount;

        @SerializedName("nonTaxablePaymentAmount")
        public double nonTaxablePaymentAmount;

        @SerializedName("expenseType")
        public String expenseType;

        @SerializedName("expenseOrigin")
        public String expenseOrigin;

        @SerializedName("taxRelief8PaymentAmount")
        public double taxRelief8PaymentAmount;

        @SerializedName("unTaxablePaymentAmount")
        public double unTaxablePaymentAmount;

        /**
         * Defaults to 1, so an expense whose JSON has no order key sorts as order 1 under
         * ExpenseOrderComparator.
         */
        @SerializedName("order")
        public int order = 1;

        @SerializedName("originalSaveName")
        public String originalSaveName;
    }
    /**
     * Sorts field definitions by ascending order: orders 3 and 5 give 3 - 5 = -2, so order 3 comes
     * first.
     */
    public static class OrderComparator implements Comparator<FormField> {
        @Override
        public int compare(FormField object_a, FormField object_b) {
            return object_a.order - object_b.order;
        }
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
     * Declared without static, so each instance belongs to an enclosing GetApplicationResponseDto;
     * code outside the class has to create one through an existing response instance.
     */
    public class ApprovalRouteUnit implements Serializable {
        @SerializedName("userName")
        public String userName;

        @SerializedName("finalApproval")
        public boolean finalApproval;

        @SerializedName("status")
        public String status;

        @SerializedName("note")
        public String note;

        @SerializedName("approvalOrder")
        public int approvalOrder;

        @SerializedName("commentDataTime")
        public String commentDataTime;

        @SerializedName("approvalRouteName")
        public String approvalRouteName;

        @SerializedName("isCurrent")
        public boolean isCurrent;

        @SerializedName("proxyUserName")
        public String proxyUserName;
    }
    public static class ApprovalStepUnit implements Serializable {
        @SerializedName("approvalStepName")
        public String approvalStepName;

        @SerializedName("displayName")
        public String displayName;

        @SerializedName("abridgementDisplayName")
        public String abridgementDisplayName;

        @SerializedName("displayOrder")
        public int displayOrder;
    }

    /**
     * Orders expense lines by ascending order with the same subtraction as OrderComparator. With
     * the default order of 1, two unnumbered items compare as 0 and keep their relative order
     * under a stable sort such as Collections.sort.
     */
    public static class ExpenseOrderComparator implements Comparator<ApplicationExpenseItem> {
        @Override
        public int compare(ApplicationExpenseItem object_a, ApplicationExpenseItem object_b) {
            return object_a.order - object_b.order;
        }
    }

    /**
     * Name, amount and edited flag of an entry
     */
    public static class NameAndAmount
    {
        @SerializedName("name")
        public
        String name;

        /**
         * amount is text here, not a number, so its formatting is kept as received.
         */
        @SerializedName("amount")
        public String amount;

        /**
         * Boxed Boolean starting as null, giving three states; with Gson's default settings a null
         * edited is left out of the serialized JSON.
         */
        @SerializedName("edited")
        public
        Boolean edited = null;
    }
}
