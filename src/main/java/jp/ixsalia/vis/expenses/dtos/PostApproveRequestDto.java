package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * [概要]
 *   承認・否認・差戻しを 1 件ずつ順に送るときのリクエスト。
 *   Same shape as PostApproveMultiRequestDto, with one target per request.
 */
public class PostApproveRequestDto extends RequestDto {

    @SerializedName("targets")
    public List<PostApproveDto> targets;

    /**
     * The comment entered in the dialog.
     */
    @SerializedName("note")
    private String note;

    public void setNote(String note) {
        this.note = note;
    }
}
