package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * [概要]
 *   承認・否認・差戻し・引戻しの一括操作 API
 *   (/api/v5/Approval/approvalall, /denialall, /remandall, /takeback) のリクエスト。
 */
public class PostApproveMultiRequestDto extends RequestDto {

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
