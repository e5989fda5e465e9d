/*
 * Gson maps the station search reply onto resultList, whose entries hold only a station name.
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * [概要]
 *   駅名検索 API (/api/common/ekispert/station) のレスポンス。
 */
public class GetStationsResponseDto extends ResponseDto {

    /**
     * Null when the key is missing.
     */
    @SerializedName("resultList")
    public ArrayList<Station> resultList;

    public static class Station {
        @SerializedName("name")
        public String name;
    }
}
