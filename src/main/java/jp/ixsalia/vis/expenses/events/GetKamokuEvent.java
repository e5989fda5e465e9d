/*
 * Wraps a GetKamokuResponseDto in a public final field set once at construction.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.GetKamokuResponseDto;

public class GetKamokuEvent {
    public final GetKamokuResponseDto responseDto;

    public GetKamokuEvent(GetKamokuResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
