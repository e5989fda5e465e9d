package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

/**
 * [概要]
 *   プロフィール更新 API (/api/Home/Profile/Update) のリクエスト。
 *   Carries the editable items of GetProfileResponseDto.Profile under the same keys.
 */
public class UpdateProfileRequestDto extends RequestDto {

    @SerializedName("rowVersion")
    public String rowVersion;

    @SerializedName("name")
    public String name;

    @SerializedName("notificationEmail")
    public String email;

    /**
     * Base64 image of the avatar.
     */
    @SerializedName("fileSrc")
    public String fileSrc;
}
