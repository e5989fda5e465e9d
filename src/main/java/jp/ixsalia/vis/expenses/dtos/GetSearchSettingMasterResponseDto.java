/*
 * Gson maps the generic master search reply onto childData, a list of code and name pairs.
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * [概要]
 *   汎用マスタ検索 API (/api/v5/Setting/Master/Get) のレスポンス。
 */
public class GetSearchSettingMasterResponseDto extends ResponseDto {

    /**
     * Null rather than empty when the reply has no childData key.
     */
    @SerializedName("childData")
    public ArrayList<FormChildData> childData;

    public static class FormChildData {
        @SerializedName("code")
        public String code;

        @SerializedName("name")
        public String name;
    }
}
