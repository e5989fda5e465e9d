/*
 * Holds a GetProxyUserResponseDto in a public final field set once by the constructor.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.GetProxyUserResponseDto;

public class GetProxyUserEvent {
    public final GetProxyUserResponseDto responseDto;

    public GetProxyUserEvent(GetProxyUserResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
