/*
 * Carries a token string in the final field mToken, set once.
 */
package jp.ixsalia.vis.expenses.events;

public class TokenInfoEvent {
    public final String mToken;

    public TokenInfoEvent(String token) {
        mToken = token;
    }
}
