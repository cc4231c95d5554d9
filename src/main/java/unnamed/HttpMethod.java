/*
 * Only these two request methods are supported.
 */
package unnamed;

/**
 * POST sends the params as a form body, GET as a query string.
 */
public enum HttpMethod {
    POST,
    GET,
}
