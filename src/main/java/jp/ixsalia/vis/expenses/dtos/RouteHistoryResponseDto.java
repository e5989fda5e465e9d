package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * [概要]
 *   経路履歴取得 API (/api/v5/expense/route/history) のレスポンス。
 */
public class RouteHistoryResponseDto extends ResponseDto {

    @SerializedName("result")
    public ArrayList<Result> result;

    /**
     * One past route: the payee text and its stations joined by ":".
     */
    public static class Result {
        @SerializedName("place")
        public String place;

        @SerializedName("viaList")
        public String viaList;
    }
}
