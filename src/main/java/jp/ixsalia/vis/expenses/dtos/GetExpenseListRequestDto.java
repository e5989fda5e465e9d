/*
 * Request parameters for fetching a page of expenses filtered by type, operator, date, word,
 * amount or category.
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

import java.sql.Date;

public class GetExpenseListRequestDto extends RequestDto {
    @SerializedName("searchType")
    public String searchType;

    @SerializedName("searchOpe")
    public int searchOpe;

    @SerializedName("pageSize")

    public int pageSize;

    @SerializedName("pageNo")
    public int pageNo;

    @SerializedName("searchDate")
    public Date searchDate;

    @SerializedName("searchWord")
    public String searchWord;

    /**
     * Boxed Integer so the filter can be left null, which Gson's default settings omit from the
     * JSON rather than sending 0.
     */
    @SerializedName("searchAmount")
    public Integer searchAmount;

    @SerializedName("searchCategory")
    public Integer searchCategory;
}
