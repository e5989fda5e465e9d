/*
 * Holds a GetProxyApprovalPendingListDto in a public final field that cannot be reassigned after
 * construction.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.GetProxyApprovalPendingListDto;

public class GetProxyApprovalPendingListEvent {
    public final GetProxyApprovalPendingListDto responseDto;

    public GetProxyApprovalPendingListEvent(GetProxyApprovalPendingListDto responseDto) {
        this.responseDto = responseDto;
    }
}
