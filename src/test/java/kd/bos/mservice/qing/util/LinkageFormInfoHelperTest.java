/*
 * Checks that linkage form information is built from rows in the form-design and entity-design
 * tables. It covers the form key JSON, the primary key prefixed by the table alias, the display
 * name and the ordered list of layouts. Setup stores one entity with a primary key name and one
 * without, each with forms of several model types and type values. For the entity with no primary
 * key name, null is expected.
 */
package kd.bos.mservice.qing.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Map;

import org.junit.jupiter.api.Test;

import com.dornemex.bos.qing.common.cache.LinkageFormInfo;
import com.dornemex.bos.qing.test.TestDB;
import com.dornemex.bos.qing.util.JsonUtil;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class LinkageFormInfoHelperTest {

	private static final String INSERT_FORM = "INSERT INTO t_meta_formdesign (FID, FNUMBER, FENTITYID, FMODELTYPE, FTYPE, FNAME) VALUES (?,?,?,?,?,?)";

	@Test
	public void linkageInfoFromStoredMetaRows() {
		// Both tables are cleared so only the rows seeded below can match.
		TestDB.clear("t_meta_formdesign", "t_meta_entitydesign");
		DB.execute(DBRoute.meta, "INSERT INTO t_meta_entitydesign (FID, FNUMBER, FPKNAME) VALUES (?,?,?),(?,?,?)",
				new Object[] { "E1", "bd_material", "id", "E2", "bd_nopk", null });
		// F2 is inserted before E1 but is expected as the second layout, so the layout order does
		// not follow insertion order. The list form F3 and the type-2 form F4 are not among the
		// two expected layouts.
		form("F2", "bd_material_l2", "E1", "BaseFormModel", "1", "物料布局");
		form("E1", "bd_material", "E1", "BaseFormModel", "0", "物料");
		form("F3", "bd_material_list", "E1", "ListModel", "0", "物料列表");
		form("F4", "bd_material_ext", "E1", "BillFormModel", "2", "物料扩展");
		form("E2", "bd_nopk", "E2", "BaseFormModel", "0", "无主键");
		form("F5", "bd_nopk_list", "E2", "ListModel", "0", "无主键列表");

		LinkageFormInfo info = LinkageFormInfoHelper.createLinkageFormInfoBySql("app1", "bd_material", "t", true);

		Map<?, ?> formKey = JsonUtil.decodeFromString(info.getFormKey(), Map.class);
		assertEquals("IERP", formKey.get("System"));
		assertEquals("app1", formKey.get("AppId"));
		assertEquals("bd_material", formKey.get("FormId"));
		// The table alias t passed in is joined with a dot to the entity's primary key name, id.
		assertEquals("t.id", info.getFormPrimaryKey());
		assertEquals("物料", info.getFormDisplayName());
		assertEquals(2, info.getLayouts().size());
		assertEquals("物料", info.getLayouts().get(0).getFormDisplayName());
		assertEquals("物料布局", info.getLayouts().get(1).getFormDisplayName());

		// The entity row for bd_nopk has a null primary key name, and the helper is expected to
		// return null rather than partial info.
		assertNull(LinkageFormInfoHelper.createLinkageFormInfoBySql("app1", "bd_nopk", "t", true));
	}

	private static void form(String id, String number, String entityId, String modelType, String type, String name) {
		DB.execute(DBRoute.meta, INSERT_FORM, new Object[] { id, number, entityId, modelType, type, name });
	}
}
