/*
 * Request body listing applications by id and rowVersion under the JSON key "targets".
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ApplicationTakebackDto extends RequestDto implements Cloneable {

    @SerializedName("targets")
    public ArrayList<ApplicationBodyItem> body;

    public static class ApplicationBodyItem implements Serializable {

        @SerializedName("id")
        public int id;

        @SerializedName("rowVersion")
        public String rowVersion;

    }

}
