/*
 * Carries a GetReceiptDetailResponseDto; the no-argument constructor sets the final field to null,
 * so readers must check it first.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.GetReceiptDetailResponseDto;

public class GetReceiptDetailEvent {
    public final GetReceiptDetailResponseDto responseDto;

    public GetReceiptDetailEvent(GetReceiptDetailResponseDto responseDto) {
        this.responseDto = responseDto;
    }

    public GetReceiptDetailEvent() {
        responseDto = null;
    }
}
