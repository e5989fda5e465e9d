/*
 * Holds a GetReceiptListResponseDto, or null when built with the no-argument constructor, which
 * must still assign the final field.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.GetReceiptListResponseDto;

public class GetReceiptListEvent {
    public final GetReceiptListResponseDto responseDto;

    public GetReceiptListEvent(GetReceiptListResponseDto responseDto) {
        this.responseDto = responseDto;
    }

    public GetReceiptListEvent() {
        responseDto = null;
    }
}
