package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

/**
 * [概要]
 *   事後申請フォーム取得 API (/api/v5/application/subsequentinfo) のレスポンス。
 */
public class GetSubsequentFormResponseDto extends ResponseDto {

    @SerializedName("info")
    public Info info;

    /**
     * The form of the subsequent application that follows the given preliminary form.
     */
    public static class Info {
        @SerializedName("formId")
        public int formId;

        @SerializedName("managementFormId")
        public int managementFormId;
    }
}
