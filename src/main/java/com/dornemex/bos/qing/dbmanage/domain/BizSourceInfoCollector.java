/*
 * Offers a static hook whose body leaves any given source untouched.
 */
package com.dornemex.bos.qing.dbmanage.domain;

import com.dornemex.bos.qing.data.model.designtime.AbstractSource;

/**
 * 补充业务数据源的展示信息；现有的数据源都无需补充
 */
public class BizSourceInfoCollector {

	public static void collect(AbstractSource source) {
	}
}
