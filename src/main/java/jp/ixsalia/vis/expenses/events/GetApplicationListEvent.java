/*
 * Holds a GetApplicationListResponseDto set once through the constructor, with no null check, so
 * the field holds exactly what was passed.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.GetApplicationListResponseDto;

public class GetApplicationListEvent {
    public final GetApplicationListResponseDto responseDto;

    public GetApplicationListEvent(GetApplicationListResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
