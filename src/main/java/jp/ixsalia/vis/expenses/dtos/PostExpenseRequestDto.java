package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

/**
 * [概要]
 *   経費の登録・更新・チェック API (/api/v5/expense/add, /change, /check) のリクエスト。
 */
public class PostExpenseRequestDto extends RequestDto {

    /**
     * 0 for a new expense.
     */
    @SerializedName("id")
    public int id;

    /**
     * "normal" or "transport".
     */
    @SerializedName("expenseType")
    public String expenseType;

    @SerializedName("paymentDate")
    public String paymentDate;

    @SerializedName("subject")
    public String subject;

    @SerializedName("memo")
    public String memo;

    @SerializedName("place")
    public String place;

    /**
     * Stations joined by ":".
     */
    @SerializedName("viaList")
    public String viaList;

    /**
     * JSON text of the route conditions (ConditionDto).
     */
    @SerializedName("conditions")
    public String conditions;

    @SerializedName("displayRoute")
    public String displayRoute;

    @SerializedName("paymentAmount")
    public double paymentAmount;

    @SerializedName("tax10PaymentAmount")
    public double tax10PaymentAmount;

    @SerializedName("taxRelief8PaymentAmount")
    public double taxRelief8PaymentAmount;

    @SerializedName("nonTaxablePaymentAmount")
    public double nonTaxablePaymentAmount;

    @SerializedName("unTaxablePaymentAmount")
    public double unTaxablePaymentAmount;

    @SerializedName("tax8PaymentAmount")
    public double tax8PaymentAmount;

    @SerializedName("cashlessRebate")
    public double cashlessRebate;

    @SerializedName("fare")
    public double fare;

    /**
     * true for business use, false for personal use.
     */
    @SerializedName("useType")
    public boolean useType;

    @SerializedName("taxableType")
    public int taxableType;

    @SerializedName("categoryId")
    public int categoryId;

    /**
     * true makes the server register the outward and return trips.
     */
    @SerializedName("roundTrip")
    public boolean roundTrip;

    @SerializedName("continuousRegist")
    public boolean continuousRegist;

    @SerializedName("expensesCount")
    public int expensesCount;

    @SerializedName("managementFormId")
    public int managementFormId;

    /**
     * The linked data item the expense is made from.
     */
    @SerializedName("linkDataId")
    public long linkDataId;

    /**
     * Id of an image already stored on the server; "" when a new image goes in imageFile.
     */
    @SerializedName("imageId")
    public String imageId;

    @SerializedName("imageMime")
    public String imageMime;

    /**
     * A newly uploaded cache file; id and name are "" when there is none.
     */
    @SerializedName("imageFile")
    public DropzoneFileModel imageFile;

    @SerializedName("image")
    public GetImageUploadDto.ImageItem image;

    @SerializedName("rowVersion")
    public String rowVersion;

    /**
     * Starts as "" because changeExpense compares it before any proxy user is set.
     */
    @SerializedName("proxyUserCode")
    public String proxyUserCode = "";

    public static class DropzoneFileModel {
        @SerializedName("id")
        public String id;

        @SerializedName("name")
        public String name;
    }
}
