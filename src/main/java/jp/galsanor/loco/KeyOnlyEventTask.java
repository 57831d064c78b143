package jp.galsanor.loco;

/**
 * Hands message to the dispatcher as a "keyonly" response. Any listener that is not a
 * LocoResponseHandler throws ClassCastException.
 */
public final class KeyOnlyEventTask implements Runnable {
	public final ResponseHandler owner;
	public final String message;

	public KeyOnlyEventTask(final ResponseHandler owner, final String message) {
		super();
		this.owner = owner;
		this.message = message;
	}

	@Override
	public final void run() {
		((LocoResponseHandler) this.owner.owner.listener).handleResponse("keyonly", this.message);
	}
}
