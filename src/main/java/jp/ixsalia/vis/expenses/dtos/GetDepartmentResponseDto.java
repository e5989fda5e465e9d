/*
 * Maps a department list response where each Department row carries its code, name, applicable
 * period and row version.
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class GetDepartmentResponseDto extends ResponseDto implements Cloneable {
    public static class Department implements Serializable {
        @SerializedName("code")
        public String code;

        @SerializedName("applicablePeriod")
        public String applicablePeriod;

        @SerializedName("name")
        public String name;

        /**
         * Unlike the route DTO these paging values are ints, and each row carries its own
         * allCount, searchCount and controlPageNo.
         */
        @SerializedName("allCount")
        public int allCount;

        @SerializedName("id")
        public int id;

        @SerializedName("rowVersion")
        public String rowVersion;

        @SerializedName("controlPageNo")
        public int controlPageNo;

        @SerializedName("searchCount")
        public int searchCount;

    }

    @SerializedName("data")
    public ArrayList<Department> data;
}
