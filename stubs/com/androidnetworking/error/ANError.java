// Stand-in for the Fast Android Networking library's ANError: why a request failed
// ("connectionError", "responseFromServerError" or "parseError") and the server's answer, if any.
package com.androidnetworking.error;

/**
 * Unlike the library's ANError, this one has no getErrorCode with the HTTP status.
 */
public class ANError extends Exception {

    private final String errorDetail;
    private final String errorBody;

    public ANError(String errorDetail, String errorBody) {
        super(errorDetail);
        this.errorDetail = errorDetail;
        this.errorBody = errorBody;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    /** The body the server answered with; "" when no answer came. */
    public String getErrorBody() {
        return errorBody;
    }
}
