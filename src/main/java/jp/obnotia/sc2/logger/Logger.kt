/*
 * Wraps android.util.Log with a global minimum severity and a prefix naming the caller's location.
 * Each public level method builds the prefix from a stack frame through getMetaInfo, then hands
 * everything to log. log drops events below logLevel and calls the matching Log method, using the
 * throwable overload only when one is given. logLevel is mutable state on the singleton and is
 * read on every call.
 */
package jp.obnotia.sc2.logger

import android.util.Log

object Logger {

  /**
   * Bundles one call's fields; tag is declared nullable, but log always fills it from a non-null
   * parameter.
   */
  data class LogEvent(
    val level: LogLevel,
    val tag: String?,
    val message: String,
    val throwable: Throwable?
  )

  /**
   * Minimum level emitted; with the default WARN, VERBOSE, DEBUG and INFO calls print nothing
   * until it is lowered.
   */
  @JvmStatic
  var logLevel = LogLevel.WARN

  @JvmStatic
  fun v(tag: String, message: String, throwable: Throwable? = null) {
    // The prefix is built before filtering, so even suppressed calls pay for a stack trace.
    log(LogLevel.VERBOSE, tag, getMetaInfo() + message, throwable)
  }

  @JvmStatic
  fun d(tag: String, message: String, throwable: Throwable? = null) {
    log(LogLevel.DEBUG, tag, getMetaInfo() + message, throwable)
  }

  @JvmStatic
  fun i(tag: String, message: String, throwable: Throwable? = null) {
    log(LogLevel.INFO, tag, getMetaInfo() + message, throwable)
  }

  @JvmStatic
  fun w(tag: String, message: String, throwable: Throwable? = null) {
    log(LogLevel.WARN, tag, getMetaInfo() + message, throwable)
  }

  @JvmStatic
  fun e(tag: String, message: String, throwable: Throwable? = null) {
    log(LogLevel.ERROR, tag, getMetaInfo() + message, throwable)
  }

  private fun log(
    logLevel: LogLevel,
    tag: String,
    message: String,
    throwable: Throwable?
  ) {
    val logEvent = LogEvent(logLevel, tag, message, throwable)
    // Enum comparison follows declaration order: with logLevel WARN, an ERROR event passes (WARN
    // <= ERROR) but an INFO event is dropped.
    if (this.logLevel <= logEvent.level) {
      when {
        logEvent.level == LogLevel.VERBOSE -> {
          if (logEvent.throwable == null) {
            Log.v(logEvent.tag, logEvent.message)
          } else {
            Log.v(logEvent.tag, logEvent.message, logEvent.throwable)
          }
        }
        logEvent.level == LogLevel.DEBUG -> {
          if (logEvent.throwable == null) {
            Log.d(logEvent.tag, logEvent.message)
          } else {
            Log.d(logEvent.tag, logEvent.message, logEvent.throwable)
          }
        }
        logEvent.level == LogLevel.INFO -> {
          if (logEvent.throwable == null) {
            Log.i(logEvent.tag, logEvent.message)
          } else {
            Log.i(logEvent.tag, logEvent.message, logEvent.throwable)
          }
        }
        logEvent.level == LogLevel.WARN -> {
          if (logEvent.throwable == null) {
            Log.w(logEvent.tag, logEvent.message)
          } else {
            Log.w(logEvent.tag, logEvent.message, logEvent.throwable)
          }
        }
        logEvent.level == LogLevel.ERROR -> {
          if (logEvent.throwable == null) {
            Log.e(logEvent.tag, logEvent.message)
          } else {
            Log.e(logEvent.tag, logEvent.message, logEvent.throwable)
          }
        }
      }
    }
  }

  /**
   * Takes the frame at fixed index 5 of the current trace, so the number of frames between the
   * caller and here must stay constant for the prefix to name the caller.
   */
  private fun getMetaInfo(): String {
    // ログ出力を呼び出した側のスタックフレーム
    val stack = Thread.currentThread().stackTrace[5]
    return getMetaInfo(stack)
  }

  fun getMetaInfo(stack: StackTraceElement): String {
    var className = stack.className
    className = className.substring(className.lastIndexOf(".") + 1)
    return "[" + className + "#" + stack.methodName + ":" + stack.lineNumber + "] "
  }

  @JvmStatic fun d(tag: String, message: String) = d(tag, message, null)

  @JvmStatic fun e(tag: String, message: String) = e(tag, message, null)

  @JvmStatic fun i(tag: String, message: String) = i(tag, message, null)

  @JvmStatic fun v(tag: String, message: String) = v(tag, message, null)

  @JvmStatic fun w(tag: String, message: String) = w(tag, message, null)
}
