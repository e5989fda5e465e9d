/*
 * Update-check response with the version text and tenant id from the server, plus an unannotated
 * int versionCode.
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

/** アップデート確認レスポンス */
public class CheckUpdateResponseDto extends ResponseDto {
    @SerializedName("version")
    public String version;
    @SerializedName("tenantId")
    public String tenantId;

    public int versionCode;
}
