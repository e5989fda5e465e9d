/*
 * Request body for the application-selection call, written by Gson under the keys given in each
 * @SerializedName, from public fields the caller fills.
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * [概要]
 *   申請選択情報取得 API (/api/v5/application/getApplication) のリクエスト。
 *   Sent alone with only selectedExpensesId, or as a list with one entry per selected expense.
 */
public class SelectedExpensesDto extends RequestDto {

    /**
     * A default Gson leaves a null list and every null String field out of the JSON. Primitive
     * fields are always written, as 0 or false when unset, so an entry filled with only
     * selectedExpensesId still sends every amount as 0.
     */
    @SerializedName("selectedExpensesId")
    public List<Integer> selectedExpensesId;

    @SerializedName("selected")
    public boolean selected;

    @SerializedName("pages")
    public int pages;

    @SerializedName("row")
    public int row;

    @SerializedName("id")
    public int id;

    @SerializedName("expenseType")
    public String expenseType;

    @SerializedName("paymentDate")
    public String paymentDate;

    @SerializedName("subject")
    public String subject;

    @SerializedName("categoryId")
    public int categoryId;

    @SerializedName("iconType")
    public int iconType;

    /**
     * The amounts here are int, unlike the doubles in PostReceiptRequestDto, so a fractional value
     * cannot be carried.
     */
    @SerializedName("paymentAmount")
    public int paymentAmount;

    @SerializedName("tax10PaymentAmount")
    public int tax10PaymentAmount;

    @SerializedName("taxRelief8PaymentAmount")
    public int taxRelief8PaymentAmount;

    @SerializedName("nonTaxablePaymentAmount")
    public int nonTaxablePaymentAmount;

    @SerializedName("unTaxablePaymentAmount")
    public int unTaxablePaymentAmount;

    @SerializedName("tax8PaymentAmount")
    public int tax8PaymentAmount;

    @SerializedName("cashlessRebate")
    public int cashlessRebate;

    @SerializedName("memo")
    public String memo;

    @SerializedName("useType")
    public int useType;

    @SerializedName("applicationId")
    public int applicationId;

    @SerializedName("rowVersion")
    public String rowVersion;
}
