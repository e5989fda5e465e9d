/*
 * Wraps a GetApprovalListResponseDto in a public final field written only by the constructor.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.GetApprovalListResponseDto;

public class GetApprovalListEvent {
    public final GetApprovalListResponseDto responseDto;

    public GetApprovalListEvent(GetApprovalListResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
