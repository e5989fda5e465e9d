package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

/**
 * [概要]
 *   API レスポンスの基底クラス。
 */
public class ResponseDto extends BaseDto {

    /**
     * "success", "error", "warning", "wferror" or "refresh".
     */
    @SerializedName("status")
    public String status;

    @SerializedName("message")
    public String message;

    /**
     * Ids of the expenses an add or change created. The JSON key is "expenseIds", because
     * GetExpenseResponseDto maps "expense" to its detail object and Gson allows one field per key.
     */
    @SerializedName("expenseIds")
    public long[] expense;
}
