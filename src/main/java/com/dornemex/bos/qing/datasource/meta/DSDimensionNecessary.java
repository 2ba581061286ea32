package com.dornemex.bos.qing.datasource.meta;

/**
 * 维度必要性
 */
public class DSDimensionNecessary {
}
