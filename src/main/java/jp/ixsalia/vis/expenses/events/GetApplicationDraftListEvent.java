/*
 * Carries a GetApplicationDraftListResponseDto in a public final field, so receivers read it
 * directly but cannot replace the reference.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.GetApplicationDraftListResponseDto;

public class GetApplicationDraftListEvent {
    public final GetApplicationDraftListResponseDto responseDto;

    public GetApplicationDraftListEvent(GetApplicationDraftListResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
