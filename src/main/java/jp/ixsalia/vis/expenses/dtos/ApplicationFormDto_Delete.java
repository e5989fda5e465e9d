/*
 * Request body naming the applications to act on, sent as a "targets" list of id, rowVersion and
 * availableAction entries.
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ApplicationFormDto_Delete extends RequestDto implements Cloneable {

    @SerializedName("targets")
    public List<ApplicationBodyItem> body = new ArrayList<>();

    public static class ApplicationBodyItem implements Serializable {
        /**
         * Sent under "Id" with a capital I, unlike the "id" key of the take-back items.
         */
        @SerializedName("Id")
        public int id;

        @SerializedName("rowVersion")
        public String rowVersion;

        @SerializedName("availableAction")
        public String availableAction = null;
    }

}
