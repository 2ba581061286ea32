/*
 * Decodes metadata JSON with MetaInfoDecodeUtil and requires that a view item with a "fields"
 * array becomes a DSMetaFieldGroup, one without becomes a DSMetaFieldItem, and encoding gives back
 * the exact input string.
 */
package com.dornemex.bos.qing.datasource.meta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.dornemex.bos.qing.datasource.meta.view.AbstractDSViewItem;
import com.dornemex.bos.qing.datasource.meta.view.DSMetaFieldGroup;
import com.dornemex.bos.qing.datasource.meta.view.DSMetaFieldItem;

class MetaInfoDecodeUtilTest {

	@Test
	void groupAndFieldDecodeToTheirClassesAndEncodeBack() {
		// Written in the encoder's own key order, with "subViews":null and an empty relations
		// array, because the round trip compares whole strings.
		String json = "{\"entities\":[{\"name\":\"order\",\"properties\":[{\"name\":\"amount\"}],\"subViews\":[{\"name\":\"v\","
				+ "\"displayName\":\"V\",\"subViews\":null,\"viewItems\":[{\"name\":\"g\",\"fields\":[{\"name\":\"amount\"}]},"
				+ "{\"name\":\"amount\"}],\"subViewType\":0}]}],\"relations\":[]}";

		MetaInfo metaInfo = MetaInfoDecodeUtil.decode(json);

		List<AbstractDSViewItem> items = metaInfo.getEntities().get(0).getSubViews().get(0).getViewItems();
		assertTrue(items.get(0) instanceof DSMetaFieldGroup);
		assertEquals("amount", ((DSMetaFieldGroup) items.get(0)).getFields().get(0).getName());
		assertTrue(items.get(1) instanceof DSMetaFieldItem);
		// Exact string equality, so a change in key order or null handling fails this test.
		assertEquals(json, MetaInfoDecodeUtil.encode(metaInfo));
	}
}
