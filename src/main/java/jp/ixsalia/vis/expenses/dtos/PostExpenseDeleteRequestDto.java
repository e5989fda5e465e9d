/*
 * Names one expense to delete by its id, with its rowVersion sent alongside; Gson serializes it as
 * the request body.
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

/**
 * [概要]
 *   経費削除 API (/api/v5/expense/delete) のリクエスト。
 */
public class PostExpenseDeleteRequestDto extends RequestDto {

    @SerializedName("id")
    public int id;

    @SerializedName("rowVersion")
    public String rowVersion;
}
