/*
 * Base type of the strategies; getId gives the key under which CustomStrategyRegistrar stores an
 * implementation.
 */
package com.dornemex.bos.qing.common.strategy;

/**
 * 自定义动态劫持接口
 */
public interface ICustomStrategy {
	String getId();
}
