/*
 * Wraps a GetUserInfoErrorResponseDto, a different payload type from GetUserInfoEvent's, in a
 * public final field.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.GetUserInfoErrorResponseDto;

public class GetUserInfoErrorEvent {
    public final GetUserInfoErrorResponseDto responseDto;

    public GetUserInfoErrorEvent(GetUserInfoErrorResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
