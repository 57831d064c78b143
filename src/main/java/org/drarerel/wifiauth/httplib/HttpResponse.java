/*
 * Immutable pair of an HTTP status code and its body text, set once in the constructor and read
 * back through the two getters.
 */
package org.drarerel.wifiauth.httplib;

/**
 * HTTPの応答 (ステータスコードと本文; 本文は200のときだけ).
 */
class HttpResponse {

    private final int code;
    private final String body;

    public HttpResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }
}
