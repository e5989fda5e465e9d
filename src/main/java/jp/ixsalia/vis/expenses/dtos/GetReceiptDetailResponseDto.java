package jp.ixsalia.vis.expenses.dtos;

/**
 * [概要]
 *   領収書詳細のレスポンス。Only carried by GetReceiptDetailEvent; no member of it is read.
 */
public class GetReceiptDetailResponseDto {

}
