/*
 * Two macro kinds; MacroDomainFactory maps each to its own domain.
 */
package com.dornemex.bos.qing.macro.model;

/**
 * 宏类型，以枚举名持久化
 */
public enum MacroType {
	SQL, FORMULA
}
