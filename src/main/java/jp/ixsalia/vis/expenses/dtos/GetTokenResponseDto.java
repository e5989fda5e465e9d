/*
 * Maps the token reply's snake_case keys onto camelCase fields; unlike most replies here, it does
 * not extend ResponseDto.
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

/**
 * [概要]
 *   トークン取得 API (/api/v1/authorization) のレスポンス。
 */
public class GetTokenResponseDto {

    @SerializedName("access_token")
    public String accessToken;

    @SerializedName("refresh_token")
    public String refreshToken;
}
