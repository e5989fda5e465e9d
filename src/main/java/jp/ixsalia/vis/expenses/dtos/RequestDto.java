package jp.ixsalia.vis.expenses.dtos;

/**
 * [概要]
 *   API リクエストの基底クラス。
 */
public class RequestDto extends BaseDto {

}
