/*
 * Carries a GetApprovalOrSkipListResponseDto in a public final field assigned by the single
 * constructor without a null check.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.GetApprovalOrSkipListResponseDto;

public class GetApprovalOrSkipListEvent {
    public final GetApprovalOrSkipListResponseDto responseDto;

    public GetApprovalOrSkipListEvent(GetApprovalOrSkipListResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
