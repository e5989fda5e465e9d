/*
 * Holds a GetProfileResponseDto in a public final field fixed at construction.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.GetProfileResponseDto;

public class GetProfileEvent {
    public final GetProfileResponseDto responseDto;

    public GetProfileEvent(GetProfileResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
