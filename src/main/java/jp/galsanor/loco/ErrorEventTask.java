package jp.galsanor.loco;

/**
 * Hands message to the dispatcher as an "error" response. The listener must be a
 * LocoResponseHandler.
 */
public final class ErrorEventTask implements Runnable {
	public final ResponseHandler owner;
	public final String message;

	public ErrorEventTask(final ResponseHandler owner, final String message) {
		super();
		this.owner = owner;
		this.message = message;
	}

	@Override
	public final void run() {
		((LocoResponseHandler) this.owner.owner.listener).handleResponse("error", this.message);
	}
}
