/*
 * One target of a bulk or one-by-one approval call. The constructor sets all three fields once,
 * there are no setters, and Gson writes them under the annotated names.
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

/**
 * [概要]
 *   承認系の一括操作で送る対象 1 件。
 */
public class PostApproveDto {

    @SerializedName("id")
    private int id;

    @SerializedName("approvalStateId")
    private int approvalStateId;

    @SerializedName("rowVersion")
    private String rowVersion;

    /**
     * All three values are stored as given, without checks.
     */
    public PostApproveDto(int id, int approvalStateId, String rowVersion) {
        this.id = id;
        this.approvalStateId = approvalStateId;
        this.rowVersion = rowVersion;
    }

    public int getId() {
        return id;
    }

    public int getApprovalStateId() {
        return approvalStateId;
    }

    public String getRowVersion() {
        return rowVersion;
    }
}
