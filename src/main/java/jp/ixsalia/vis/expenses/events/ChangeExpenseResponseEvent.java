/*
 * Same shape as ChangeExpenseEvent, a single final ResponseDto, but a distinct event type.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.ResponseDto;

public class ChangeExpenseResponseEvent {
    public final ResponseDto responseDto;

    public ChangeExpenseResponseEvent(ResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
