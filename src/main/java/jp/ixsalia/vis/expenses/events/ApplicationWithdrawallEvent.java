/*
 * Carries the ResponseDto of an application withdrawal in a final field set by the constructor.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.ResponseDto;

public class ApplicationWithdrawallEvent {
    public final ResponseDto responseDto;

    public ApplicationWithdrawallEvent(ResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
