/*
 * Request body for adding a receipt, written by Gson under the @SerializedName keys from public
 * fields the caller sets directly. The image is described three ways: imageFile (a nested id and
 * name pair), imageId with imageMime, and image, an item of GetImageUploadDto. The total goes in
 * amount, beside separate per-tax-category amounts and a cashless rebate, all as doubles.
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

/**
 * [概要]
 *   領収書登録 API (/api/v5/receipt/add) のリクエスト。
 */
public class PostReceiptRequestDto extends RequestDto {

    @SerializedName("serviceType")
    public int serviceType;

    /**
     * The uploaded cache file (id from /api/CacheFiles/Post) and its file name.
     */
    @SerializedName("imageFile")
    public DropzoneFileModel imageFile;

    @SerializedName("imageId")
    public String imageId;

    @SerializedName("imageMime")
    public String imageMime;

    @SerializedName("image")
    public GetImageUploadDto.ImageItem image;

    @SerializedName("paymentDate")
    public String paymentDate;

    @SerializedName("subject")
    public String subject;

    @SerializedName("amount")
    public double amount;

    @SerializedName("tax8PaymentAmount")
    public double tax8PaymentAmount;

    @SerializedName("tax10PaymentAmount")
    public double tax10PaymentAmount;

    @SerializedName("nonTaxablePaymentAmount")
    public double nonTaxablePaymentAmount;

    @SerializedName("taxRelief8PaymentAmount")
    public double taxRelief8PaymentAmount;

    @SerializedName("unTaxablePaymentAmount")
    public double unTaxablePaymentAmount;

    @SerializedName("cashlessRebate")
    public double cashlessRebate;

    /**
     * Nested pair written as the "imageFile" JSON object; id is the cache-file id and name the
     * file name.
     */
    public static class DropzoneFileModel {
        @SerializedName("id")
        public String id;

        @SerializedName("name")
        public String name;
    }
}
