/*
 * Builds a request naming a form by id, with a preliminary id and a list of expenses.
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Request to get form information
 */

public class GetApprovalCreateRequestDto extends RequestDto implements Cloneable {

    /**
     * The Java field id is sent under the JSON key formId.
     */
    @SerializedName("formId")
    public int id;

    @SerializedName("preliminaryId")
    public int preliminaryId;

    @SerializedName("expenses")
    public ArrayList expenses = new ArrayList();
}
