/*
 * Holds a ResponseDto, shared with NotificationResponsePostEvent, in a public final field.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.ResponseDto;

public class PostReceiptEvent {
    public final ResponseDto responseDto;

    public PostReceiptEvent(ResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
