/*
 * Holds a GetUserInfoResponseDto in a public final field set once by the constructor.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.GetUserInfoResponseDto;

public class GetUserInfoEvent {
    public final GetUserInfoResponseDto responseDto;

    public GetUserInfoEvent(GetUserInfoResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
