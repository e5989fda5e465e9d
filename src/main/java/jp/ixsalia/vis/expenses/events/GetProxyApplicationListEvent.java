/*
 * Wraps a GetProxyApplicationListResponseDto in a public final field written once by the
 * constructor.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.GetProxyApplicationListResponseDto;

public class GetProxyApplicationListEvent {
    public final GetProxyApplicationListResponseDto responseDto;

    public GetProxyApplicationListEvent(GetProxyApplicationListResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
