/*
 * Wraps a CategoryLatestResponseDto in the public final field mResponseDto rather than
 * responseDto, assigned once at construction.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.CategoryLatestResponseDto;

public class GetCategorylatestEvent {
    public final CategoryLatestResponseDto mResponseDto;

    public GetCategorylatestEvent(CategoryLatestResponseDto responseDto) {
        mResponseDto = responseDto;
    }
}
