/*
 * Carries a CheckUpdateResponseDto, the update-check answer, in a final field set once by the
 * constructor.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.CheckUpdateResponseDto;

public class CheckUpdateEvent {
    public final CheckUpdateResponseDto responseDto;

    public CheckUpdateEvent(CheckUpdateResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
