package jp.ixsalia.vis.expenses.dtos;

/**
 * [概要]
 *   DTO の基底クラス。
 */
public class BaseDto {

}
