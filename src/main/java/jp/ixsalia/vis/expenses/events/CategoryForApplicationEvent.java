/*
 * Carries a GetHomeListResponseDto in a final field, reusing the home-list response type rather
 * than a dedicated one.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.GetHomeListResponseDto;

public class CategoryForApplicationEvent {
    public final GetHomeListResponseDto responseDto;

    public CategoryForApplicationEvent(GetHomeListResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
