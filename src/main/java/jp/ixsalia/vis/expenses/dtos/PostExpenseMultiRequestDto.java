package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * [概要]
 *   経費の一括削除 API (/api/v5/expense/deleteAll) のリクエスト。Whole expense rows are sent.
 */
public class PostExpenseMultiRequestDto extends RequestDto {

    @SerializedName("targets")
    public List<GetExpenseListResponseDto.Expense> targets;
}
