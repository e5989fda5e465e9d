/*
 * Maps a list response whose entries arrive under the JSON key childData and are bound to the
 * field data.
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class GetHojyoKamokuResponseDto extends ResponseDto implements Cloneable {
    public static class HojyoKamoku implements Serializable {
        /**
         * Each entry refers to its parent by parentId.
         */
        @SerializedName("parentId")
        public int parentId;

        @SerializedName("code")
        public String code;

        @SerializedName("name")
        public String name;

        @SerializedName("id")
        public int id;


    }

    @SerializedName("childData")
    public ArrayList<HojyoKamoku> data;
}
