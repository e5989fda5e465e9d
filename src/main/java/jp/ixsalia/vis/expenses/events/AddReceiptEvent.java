/*
 * Event carrying the generic status/message response of a receipt add, fixed at construction.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.ResponseDto;

public class AddReceiptEvent {
    public final ResponseDto responseDto;

    public AddReceiptEvent(ResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
