package jp.obnotia.sc2.utilities.http;

/**
 * The answer to a JSONRequest: its status code and body text. A status within 200-299 is a
 * success. Kotlin callers read isSuccessful both as a property and as a call.
 */
public final class Response {
    private final int code;
    private final String body;

    public Response(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }

    public boolean isSuccessful() {
        return code >= 200 && code <= 299;
    }
}
