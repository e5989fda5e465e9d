/*
 * Wraps a GetApprovedListDto in a public final field set once by the constructor.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.GetApprovedListDto;

public class GetApprovedListEvent {
    public final GetApprovedListDto responseDto;

    public GetApprovedListEvent(GetApprovedListDto responseDto) {
        this.responseDto = responseDto;
    }
}
