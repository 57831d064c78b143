/*
 * Runnable that forwards an error message, as an "error" response, to the listener of the checker
 * that owns the given ResponseHandler.
 */
package jp.galsanor.loco;

public final class ErrorNotifier implements Runnable {

    public final ResponseHandler owner;
    public final String message;

    public ErrorNotifier(ResponseHandler owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        ((LocoResponseHandler) owner.owner.listener).handleResponse("error", message);
    }

}
