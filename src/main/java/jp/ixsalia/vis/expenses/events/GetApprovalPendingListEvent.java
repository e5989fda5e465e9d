/*
 * Wraps a GetApprovalPendingListDto in a public final field that is set once and read directly
 * from outside.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.GetApprovalPendingListDto;

public class GetApprovalPendingListEvent {
    public final GetApprovalPendingListDto responseDto;

    public GetApprovalPendingListEvent(GetApprovalPendingListDto responseDto) {
        this.responseDto = responseDto;
    }
}
