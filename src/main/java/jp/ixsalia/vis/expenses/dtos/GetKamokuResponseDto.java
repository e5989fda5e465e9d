/*
 * Carries the data list of Kamoku entries from a response, each holding an int id, a code string
 * and a name.
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class GetKamokuResponseDto extends ResponseDto implements Cloneable {

    @SerializedName("data")
    public ArrayList<Kamoku> data;

    public static class Kamoku implements Serializable {
        @SerializedName("id")
        public int id;
        @SerializedName("code")
        public String code;
        @SerializedName("name")
        public String name;


    }
}
