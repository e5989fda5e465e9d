/*
 * Holds a GetApplicationResponseDto in a public final field, assigned once by the only constructor
 * and never reassigned.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.GetApplicationResponseDto;

public class GetApplicationDetailEvent {
    public final GetApplicationResponseDto responseDto;

    public GetApplicationDetailEvent(GetApplicationResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
