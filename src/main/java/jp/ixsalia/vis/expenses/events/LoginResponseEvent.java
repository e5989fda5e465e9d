/*
 * Holds a GetTokenResponseDto, the same type RefreshTokenEvent carries, in a public final field
 * set once.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.GetTokenResponseDto;

public class LoginResponseEvent {
    public final GetTokenResponseDto responseDto;

    public LoginResponseEvent(GetTokenResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
