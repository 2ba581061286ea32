/*
 * Checks that an operation log built from the NEW action and an inline scene yields the action's
 * display name and a description in which each $param placeholder takes the next parameter in list
 * order.
 */
package com.dornemex.bos.qing.oplog.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.dornemex.bos.qing.oplog.IOpLogConstant;

class OpLogBOTest {

	@Test
	void sceneParamsAreFilledInOrder() {
		IOpLogConstant scene = new IOpLogConstant() {
			public String getLogScene() {
				return "数据源";
			}

			public String getParamsDesc() {
				return "“$param”";
			}

			public String getDirDesc() {
				return "（目录：$param）";
			}
		};
		OpLogBO log = new OpLogBO(OpLogActionType.NEW, scene, "id1", Arrays.asList("sales$2024", "default"));

		assertEquals("新增", log.getOpName());
		// The first parameter holds a literal $, which must come through unchanged rather than be
		// read as a replacement group reference.
		assertEquals("新增数据源“sales$2024”（目录：default）", log.getOpDesc());
	}
}
