/*
 * Wraps the plain ResponseDto answered by an approval change, fixed at construction.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.ResponseDto;

public class ChangeApproveEvent {
    public final ResponseDto responseDto;

    public ChangeApproveEvent(ResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
