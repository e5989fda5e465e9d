/*
 * Carries the same GetApplicationCreateResponseDto type as CreateApplicationEvent; the two differ
 * only in event type.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.GetApplicationCreateResponseDto;

public class CreateCalcEvent {
    public final GetApplicationCreateResponseDto responseDto;

    public CreateCalcEvent(GetApplicationCreateResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
