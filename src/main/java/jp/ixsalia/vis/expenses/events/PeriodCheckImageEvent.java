/*
 * Carries a PeriodCheckResponseDto in the public final field mResponseDto, assigned once by the
 * constructor.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.PeriodCheckResponseDto;

public class PeriodCheckImageEvent {
    public final PeriodCheckResponseDto mResponseDto;

    public PeriodCheckImageEvent(PeriodCheckResponseDto responseDto) {
        mResponseDto = responseDto;
    }
}
