/*
 * Reads and writes filter schemes and each user's entry-scheme relation through the injected DB
 * executor, and uses the context's user id for owner and relation filters. All three setters must
 * be called before any query. Every scheme query shares SCHEME_COLUMNS and the SCHEMES row mapper.
 * saveOrUpdateFilterScheme opens its own transaction and may call
 * addOrUpdateExtFilterSchemeRelation inside it. The delete and relation methods open no
 * transaction and run in whatever transaction the caller holds.
 */
package kd.bos.mservice.extreport.designer.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.report.ext.web.scheme.po.ExtFilterScheme;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.mservice.extreport.old.analysis.web.solution.filter.ShareStrategy;

/**
 * Filter schemes of a report or data set (T_QING_EXTRPT_FILTERSCHEME) and the scheme each user enters with
 * next time (T_QING_EXTRPT_SCHEME_REL; scheme id "0" is the default scheme). A scheme shared with all has no
 * owner; a user's own scheme is seen by that user only.
 */
public class ExtFilterSchemeDomain {

	/**
	 * findLastUseFilterScheme answers this id with a scheme built in memory, without reading the
	 * scheme table.
	 */
	private static final String DEFAULT_SCHEME_ID = "0";

	private static final String DEFAULT_SCHEME_NAME = "默认方案";

	/**
	 * The trailing space lets callers append a WHERE clause directly.
	 */
	private static final String SCHEME_COLUMNS = "SELECT FID, FREPORTID, FNAME, FCONTENT, FSHARESTRATEGY, FOWNERID FROM T_QING_EXTRPT_FILTERSCHEME ";

	private QingContext qingContext;

	private ITransactionManagement tx;

	private IDBExcuter dbExcuter;

	public void setQingContext(QingContext qingContext) {
		this.qingContext = qingContext;
	}

	public void setTx(ITransactionManagement tx) {
		this.tx = tx;
	}

	public void setDbExcuter(IDBExcuter dbExcuter) {
		this.dbExcuter = dbExcuter;
	}

	/**
	 * Returns an empty list, never null, when no row matches. A NULL FSHARESTRATEGY is read by
	 * getInt as 0.
	 */
	private static final ResultHandler<List<ExtFilterScheme>> SCHEMES = new ResultHandler<List<ExtFilterScheme>>() {
		@Override
		public List<ExtFilterScheme> handle(ResultSet rs) throws SQLException {
			List<ExtFilterScheme> schemes = new ArrayList<ExtFilterScheme>();
			while (rs.next()) {
				ExtFilterScheme scheme = new ExtFilterScheme();
				scheme.setUuid(rs.getString("FID"));
				scheme.setReportId(rs.getString("FREPORTID"));
				scheme.setName(rs.getString("FNAME"));
				scheme.setContent(rs.getString("FCONTENT"));
				scheme.setShareStrategy(rs.getInt("FSHARESTRATEGY"));
				scheme.setOwnerId(rs.getString("FOWNERID"));
				schemes.add(scheme);
			}
			return schemes;
		}
	};

	public List<ExtFilterScheme> findFilterSchemes(String reportId, int shareStrategy) throws AbstractQingIntegratedException, SQLException {
		return findFilterSchemes(reportId, shareStrategy, null);
	}

	public List<ExtFilterScheme> findFilterSchemes(String reportId, int shareStrategy, String name) throws AbstractQingIntegratedException, SQLException {
		List<Object> params = new ArrayList<Object>();
		// For report r1, a sharing other than ALL and the name "A", the query ends in FOWNERID = ?
		// AND FNAME = ?. The parameters are r1, the ordinal, the user id and A, in placeholder
		// order.
		StringBuilder sql = new StringBuilder(SCHEME_COLUMNS).append("WHERE FREPORTID = ? AND FSHARESTRATEGY = ?");
		params.add(reportId);
		params.add(shareStrategy);
		// Only ALL sharing skips the owner filter, so it returns every user's shared schemes.
		// ShareStrategy is stored by ordinal, so reordering its constants changes what stored rows
		// mean.
		if (shareStrategy != ShareStrategy.ALL.ordinal()) {
			sql.append(" AND FOWNERID = ?");
			params.add(qingContext.getUserId());
		}
		if (name != null) {
			sql.append(" AND FNAME = ?");
			params.add(name);
		}
		// Oldest first, so callers that take element 0 get the earliest-created scheme.
		sql.append(" ORDER BY FCREATEDATE");
		return dbExcuter.query(sql.toString(), params.toArray(), SCHEMES);
	}

	public ExtFilterScheme findLastUseFilterScheme(String reportId) throws AbstractQingIntegratedException, SQLException {
		// Only a relation with FNEXTDIRECTLYINTO '1' counts, and only the first row returned is
		// read.
		String schemeId = dbExcuter.query("SELECT FSCHEMEID FROM T_QING_EXTRPT_SCHEME_REL WHERE FREPORTID = ? AND FUSERID = ? AND FNEXTDIRECTLYINTO = '1'",
				new Object[] { reportId, qingContext.getUserId() }, new ResultHandler<String>() {
					@Override
					public String handle(ResultSet rs) throws SQLException {
						return rs.next() ? rs.getString(1) : null;
					}
				});
		if (schemeId == null) {
			return null;
		}
		if (DEFAULT_SCHEME_ID.equals(schemeId)) {
			ExtFilterScheme scheme = new ExtFilterScheme();
			scheme.setUuid(DEFAULT_SCHEME_ID);
			scheme.setName(DEFAULT_SCHEME_NAME);
			scheme.setReportId(reportId);
			scheme.setShareStrategy(ShareStrategy.USER_ONLY.ordinal());
			scheme.setNextDirectlyInto(true);
			return scheme;
		}
		List<ExtFilterScheme> schemes = dbExcuter.query(SCHEME_COLUMNS + "WHERE FID = ?", new Object[] { schemeId }, SCHEMES);
		// A relation can name a scheme id that has no row in the scheme table; null is returned
		// then.
		if (schemes.isEmpty()) {
			return null;
		}
		// The flag is set on the object because SCHEMES does not read it from any column.
		schemes.get(0).setNextDirectlyInto(true);
		return schemes.get(0);
	}

	/**
	 * A scheme of the same name, report, sharing and owner is overwritten. With nextDirectlyInto the scheme becomes
	 * the user's entry scheme.
	 */
	public void saveOrUpdateFilterScheme(ExtFilterScheme scheme) throws AbstractQingIntegratedException, SQLException {
		try {
			tx.beginRequired();
			// Matching goes through findFilterSchemes, so for sharing other than ALL the owner
			// compared is the context user.
			List<ExtFilterScheme> existing = findFilterSchemes(scheme.getReportId(), scheme.getShareStrategy(), scheme.getName());
			String schemeId;
			if (existing.isEmpty()) {
				schemeId = dbExcuter.genStringId("T_QING_EXTRPT_FILTERSCHEME");
				dbExcuter.execute("INSERT INTO T_QING_EXTRPT_FILTERSCHEME (FID, FREPORTID, FNAME, FCONTENT, FSHARESTRATEGY, FOWNERID, FCREATEDATE) VALUES (?, ?, ?, ?, ?, ?, ?)",
						new Object[] { schemeId, scheme.getReportId(), scheme.getName(), scheme.getContent(), scheme.getShareStrategy(), scheme.getOwnerId(), new Date() });
			} else {
				// When several schemes match, only the first and oldest is updated, and only its
				// content changes; its name, sharing and owner stay as they were.
				schemeId = existing.get(0).getUuid();
				dbExcuter.execute("UPDATE T_QING_EXTRPT_FILTERSCHEME SET FCONTENT = ? WHERE FID = ?", new Object[] { scheme.getContent(), schemeId });
			}
			// The caller's object receives the id, whether new or existing.
			scheme.setUuid(schemeId);
			if (scheme.isNextDirectlyInto()) {
				addOrUpdateExtFilterSchemeRelation(scheme.getReportId(), schemeId, true);
			}
		} catch (AbstractQingIntegratedException e) {
			// Marks the transaction for rollback before rethrowing; end runs on every path,
			// including success.
			tx.markRollback();
			throw e;
		} catch (SQLException e) {
			tx.markRollback();
			throw e;
		} finally {
			tx.end();
		}
	}

	/**
	 * Deletes every matching scheme together with its relation rows, and returns true when at
	 * least one matched; two matches issue four DELETEs.
	 */
	public boolean deleteFilterSchemeByFilterName(String reportId, String name, ShareStrategy shareStrategy) throws AbstractQingIntegratedException, SQLException {
		List<ExtFilterScheme> schemes = findFilterSchemes(reportId, shareStrategy.ordinal(), name);
		for (ExtFilterScheme scheme : schemes) {
			// Relation rows of all users that point at the scheme are removed first, so no entry
			// relation is left naming a deleted scheme.
			dbExcuter.execute("DELETE FROM T_QING_EXTRPT_SCHEME_REL WHERE FSCHEMEID = ?", new Object[] { scheme.getUuid() });
			dbExcuter.execute("DELETE FROM T_QING_EXTRPT_FILTERSCHEME WHERE FID = ?", new Object[] { scheme.getUuid() });
		}
		return !schemes.isEmpty();
	}

	/**
	 * The user's entry scheme of the report is replaced; with no scheme id the user has none afterwards.
	 */
	public void addOrUpdateExtFilterSchemeRelation(String reportId, String schemeId, boolean nextDirectlyInto) throws AbstractQingIntegratedException, SQLException {
		String userId = qingContext.getUserId();
		// Deleting first keeps at most one relation row per report and user through this method; a
		// null scheme id stops right after the delete.
		dbExcuter.execute("DELETE FROM T_QING_EXTRPT_SCHEME_REL WHERE FREPORTID = ? AND FUSERID = ?", new Object[] { reportId, userId });
		if (schemeId != null) {
			// A relation stored as "0" is never returned by findLastUseFilterScheme, which reads
			// only "1".
			dbExcuter.execute("INSERT INTO T_QING_EXTRPT_SCHEME_REL (FID, FREPORTID, FUSERID, FSCHEMEID, FNEXTDIRECTLYINTO) VALUES (?, ?, ?, ?, ?)",
					new Object[] { dbExcuter.genStringId("T_QING_EXTRPT_SCHEME_REL"), reportId, userId, schemeId, nextDirectlyInto ? "1" : "0" });
		}
	}
}
