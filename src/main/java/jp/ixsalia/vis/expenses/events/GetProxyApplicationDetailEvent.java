/*
 * Carries a GetProxyApplicationResponseDto in a public final field that the single constructor
 * assigns without checks.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.GetProxyApplicationResponseDto;

public class GetProxyApplicationDetailEvent {
    public final GetProxyApplicationResponseDto responseDto;

    public GetProxyApplicationDetailEvent(GetProxyApplicationResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
