/*
 * Models a form-information response parsed from JSON. It holds header values plus lists of field
 * definitions (FormFields), entered values (FormBody), expense lines (FormExpense), route entries
 * (FormApprovalRoutes) and steps (ApprovalStepUnit). Beyond what the application detail response
 * holds, it adds userId, the final-approval-change flags, currentMasterId and currentFieldId.
 * Unlike that response, none of its lists has an initializer, so any list key missing from the
 * JSON leaves the field null. ExpenseOrderComparator sorts FormExpense items by their order
 * number.
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * This is the return form information requested
 */

public class GetApprovalCreateResponseDto extends ResponseDto implements Cloneable {

    @SerializedName("id")
    public int id;

    @SerializedName("formId")
    public int formId;

    @SerializedName("title")
    public String title;

    @SerializedName("departmentId")
    public int departmentId;

    @SerializedName("filingDate")
    public String filingDate;

    @SerializedName("amount")
    public double amount;

    @SerializedName("deadlineDate")
    public String deadlineDate;

    @SerializedName("applicationStatus")
    public String applicationStatus;

    @SerializedName("userId")
    public int userId;

    @SerializedName("note")
    public String note;

    @SerializedName("fields")
    public ArrayList<FormFields> fields;

    @SerializedName("body")
    public ArrayList<FormBody> body;

    @SerializedName("expenses")
    public ArrayList<FormExpense> expenses;

    @SerializedName("approvalRoutes")
    public ArrayList<FormApprovalRoutes> approvalRoutes;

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
     * Boxed Integer, so an absent value stays null rather than 0.
     */
    @SerializedName("masterBaseDateId")
    public Integer masterBaseDateId;

    /**
     * isFinalApprovalChange and isFinalApprovalChangeAllowed are separate keys read independently,
     * and each is false when its key is absent.
     */
    @SerializedName("isFinalApprovalChange")
    public boolean isFinalApprovalChange;

    @SerializedName("isFinalApprovalChangeAllowed")
    public boolean isFinalApprovalChangeAllowed;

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

    /**
     * Marked transient, so with Gson's default settings this key is neither read from nor written
     * to JSON even though it is annotated. The value stays 0.0 unless code sets it.
     */
    @SerializedName("temporaryAmount")
    public transient double temporaryAmount;

    @SerializedName("isExpenseAttach")
    public boolean isExpenseAttach;

    @SerializedName("preliminaryNo")
    public String preliminaryNo;

    @SerializedName("subsequentNo")
    public String subsequentNo;

    @SerializedName("currentMasterId")
    public int currentMasterId;

    @SerializedName("currentFieldId")
    public String currentFieldId;

    /**
     * Field definition with the same keys as GetApplicationResponseDto.FormField, plus a transient
     * link to the matching FormBody.
     */
    public static class FormFields implements Serializable {
        @SerializedName("id")
        public int id;

        @SerializedName("name")
        public String name;

        @SerializedName("kind")
        public int kind;

        @SerializedName("guide")
        public String guide;

        @SerializedName("displayMode")
        public String displayMode;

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

        @SerializedName("reserveId")
        public int reserveId;

        @SerializedName("options")
        public String options;

        @SerializedName("masterId")
        public int masterId;

        @SerializedName("deleted")
        public boolean deleted;

        /**
         * transient, so it is excluded from Java serialization and, by default, from Gson; it is
         * null after parsing until assigned.
         */
        public transient FormBody bodyItem;
    }

    public static class FormExpense implements Serializable {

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
         * No default here, unlike the detail response's expense item, so an expense without an
         * order key gets 0 and sorts before items numbered 1 or higher.
         */
        @SerializedName("order")
        public int order;

        @SerializedName("originalSaveName")
        public String originalSaveName;
    }
    public static class FormBody implements Serializable {
        @SerializedName("id")
        public int id;

        @SerializedName("value")
        public String value;

        @SerializedName("reserveId")
        public int reserveId;
    }

    /**
     * Unlike ApprovalRouteUnit in the detail response, this class is static, so it can be created
     * without an enclosing response.
     */
    public static class FormApprovalRoutes implements Serializable {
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
     * Sorts by ascending order: orders 2 and 1 give 2 - 1 = 1, so order 1 comes first.
     */
    public static class ExpenseOrderComparator implements Comparator<FormExpense> {
        @Override
        public int compare(FormExpense object_a, FormExpense object_b) {
            return object_a.order - object_b.order;
        }
    }

    /**
     * Same structure as the detail response's NameAndAmount: amount as text, and a Boolean edited
     * that is null until set.
     */
    public static class NameAndAmount {
        @SerializedName("name")
        public
        String name;
        @SerializedName("amount")
        public
        String amount;
        @SerializedName("edited")
        public
        Boolean edited = null;
    }
}
