/*
 * Maps a list response of approval routes, each ApprovalRoute carrying id, code, name and row
 * version plus paging values.
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class GetApprovalRouteResponseDto extends ResponseDto implements Cloneable {
    public static class ApprovalRoute implements Serializable {
        @SerializedName("id")
        public int id;

        @SerializedName("rowVersion")
        public String rowVersion;

        @SerializedName("controlPageNo")
        public int controlPageNo;

        @SerializedName("code")
        public String code;

        /**
         * searchCount and allCount are Strings here, so Gson keeps numeric JSON values as text and
         * any arithmetic needs parsing first.
         */
        @SerializedName("searchCount")
        public String searchCount;

        @SerializedName("name")
        public String name;

        @SerializedName("allCount")
        public String allCount;

    }

    @SerializedName("data")
    public ArrayList<ApprovalRoute> data;
}
