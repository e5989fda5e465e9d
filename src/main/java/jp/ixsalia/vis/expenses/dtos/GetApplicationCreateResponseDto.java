package jp.ixsalia.vis.expenses.dtos;

/**
 * [概要]
 *   未申請交通費や精算済み（or立て替え）を反映させる新規申請 API のレスポンス。
 */
public class GetApplicationCreateResponseDto extends GetApplicationResponseDto {

}
