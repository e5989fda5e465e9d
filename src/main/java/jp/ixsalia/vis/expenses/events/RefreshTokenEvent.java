/*
 * Wraps a GetTokenResponseDto, the same type LoginResponseEvent carries, in a public final field.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.GetTokenResponseDto;

public class RefreshTokenEvent {
    public final GetTokenResponseDto responseDto;

    public RefreshTokenEvent(GetTokenResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
