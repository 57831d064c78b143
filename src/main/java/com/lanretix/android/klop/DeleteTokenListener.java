/*
 * Callback giving the final result code and its DeleteToken request.
 */
package com.lanretix.android.klop;

interface DeleteTokenListener {
	public void onDeleted(String tag, int result, DeleteToken deleteToken);
}
