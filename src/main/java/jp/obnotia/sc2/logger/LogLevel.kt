/*
 * Lists log severities from least to most severe; Logger filters by comparing them in this order.
 */
package jp.obnotia.sc2.logger

enum class LogLevel {
  VERBOSE,
  DEBUG,
  INFO,
  WARN,
  ERROR
}
