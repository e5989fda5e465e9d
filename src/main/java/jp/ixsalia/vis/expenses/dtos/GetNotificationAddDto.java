/*
 * Declares no fields of its own, so an instance carries only the state inherited from ResponseDto.
 */
package jp.ixsalia.vis.expenses.dtos;

public class GetNotificationAddDto extends ResponseDto {

}
