/*
 * Gson fills this class from the receipt list reply: totalPage for paging, and requestList with
 * one ReceiptImageItem per receipt. Each item carries its image reference, its link to an expense
 * and the payment split by tax class. thumbnail is the one member Gson never fills.
 */
package jp.ixsalia.vis.expenses.dtos;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * [概要]
 *   領収書一覧取得 API (/api/v5/receipt/get) のレスポンス。
 */
public class GetReceiptListResponseDto extends ResponseDto {

    @SerializedName("totalPage")
    public int totalPage;

    /**
     * Gson leaves this null, not empty, when the key is missing, so check it before iterating.
     */
    @SerializedName("requestList")
    public ArrayList<ReceiptImageItem> requestList;

    /**
     * One scanned receipt. imageMime, originalSaveName and image must be present.
     */
    public static class ReceiptImageItem {
        @SerializedName("id")
        public long id;

        /**
         * Set from the reply; with no "selected" key it stays false.
         */
        @SerializedName("selected")
        public boolean selected;

        @SerializedName("imageId")
        public String imageId;

        @SerializedName("imageMime")
        public String imageMime;

        @SerializedName("expenseId")
        public long expenseId;

        @SerializedName("expenseType")
        public String expenseType;

        @SerializedName("image")
        public GetImageUploadDto.ImageItem image;

        @SerializedName("subject")
        public String subject;

        @SerializedName("paymentDate")
        public String paymentDate;

        /**
         * All amounts are doubles, and any key absent from the reply leaves its field at 0.0.
         */
        @SerializedName("amount")
        public double amount;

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

        /**
         * "必要" when the original must be kept.
         */
        @SerializedName("originalSaveName")
        public String originalSaveName;

        /**
         * transient: never part of the JSON.
         */
        public transient Bitmap thumbnail;
    }
}
