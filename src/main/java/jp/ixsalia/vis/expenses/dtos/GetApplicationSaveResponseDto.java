/*
 * Declares no members, so instances carry no data of their own.
 */
package jp.ixsalia.vis.expenses.dtos;

public class GetApplicationSaveResponseDto {
}
