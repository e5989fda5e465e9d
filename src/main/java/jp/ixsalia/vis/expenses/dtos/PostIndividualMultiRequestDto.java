package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * [概要]
 *   自分分の一括削除 API (/api/v5/expense/deleteAll) のリクエスト。Whole rows are sent.
 */
public class PostIndividualMultiRequestDto extends RequestDto {

    @SerializedName("targets")
    public List<GetSelfListResponseDto.SelfItem> targets;
}
