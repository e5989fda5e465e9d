/*
 * Wraps a generic ResponseDto (status and message) in a final field for whoever receives the
 * event.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.ResponseDto;

public class ApiResponseEvent {
    public final ResponseDto responseDto;

    public ApiResponseEvent(ResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
