/*
 * Holds a GetStationsResponseDto in a public final field assigned once at construction.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.GetStationsResponseDto;

public class GetStationsEvent {
    public final GetStationsResponseDto responseDto;

    public GetStationsEvent(GetStationsResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
