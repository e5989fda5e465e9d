/*
 * Carries a GetHojyoKamokuResponseDto in a public final field assigned once by the constructor.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.GetHojyoKamokuResponseDto;

public class GetHojyoKamokuEvent {
    public final GetHojyoKamokuResponseDto responseDto;

    public GetHojyoKamokuEvent(GetHojyoKamokuResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
