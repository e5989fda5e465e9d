package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * [概要]
 *   自分分（個人利用）一覧 (/api/v5/expense/get?searchType=personal) のレスポンス。
 */
public class GetSelfListResponseDto extends GetHomeListResponseDto {

    /**
     * Read back by GetHomeListResponseDto.getInfo.
     */
    @SerializedName("info")
    public Info info;

    @SerializedName("data")
    public ArrayList<SelfItem> data;

    /**
     * One personal row; it travels as the "selfData" extra, which is read as a HomeListItem.
     */
    public static class SelfItem extends GetHomeListResponseDto.HomeListItem implements Serializable {
    }
}
