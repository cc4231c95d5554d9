/*
 * Pairs an ErrorType with a text body, which holds either the server response or a message.
 */
package unnamed;

public final class RequestResult {
    /**
     * Package-private, so only classes in this package, such as HttpRequestTask, read it.
     */
    ErrorType error;

    public RequestResult(ErrorType err, String b) {
        error = err;
        body = b; 
    }
    public String body;
}
