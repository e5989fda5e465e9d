/*
 * Response holding a status, a message and one category in the same CategorySuggest form used by
 * image analysis results.
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

/** カテゴリのOCRレスポンス */
public class CategoryLatestResponseDto {
    @SerializedName("message")
    public String message;

    @SerializedName("category")
    public AnalyzeImageResponseDto.CategorySuggest category;

    @SerializedName("status")
    public String status;
}
