/*
 * Wraps a GetDepartmentResponseDto in a public final field assigned once by the constructor.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.GetDepartmentResponseDto;

public class GetDepartmentEvent {
    public final GetDepartmentResponseDto responseDto;

    public GetDepartmentEvent(GetDepartmentResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
