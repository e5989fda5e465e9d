package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

/**
 * [概要]
 *   支払日の期間チェック API (/api/v5/receipt/periodcheck) のレスポンス。
 */
public class PeriodCheckResponseDto extends ResponseDto {

    /**
     * "true" when the payment date is within the allowed period, "false" when the user must be
     * asked with message.
     */
    @SerializedName("result")
    public String result;
}
