/*
 * Carries a GetProxyApprovedListDto in a public final field assigned once by the constructor.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.GetProxyApprovedListDto;

public class GetProxyApprovedListEvent {
    public final GetProxyApprovedListDto responseDto;

    public GetProxyApprovedListEvent(GetProxyApprovedListDto responseDto) {
        this.responseDto = responseDto;
    }
}
