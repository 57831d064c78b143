/*
 * Marker interface with no methods, so implementing it adds no obligations.
 */
package jp.galsanor.loco;

public interface LocoCallback {
}
