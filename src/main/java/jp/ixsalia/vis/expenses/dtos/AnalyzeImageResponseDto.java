package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/** 画像解析レスポンス */
public class AnalyzeImageResponseDto {
    /** ステータス */
    @SerializedName("status")
    public String status;
    /** メッセージ */
    @SerializedName("message")
    public String message;
    /** OCR 解析結果 */
    @SerializedName("ocrResult")
    public OcrResult ocrResult;
    /** カテゴリの推測リスト */
    @SerializedName("suggests")
    public ArrayList<CategorySuggest> suggests;

    /** OCR 解析結果 */
    public static class OcrResult implements Serializable {
        /** ステータス */
        @SerializedName("status")
        public String status;
        /** 業種コード */
        @SerializedName("gyousyuCode")
        public String gyousyuCode;
        /** 科目 */
        @SerializedName("subject")
        public String subject;
        /** 支払日 */
        @SerializedName("paymentDate")
        public String paymentDate;
        /** 不課税支払金額 */
        @SerializedName("unTaxablePaymentAmount")
        public double unTaxablePaymentAmount;
        /** 課税 8% 支払金額 */
        @SerializedName("tax8PaymentAmount")
        public double tax8PaymentAmount;
        /** 課税 10% 支払金額 */
        @SerializedName("tax10PaymentAmount")
        public double tax10PaymentAmount;
        /** 非課税支払金額 */
        @SerializedName("nonTaxablePaymentAmount")
        public double nonTaxablePaymentAmount;
        /** 軽減 8% 支払金額 */
        @SerializedName("taxRelief8PaymentAmount")
        public double taxRelief8PaymentAmount;
        /** 支払金額 */
        @SerializedName("amount")
        public double amount;
    }

    /** カテゴリの推測リスト */
    public static class CategorySuggest implements Serializable {
        /** アイコンタイプ */
        @SerializedName("iconType")
        public int iconType;
        /** ID */
        @SerializedName("id")
        public int id;
        /** 支払調整 */
        @SerializedName("postToConsumptionTax")
        public int postToConsumptionTax;
        /** 比率 */
        @SerializedName("rate")
        public double rate;
        /** カテゴリ名 */
        @SerializedName("name")
        public String name;
    }
}
