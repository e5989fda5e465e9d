package jp.ixsalia.vis.expenses.dtos;

/**
 * [概要]
 *   ユーザ情報取得 API が 401 を返したときのレスポンス。message は ResponseDto が持つ。
 */
public class GetUserInfoErrorResponseDto extends ResponseDto {

}
