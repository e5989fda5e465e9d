/*
 * Update-check request carrying the app kind and the app's integer version.
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

/** アップデート確認リクエスト */
public class CheckUpdateRequestDto extends RequestDto {
    /** アプリ種別 */
    @SerializedName("appKind")
    public String appKind;
    /** アプリのバージョン */
    @SerializedName("version")
    public int versionCode;

    /**
     * appKind starts as "android"; versionCode is sent under the key "version".
     */
    public CheckUpdateRequestDto() {
        appKind = "android";
    }
}
