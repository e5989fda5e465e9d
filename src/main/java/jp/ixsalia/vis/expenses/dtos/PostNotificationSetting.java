/*
 * Request body for registering or removing a push-notification device; Gson writes both private
 * fields under their keys, and only the setters fill them.
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

/**
 * [概要]
 *   プッシュ通知のデバイス登録・解除 API (/api/common/notification/Add, /Delete) のリクエスト。
 */
public class PostNotificationSetting extends RequestDto {

    @SerializedName("platform")
    private String platform;

    @SerializedName("deviceToken")
    private String deviceToken;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
