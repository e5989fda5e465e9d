/*
 * Wraps the ResponseDto returned for a profile update, fixed at construction.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.ResponseDto;

public class UpdateProfileEvent {
    public final ResponseDto responseDto;

    public UpdateProfileEvent(ResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
