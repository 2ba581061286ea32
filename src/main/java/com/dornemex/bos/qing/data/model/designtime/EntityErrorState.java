/*
 * Kinds of entity error, each holding a message key and a default text. getI18n passes both to
 * Messages for the MSERVICE_QING project, so the default text applies where the key has no
 * translation.
 */
package com.dornemex.bos.qing.data.model.designtime;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.i18n.Messages;

public enum EntityErrorState {
	TABLENOTEXIST("tableNotExist", "实体“#1”不存在或无权访问");

	private final String key;
	private final String defaultText;

	private EntityErrorState(String key, String defaultText) {
		this.key = key;
		this.defaultText = defaultText;
	}

	public String getI18n(QingContext qingContext) {
		return Messages.getMLS(qingContext, key, defaultText, Messages.ProjectName.MSERVICE_QING);
	}
}
