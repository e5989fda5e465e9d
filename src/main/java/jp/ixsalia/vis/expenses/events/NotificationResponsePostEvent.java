/*
 * Wraps a ResponseDto, the same type PostReceiptEvent carries, in a public final field.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.ResponseDto;

public class NotificationResponsePostEvent {
    public final ResponseDto responseDto;

    public NotificationResponsePostEvent(ResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
