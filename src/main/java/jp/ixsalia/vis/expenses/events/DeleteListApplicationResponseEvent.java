/*
 * Carries the ResponseDto answering a delete from the application list, fixed at construction
 * time.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.ResponseDto;

public class DeleteListApplicationResponseEvent {
    public final ResponseDto responseDto;

    public DeleteListApplicationResponseEvent(ResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
