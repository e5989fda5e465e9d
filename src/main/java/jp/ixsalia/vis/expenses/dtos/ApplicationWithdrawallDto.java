/*
 * Request body with the same "targets" shape as the take-back request.
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ApplicationWithdrawallDto extends RequestDto implements Cloneable {

    /**
     * Elements are ApplicationTakebackDto.ApplicationBodyItem, not the ApplicationBodyItem nested
     * in this class.
     */
    @SerializedName("targets")
    public ArrayList<ApplicationTakebackDto.ApplicationBodyItem> body;

    public static class ApplicationBodyItem implements Serializable {

        @SerializedName("id")
        public int id;

        @SerializedName("rowVersion")
        public String rowVersion;

    }

}
