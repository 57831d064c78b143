package jp.obnotia.sc2.api

import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import jp.obnotia.sc2.repository.Repository
import jp.obnotia.sc2.tracking.ConnectivityInfo
import jp.obnotia.sc2.utilities.FunctionName

/**
 * [Target].
 *
 * @param repository Repository.
 */
open class Target(repository: Repository) {

    private val connectivityInfo = ConnectivityInfo(repository)

    /** Connectivity check process for API call and Scheduling callback */
    fun ScheduledExecutorService.checkConnectivityAndSchedule(
        command: Runnable,
        delay: Long = 0,
        unit: TimeUnit = TimeUnit.SECONDS,
        listener: ApiCallbacks? = null,
        functionName: FunctionName? = null
    ) {
        // The SDK switch blocks every call. FunctionName.INIT skips only the server switch.
        // Rejections invoke onFailed on the caller's thread.
        if (connectivityInfo.isEnabledBySDK()) {
            if (functionName == FunctionName.INIT) {
                schedule(command, delay, unit)
            } else {
                if (connectivityInfo.isEnabledByServer()) {
                    schedule(command, delay, unit)
                } else {
                    listener?.onFailed(errorMessage)
                }
            }
        } else {
            listener?.onFailed(errorMessage)
        }
    }

    /** The same check called with the executor first, any integer delay and a null unit for seconds. */
    fun checkConnectivityAndSchedule(
        executor: ScheduledExecutorService, command: Runnable, delay: Number, unit: TimeUnit?,
        listener: ApiCallbacks?, functionName: FunctionName?
    ) = executor.checkConnectivityAndSchedule(command, delay.toLong(), unit ?: TimeUnit.SECONDS, listener, functionName)

    /** Connectivity check process for API call */
    fun ExecutorService.checkConnectivityAndExecute(command: Runnable, listener: ApiCallbacks? = null) {
        // Both switches are required here. There is no INIT exemption.
        if (connectivityInfo.isEnabledBySDK() && connectivityInfo.isEnabledByServer()) {
            execute(command)
        } else {
            listener?.onFailed(errorMessage)
        }
    }

    /** The same check called with the executor first. */
    @JvmName("checkConnectivityAndExecuteOn")
    fun checkConnectivityAndExecute(executor: ExecutorService, command: Runnable, listener: ApiCallbacks?) =
        executor.checkConnectivityAndExecute(command, listener)
}
