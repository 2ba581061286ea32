package kd.bos.mservice.extreport.manage.dao.impl;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;

import java.io.ByteArrayOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

import kd.bos.mservice.extreport.manage.dao.IExtReportContentDao;

/**
 * Content is stored in blocks of at most CONTENT_BLOCK_SIZE bytes, one row per block, numbered
 * from 0 in FCONTENTINDEX.
 */
public class ExtReportContentDaoImpl implements IExtReportContentDao {

	private static final int CONTENT_BLOCK_SIZE = 1024 * 1024;

	private IDBExcuter dbExcuter;

	public ExtReportContentDaoImpl(IDBExcuter dbExcuter) {
		this.dbExcuter = dbExcuter;
	}

	@Override
	public byte[] loadExtReportContent(String extReportID) throws AbstractQingIntegratedException, SQLException {
		return dbExcuter.query(ExtReportSqlContant.T_QING_EXTRPT_CONTENT_QUERY_BY_ID, new Object[] { extReportID }, new ResultHandler<byte[]>() {
			@Override
			public byte[] handle(ResultSet rs) throws SQLException {
				ByteArrayOutputStream out = null;
				while (rs.next()) {
					if (out == null) {
						out = new ByteArrayOutputStream();
					}
					byte[] block = rs.getBytes("FCONTENT");
					if (block != null) {
						out.write(block, 0, block.length);
					}
				}
				return out == null ? null : out.toByteArray();
			}
		});
	}

	@Override
	public void saveExtReportConent(String extReportID, byte[] content) throws AbstractQingIntegratedException, SQLException {
		deleteExtReportConent(extReportID);
		for (int index = 0, from = 0; from < content.length; index++, from += CONTENT_BLOCK_SIZE) {
			byte[] block = Arrays.copyOfRange(content, from, Math.min(content.length, from + CONTENT_BLOCK_SIZE));
			String id = dbExcuter.genStringId(ExtReportSqlContant.T_QING_EXTRPT_CONTENT);
			dbExcuter.execute(ExtReportSqlContant.T_QING_EXTRPT_CONTENT_INSERT, new Object[] { id, extReportID, index, block });
		}
	}

	@Override
	public void deleteExtReportConent(String extReportID) throws AbstractQingIntegratedException, SQLException {
		dbExcuter.execute(ExtReportSqlContant.T_QING_EXTRPT_CONTENT_DELETE_BY_ID, new Object[] { extReportID });
	}
}
