/*
 * Holds a GetPaymentDestinationNameRequestDto in the public final field responseDto, assigned once
 * by the only constructor.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.GetPaymentDestinationNameRequestDto;

public class GetPaymentDestinationNameRequestEvent {
    public final GetPaymentDestinationNameRequestDto responseDto;

    public GetPaymentDestinationNameRequestEvent(GetPaymentDestinationNameRequestDto responseDto) {
        this.responseDto = responseDto;
    }
}
