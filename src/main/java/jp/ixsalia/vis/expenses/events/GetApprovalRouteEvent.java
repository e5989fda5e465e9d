/*
 * Carries a GetApprovalRouteResponseDto in a public final field that the constructor assigns once.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.GetApprovalRouteResponseDto;

public class GetApprovalRouteEvent {
    public final GetApprovalRouteResponseDto responseDto;

    public GetApprovalRouteEvent(GetApprovalRouteResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
