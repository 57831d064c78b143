/*
 * Declares no methods; it is only the type that LocoHttpCallback stores and casts.
 */
package jp.galsanor.loco;

public interface LocoResponseListener {
}
