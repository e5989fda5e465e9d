/*
 * Wraps a GetPricesResponseDto in a public final field set once by the constructor.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.GetPricesResponseDto;

public class GetPricesEvent {
    public final GetPricesResponseDto responseDto;

    public GetPricesEvent(GetPricesResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
