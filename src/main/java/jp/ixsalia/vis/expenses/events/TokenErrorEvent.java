package jp.ixsalia.vis.expenses.events;

/**
 * Posted when the server answers 401; BaseActivity then refreshes the token.
 */
public class TokenErrorEvent {
}
