/*
 * Holds a GetEmployeeResponseDto in a public final field fixed when the object is built.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.GetEmployeeResponseDto;

public class GetEmployeeEvent {
    public final GetEmployeeResponseDto responseDto;

    public GetEmployeeEvent(GetEmployeeResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
