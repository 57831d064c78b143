package jp.galsanor.loco;

/**
 * Hands message to the dispatcher as a "normal" response. Any listener that is not a
 * LocoResponseHandler throws ClassCastException.
 */
public final class NormalEventTask implements Runnable {
	public final ResponseHandler owner;
	public final String message;

	public NormalEventTask(final ResponseHandler owner, final String message) {
		super();
		this.owner = owner;
		this.message = message;
	}

	@Override
	public final void run() {
		((LocoResponseHandler) this.owner.owner.listener).handleResponse("normal", this.message);
	}
}
