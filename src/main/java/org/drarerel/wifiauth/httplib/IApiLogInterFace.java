/*
 * Receives the communication log as plain text messages, one message per call.
 */
package org.drarerel.wifiauth.httplib;

/**
 * 通信ログの出力先.
 */
interface IApiLogInterFace {

    void info(String message);
}
