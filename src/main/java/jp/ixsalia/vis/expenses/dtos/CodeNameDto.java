/*
 * Code and name pair, both kept as strings, read from the keys "code" and "name".
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

/**
 * [概要]
 *   コードマスタを変換するためのクラス。
 */
public class CodeNameDto extends BaseDto {

    @SerializedName("code")
    public String code;

    @SerializedName("name")
    public String name;
}
