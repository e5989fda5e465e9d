/*
 * Maps the response for a single expense: proxyUser and user share the small ProxyUser shape of
 * id, name and code, and the JSON key expense fills expenseDetail. ExpenseDetail holds the
 * payment, the tax amount breakdown, category, route, image and link data of that expense, with an
 * embedded GetImageUploadDto.ImageItem for the attached image.
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetExpenseResponseDto extends ResponseDto implements Cloneable {
    public static class ProxyUser implements Serializable {
        @SerializedName("id")
        public int id;

        @SerializedName("name")
        public String name;

        @SerializedName("code")
        public String code;

    }

    @SerializedName("proxyUser")
    public ProxyUser proxyUser;

    /**
     * Same ProxyUser type as proxyUser, reused for the user record.
     */
    @SerializedName("user")
    public ProxyUser user;

    public static class ExpenseDetail implements Serializable {
        /**
         * The amounts below are separate doubles read as sent; nothing here checks that they add
         * up to paymentAmount.
         */
        @SerializedName("taxRelief8PaymentAmount")
        public double taxRelief8PaymentAmount;

        @SerializedName("unTaxablePaymentAmount")
        public double unTaxablePaymentAmount;

        @SerializedName("place")
        public String place;

        @SerializedName("nonTaxablePaymentAmount")
        public double nonTaxablePaymentAmount;

        @SerializedName("conditions")
        public String conditions;

        @SerializedName("postToConsumptionTax")
        public int postToConsumptionTax;

        @SerializedName("tax8PaymentAmount")
        public double tax8PaymentAmount;

        @SerializedName("displayRoute")
        public String displayRoute;

        @SerializedName("memo")
        public String memo;

        @SerializedName("iconType")
        public int iconType;

        /**
         * Nested object parsed by GetImageUploadDto.ImageItem's own field mapping; null when the
         * key is absent.
         */
        @SerializedName("image")
        public GetImageUploadDto.ImageItem image;

        @SerializedName("imageId")
        public String imageId;

        @SerializedName("linkDataId")
        public String linkDataId;

        @SerializedName("subject")
        public String subject;

        @SerializedName("originalSaveName")
        public String originalSaveName;

        @SerializedName("fare")
        public double fare;

        @SerializedName("paymentDate")
        public String paymentDate;

        @SerializedName("tax10PaymentAmount")
        public double tax10PaymentAmount;

        @SerializedName("cashlessRebate")
        public double cashlessRebate;

        @SerializedName("categoryName")
        public String categoryName;

        @SerializedName("linkDataFlg")
        public boolean linkDataFlg;

        @SerializedName("taxableTypeName")
        public String taxableTypeName;

        @SerializedName("originalSave")
        public boolean originalSave;

        /**
         * applicationId and userId are Strings here, unlike the numeric ids elsewhere, so Gson
         * keeps numeric JSON values as text.
         */
        @SerializedName("applicationId")
        public String applicationId;

        /**
         * The byte fields hold small codes; when its key is missing, serviceType stays 0 and
         * useType keeps 1, since Gson builds the object through its no-arg constructor.
         */
        @SerializedName("serviceType")
        public byte serviceType;

        @SerializedName("userId")
        public String userId;

        @SerializedName("paymentAmount")
        public double paymentAmount;

        @SerializedName("categoryId")
        public int categoryId;

        @SerializedName("imageMime")
        public String imageMime;

        @SerializedName("id")
        public int id;

        @SerializedName("useType")
        public byte useType = 1;

        @SerializedName("taxableType")
        public int taxableType;

        @SerializedName("expenseType")
        public String expenseType;

        @SerializedName("viaList")
        public String viaList;

        @SerializedName("rowVersion")
        public String rowVersion;
    }

    /**
     * The JSON key is expense while the Java field is expenseDetail.
     */
    @SerializedName("expense")
    public ExpenseDetail expenseDetail;
}
