// Stand-in for the report engine's designer value translator (com.dornemex.bos.datawizard.edd.util.DesignerVOTranslator):
// a data-set row (fid, fname, ftype, fdatasourcecontent) becomes a KSQLReportInfo, any other row a map of its
// columns as text.
package com.dornemex.bos.datawizard.edd.util;

import com.dornemex.bos.datawizard.edd.ctrlsqldesign.KSQLReportInfo;
import com.dornemex.bos.report.ds.vo.DesignerVO;

import java.util.HashMap;

public class DesignerVOTranslator {

	public static Object decode(DesignerVO designerVO) {
		if (designerVO == null) {
			return null;
		}
		Object content = designerVO.getFieldContent("fdatasourcecontent");
		if (content instanceof byte[]) {
			KSQLReportInfo info = new KSQLReportInfo();
			info.setId((String) designerVO.getFieldContent("fid"));
			info.setName((String) designerVO.getFieldContent("fname"));
			info.setType((String) designerVO.getFieldContent("ftype"));
			info.setContent((byte[]) content);
			return info;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < designerVO.getColumnCount(); i++) {
			Object value = designerVO.valueAt(i);
			map.put(designerVO.fieldNameAt(i), value == null ? null : value.toString());
		}
		return map;
	}
}
