package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * [概要]
 *   カテゴリグループ取得 API (/api/v5/Setting/Category/Groups) のレスポンス。
 */
public class GetCategoryGroupsDto extends ResponseDto {

    @SerializedName("data")
    public ArrayList<Group> data;

    /**
     * One category group. Categories with the same iconType belong to it.
     */
    public static class Group {
        @SerializedName("id")
        public int id;

        @SerializedName("name")
        public String name;

        @SerializedName("iconType")
        public int iconType;
    }
}
