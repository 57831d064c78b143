/*
 * Exposes two on/off switches read from Repository on every call, each passing true as the default
 * and each logged at debug level when queried.
 */
package jp.obnotia.sc2.tracking

import jp.obnotia.sc2.logger.Logger
import jp.obnotia.sc2.repository.Repository

/**
 * Management class for tracking permissions.
 */
class ConnectivityInfo constructor(repository: Repository) {

    private val repository: Repository

    init {
        this.repository = repository
    }

    fun isEnabledBySDK(): Boolean {
        val isAuthorized = repository.get("ENABLED_CONNECTIVITY", true)
        Logger.d("SC2-PN-SDK", "Enable connectivity: $isAuthorized")
        return isAuthorized
    }

    /**
     * Reads ENABLED_API, a key separate from the ENABLED_CONNECTIVITY key that isEnabledBySDK
     * uses.
     */
    fun isEnabledByServer(): Boolean {
        val isAuthorized = repository.get("ENABLED_API", true)
        Logger.d("SC2-PN-SDK", "Enable Api: $isAuthorized")
        return isAuthorized
    }
}
