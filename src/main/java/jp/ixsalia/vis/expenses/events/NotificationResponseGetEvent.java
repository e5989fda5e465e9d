/*
 * Holds a GetNotificationResponseDto in a public final field; NotificationResponsePostEvent
 * carries a plain ResponseDto instead.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.GetNotificationResponseDto;

public class NotificationResponseGetEvent {
    public final GetNotificationResponseDto responseDto;

    public NotificationResponseGetEvent(GetNotificationResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
