/*
 * Gson-mapped base for paged list responses: the page number, row count and page count, the
 * category list, and nested types for status tallies (Info), categories and list rows
 * (HomeListItem) that subclasses reuse. Subclasses each declare their own info field. getInfo
 * reaches that field by checking the runtime subclass, so callers holding only this base type can
 * still read the tallies. Every type here is Serializable, so instances can pass whole through
 * Java serialization.
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class GetHomeListResponseDto extends ResponseDto implements Serializable {

    public String searchType;

    @SerializedName("pageNo")
    public int pageNo;
    @SerializedName("rows")
    public int rows;
    @SerializedName("pages")
    public int pages;
    @SerializedName("categories")
    public ArrayList<Category> categories;

    /**
     * Returns the subclass's own info by testing each listed subclass in turn and casting; the
     * first match wins. The result is null for a plain GetHomeListResponseDto, for any subclass
     * that is neither listed nor overriding, and when the matched subclass's info is null. A new
     * list type with its own info field must either be added here or override this method, as
     * GetProxyApplicationListResponseDto does.
     */
    public Info getInfo(){
        if(this instanceof GetExpenseListResponseDto){
            return ((GetExpenseListResponseDto)this).info;
        }
        if(this instanceof GetApplicationListResponseDto){
            return ((GetApplicationListResponseDto)this).info;
        }

        if(this instanceof GetDataConnectListResponseDto){
            return ((GetDataConnectListResponseDto)this).info;
        }

        if(this instanceof GetApprovalListResponseDto){
            return ((GetApprovalListResponseDto)this).info;
        }

        if(this instanceof GetSelfListResponseDto){
            return ((GetSelfListResponseDto)this).info;
        }

        // The proxy list DTOs declare their own Info subtypes, which still widen to this Info as
        // the return type.
        if(this instanceof GetProxyApprovalPendingListDto){
            return ((GetProxyApprovalPendingListDto)this).info;
        }

        if(this instanceof GetProxyApprovedListDto){
            return ((GetProxyApprovedListDto)this).info;
        }
        return null;
    }

    /**
     * Per-status tallies for a list: each ...Count field is a number of items and each ...Amount
     * field is the money total in the same status. Both are primitives with no initializer, so a
     * key absent from the JSON leaves the field at 0.
     */
    public static class Info implements Serializable {
        @SerializedName("unappliedCount")
        public int unappliedCount;
        @SerializedName("appliedCount")
        public int appliedCount;
        @SerializedName("processedCount")
        public int processedCount;
        @SerializedName("withdrawCount")
        public int withdrawCount;
        @SerializedName("takebackCount")
        public int takebackCount;
        @SerializedName("untreatedCount")
        public int untreatedCount;
        @SerializedName("waitreapprovalCount")
        public int waitreapprovalCount;
        @SerializedName("approvedCount")
        public int approvedCount;
        @SerializedName("denialCount")
        public int denialCount;
        @SerializedName("doneCount")
        public int doneCount;
        @SerializedName("remandCount")
        public int remandCount;
        @SerializedName("preliminaryCount")
        public int preliminaryCount;
        @SerializedName("personalCount")
        public int personalCount;
        @SerializedName("yetCount")
        public int yetCount;
        @SerializedName("allCount")
        public int allCount;


        /**
         * Amount fields pair one-to-one with the Count fields above by status name, for example
         * appliedCount with appliedAmount.
         */
        @SerializedName("unappliedAmount")
        public double unappliedAmount;
        @SerializedName("appliedAmount")
        public double appliedAmount;
        @SerializedName("processedAmount")
        public double processedAmount;
        @SerializedName("withdrawAmount")
        public double withdrawAmount;
        @SerializedName("takebackAmount")
        public double takebackAmount;
        @SerializedName("untreatedAmount")
        public double untreatedAmount;
        @SerializedName("waitreapprovalAmount")
        public double waitreapprovalAmount;
        @SerializedName("approvedAmount")
        public double approvedAmount;
        @SerializedName("denialAmount")
        public double denialAmount;
        @SerializedName("doneAmount")
        public double doneAmount;
        @SerializedName("remandAmount")
        public double remandAmount;
        @SerializedName("preliminaryAmount")
        public double preliminaryAmount;
        @SerializedName("personalAmount")
        public double personalAmount;
        @SerializedName("yetAmount")
        public double yetAmount;
        @SerializedName("allAmount")
        public double allAmount;
    }


    /**
     * One entry of categories, with a numeric rate. iconType and postToConsumptionTax are plain
     * integer codes.
     */
    public static class Category implements Serializable {
        @SerializedName("name")
        public String name;
        @SerializedName("rate")
        public double rate;
        @SerializedName("id")
        public int id;
        @SerializedName("iconType")
        public int iconType;
        @SerializedName("postToConsumptionTax")
        public int postToConsumptionTax;
    }

    /**
     * One row of a home list, also used as the base of proxy list rows and proxy users. It holds
     * several per-tax breakdown amounts beside paymentAmount, and no code here ties them to that
     * total.
     */
    public static class HomeListItem implements Serializable {

        @SerializedName("applicationId")
        public int applicationId;
        @SerializedName("cashlessRebate")
        public double cashlessRebate;
        @SerializedName("categoryId")
        public int categoryId;
        @SerializedName("categoryName")
        public String categoryName;
        @SerializedName("expenseOrigin")
        public String expenseOrigin;
        @SerializedName("expenseType")
        public String expenseType;
        @SerializedName("iconType")
        public int iconType;
        @SerializedName("id")
        public int id;
        @SerializedName("memo")
        public String memo;
        @SerializedName("nonTaxablePaymentAmount")
        public double nonTaxablePaymentAmount;
        @SerializedName("pages")
        public int pages;
        @SerializedName("paymentAmount")
        public double paymentAmount;
        /**
         * paymentDate is kept as a raw string; parsing it and choosing a format are left to
         * callers.
         */
        @SerializedName("paymentDate")
        public String paymentDate;
        @SerializedName("row")
        public int row;
        /**
         * rowVersion is an opaque string with no parsing here.
         */
        @SerializedName("rowVersion")
        public String rowVersion;
        /**
         * selected is mapped from JSON like the other fields, so a value in the payload sets the
         * initial selection state.
         */
        @SerializedName("selected")
        public boolean selected;
        @SerializedName("tax10PaymentAmount")
        public double tax10PaymentAmount;
        @SerializedName("tax8PaymentAmount")
        public double tax8PaymentAmount;
        @SerializedName("taxRelief8PaymentAmount")
        public double taxRelief8PaymentAmount;
        @SerializedName("taxableType")
        public int taxableType;
        @SerializedName("unTaxablePaymentAmount")
        public double unTaxablePaymentAmount;
        @SerializedName("subject")
        public String subject;
        @SerializedName("useType")
        public int useType;
    }
}
