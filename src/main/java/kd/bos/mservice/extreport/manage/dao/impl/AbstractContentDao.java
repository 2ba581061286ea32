/*
 * Subclasses supply the table and SQL. Loading joins the FCONTENT of each returned row in result
 * order, so the query must sort by FCONTENTINDEX; inserting writes one row per block.
 */
package kd.bos.mservice.extreport.manage.dao.impl;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;

import java.io.ByteArrayOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Content is stored in blocks of at most CONTENT_BLOCK_SIZE bytes, one row per block, numbered
 * from 0 in FCONTENTINDEX.
 */
abstract class AbstractContentDao {

	/**
	 * 1,048,576 bytes per row.
	 */
	private static final int CONTENT_BLOCK_SIZE = 1024 * 1024;

	protected IDBExcuter dbExcuter;

	protected AbstractContentDao(IDBExcuter dbExcuter) {
		this.dbExcuter = dbExcuter;
	}

	protected byte[] loadContent(String querySql, String ownerID) throws AbstractQingIntegratedException, SQLException {
		return dbExcuter.query(querySql, new Object[] { ownerID }, new ResultHandler<byte[]>() {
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
				// Null only when no row came back; rows whose FCONTENT is NULL add no bytes.
				return out == null ? null : out.toByteArray();
			}
		});
	}

	protected void insertContent(String table, String insertSql, String ownerID, byte[] content) throws AbstractQingIntegratedException, SQLException {
		// Content of 2.5 MiB gives blocks 0 and 1 at full size and block 2 of 0.5 MiB. Empty
		// content writes no row, so a later load returns null.
		for (int index = 0, from = 0; from < content.length; index++, from += CONTENT_BLOCK_SIZE) {
			byte[] block = Arrays.copyOfRange(content, from, Math.min(content.length, from + CONTENT_BLOCK_SIZE));
			String id = dbExcuter.genStringId(table);
			// insertSql must take the id, owner id, block index and bytes, in that order.
			dbExcuter.execute(insertSql, new Object[] { id, ownerID, index, block });
		}
	}
}
