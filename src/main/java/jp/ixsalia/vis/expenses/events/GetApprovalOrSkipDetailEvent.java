/*
 * Holds a GetApprovalOrSkipResponseDto; the field is final, so the reference stays fixed once the
 * constructor stores it.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.GetApprovalOrSkipResponseDto;

public class GetApprovalOrSkipDetailEvent {
    public final GetApprovalOrSkipResponseDto responseDto;

    public GetApprovalOrSkipDetailEvent(GetApprovalOrSkipResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
