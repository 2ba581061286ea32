/*
 * Reads and deletes rows of the publish table through the injected IDBExcuter, mapping each result
 * row to a PublishPO. Loading filters by tag and creator. Deleting one publish also clears the
 * dashboard reference rows on either side and the push configuration rows, all bound to the
 * publish id. The class opens no transaction itself.
 */
package com.dornemex.bos.qing.publish.dao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.publish.model.PublishPO;
import com.dornemex.bos.qing.publish.model.PublishSourceEnum;
import com.dornemex.bos.qing.util.StringUtils;

public class PublishInfoDao {

	/**
	 * The creator filter returns only this user's publishes of the tag, and the result can hold
	 * several rows.
	 */
	private static final String LOAD_BY_TAG = "SELECT FID, FSOURCE, FTAGID FROM T_QING_PUBLISH WHERE FTAGID = ? AND FCREATORID = ?";
	private static final String DELETE_BY_ID = "DELETE FROM T_QING_PUBLISH WHERE FID = ?";
	/**
	 * Matches the publish at either end of a reference, so refs that point to it and refs it holds
	 * both go.
	 */
	private static final String DELETE_DSB_REF = "DELETE FROM T_QING_PUBLISH_DSB_REF WHERE FPUBLISHID = ? OR FREFPUBLISHID = ?";
	/**
	 * deletePublishInfo binds the publish id here, so push rows match when their FTAGID holds that
	 * publish id.
	 */
	private static final String DELETE_LAPP_PUSH = "DELETE FROM T_QING_PUSH_CONFIG_INFO WHERE FTAGID = ?";
	private static final String DELETE_EMAIL_PUSH = "DELETE FROM T_QING_PUB_EMAIL_CONF WHERE FTAGID = ?";

	private IDBExcuter dbExcuter;

	public PublishInfoDao(IDBExcuter dbExcuter) {
		this.dbExcuter = dbExcuter;
	}

	/**
	 * The publishes the user made of one analysis, dashboard or report (the tag).
	 */
	public List<PublishPO> loadPublishInfos(String tagId, String userID) throws AbstractQingIntegratedException, SQLException {
		return dbExcuter.query(LOAD_BY_TAG, new Object[] { tagId, userID }, new ResultHandler<List<PublishPO>>() {
			@Override
			public List<PublishPO> handle(ResultSet rs) throws SQLException {
				// An empty list, never null, when no row matches.
				List<PublishPO> publishs = new ArrayList<PublishPO>();
				while (rs.next()) {
					PublishPO publishPO = new PublishPO();
					publishPO.setId(rs.getString("FID"));
					publishPO.setTagId(rs.getString("FTAGID"));
					String source = rs.getString("FSOURCE");
					// A null or blank FSOURCE leaves the source type null, which
					// confirmSourceTypeByPublishInfo later turns into subject. A non-blank value
					// that is not an exact constant name, such as 'Subject', makes valueOf throw
					// IllegalArgumentException out of the handler.
					if (StringUtils.isNotBlank(source)) {
						publishPO.setPublishSourceType(PublishSourceEnum.valueOf(source));
					}
					publishs.add(publishPO);
				}
				return publishs;
			}
		});
	}

	/**
	 * Removes the publish row, the dashboard refs made through it and its timed pushes.
	 */
	public void deletePublishInfo(String publishId) throws AbstractQingIntegratedException, SQLException {
		// The publish row goes first. If a later delete fails, the publish row is already gone
		// unless the caller's transaction rolls back.
		dbExcuter.execute(DELETE_BY_ID, new Object[] { publishId });
		// The same id is bound to both placeholders.
		dbExcuter.execute(DELETE_DSB_REF, new Object[] { publishId, publishId });
		dbExcuter.execute(DELETE_LAPP_PUSH, new Object[] { publishId });
		dbExcuter.execute(DELETE_EMAIL_PUSH, new Object[] { publishId });
	}
}
