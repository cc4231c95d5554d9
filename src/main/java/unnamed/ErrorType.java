/*
 * Outcome categories that request results carry, with NONE_ERROR meaning success.
 */
package unnamed;

public enum ErrorType {
    NONE_ERROR,
    CONNECTION_ERROR,
    TOKEN_ERROR,
    BAD_CARD_ERROR,
    CONNECTION_TIMEOUT,
}
