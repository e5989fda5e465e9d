/*
 * Holds a GetApprovalRemandSelectResponseDto in a public final field, fixed at construction and
 * stored without validation.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.GetApprovalRemandSelectResponseDto;

public class GetApprovalRemandSelectEvent {
    public final GetApprovalRemandSelectResponseDto responseDto;

    public GetApprovalRemandSelectEvent(GetApprovalRemandSelectResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
