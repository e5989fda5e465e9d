/*
 * Carries the ResponseDto returned for taking an application back; the reference is final and set
 * once.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.ResponseDto;

public class ApplicationTakebackEvent {
    public final ResponseDto responseDto;

    public ApplicationTakebackEvent(ResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
