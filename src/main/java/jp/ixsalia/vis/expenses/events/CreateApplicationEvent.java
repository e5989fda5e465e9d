/*
 * Holds a GetApplicationCreateResponseDto; CreateCalcEvent carries the same DTO type, so only the
 * event type tells them apart.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.GetApplicationCreateResponseDto;

public class CreateApplicationEvent {
    public final GetApplicationCreateResponseDto responseDto;

    public CreateApplicationEvent(GetApplicationCreateResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
