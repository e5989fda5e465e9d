/*
 * Holds an approval-save answer, declared as GetApprovalSaveDto rather than the base ResponseDto,
 * set once.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.GetApprovalSaveDto;

public class ApprovalSaveEvent {
    public final GetApprovalSaveDto responseDto;

    public ApprovalSaveEvent(GetApprovalSaveDto responseDto) {
        this.responseDto = responseDto;
    }
}
