package jp.ixsalia.vis.expenses.dtos;

/**
 * [概要]
 *   マスタ詳細取得 API (/api/Setting/Master/{masterCode}/{key}) のレスポンス。
 *   Only passed on through MasterDetailEvent; no member of it is read.
 */
public class MasterDetailDto {

}
