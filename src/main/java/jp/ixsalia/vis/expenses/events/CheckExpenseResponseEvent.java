/*
 * Carries the ResponseDto of an expense check, whose status tells success, error or warning.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.ResponseDto;

public class CheckExpenseResponseEvent {
    public final ResponseDto responseDto;

    public CheckExpenseResponseEvent(ResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
