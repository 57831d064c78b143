/*
 * Lets table-definition enums supply each column's type and constraints for CREATE TABLE.
 */
package com.lanretix.android.klop;

/**
 * テーブル定義の列挙型が実装する。列の型・制約（CREATE TABLE文の列オプション）を返す。
 */
interface DbTable {
    String getOption();
}
