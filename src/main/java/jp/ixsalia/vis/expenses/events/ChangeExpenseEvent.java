/*
 * Wraps the ResponseDto of an expense change, whose expense field holds the resulting ids.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.ResponseDto;

public class ChangeExpenseEvent {
    public final ResponseDto responseDto;

    public ChangeExpenseEvent(ResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
