package jp.galsanor.loco;

/**
 * Hands message to the dispatcher as an "error" response. Any listener that is not a
 * ResponseDispatcher throws ClassCastException.
 */
public final class ErrorMessageTask implements Runnable {
	public final ResponseHandler owner;
	public final String message;

	public ErrorMessageTask(final ResponseHandler owner, final String message) {
		super();
		this.owner = owner;
		this.message = message;
	}

	@Override
	public final void run() {
		((ResponseDispatcher) this.owner.owner.listener).handleResponse("error", this.message);
	}
}
