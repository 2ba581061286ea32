// Stand-in for the hosting platform's form metadata cache (kd.bos.form.FormMetadataCache). It reads
// the form's row of t_meta_formdesign on the meta route; an unknown form gives null.
package kd.bos.form;

import java.sql.ResultSet;
import java.sql.SQLException;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;

public class FormMetadataCache {

	private static final String LOAD_FORM = "SELECT FISCUSTOM FROM t_meta_formdesign WHERE FNUMBER = ?";

	public static FormConfig getFormConfig(String formId) {
		return DB.query(DBRoute.meta, LOAD_FORM, new Object[] { formId }, new ResultSetHandler<FormConfig>() {
			@Override
			public FormConfig handle(ResultSet rs) throws SQLException {
				if (rs.next()) {
					return new FormConfig("1".equals(rs.getString("FISCUSTOM")));
				}
				return null;
			}
		});
	}
}
