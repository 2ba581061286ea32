/*
 * Holds table names and positional SQL text for report info, report content chunks, report groups,
 * dataset info, dataset content chunks and references. Each statement concatenates a table-name
 * constant, and callers must bind the ? values in the exact order the columns and WHERE terms
 * appear. Most reads, updates and deletes filter by FCREATORID, while the reference statements
 * filter by FUSERID.
 */
package kd.bos.mservice.extreport.manage.dao.impl;

public class ExtReportSqlContant {
	
	/**
	 * 分页报表内容
	 */
	public static final String T_QING_EXTRPT_INFO = "T_QING_EXTRPT_INFO";
	/**
	 * Nine placeholders in column order, ending with FGROUPID, FTEMPLATETYPE and FORDERID.
	 */
	public static final String T_QING_EXTRPT_INFO_INSERT = "INSERT INTO "+T_QING_EXTRPT_INFO+" (FID, FNAME, FDESCRIPTION, FCREATORID, FCREATEDATE, FMODIFYDATE, FGROUPID, FTEMPLATETYPE, FORDERID) VALUES(?,?,?,?,?,?,?,?,?)";
	/**
	 * Matches on ID, group and creator together, so it cannot move a report to another group; MOVE
	 * changes FGROUPID.
	 */
	public static final String T_QING_EXTRPT_INFO_UPDATE = "UPDATE "+T_QING_EXTRPT_INFO+" SET FNAME = ?, FDESCRIPTION = ? WHERE FID=? AND FGROUPID = ? AND FCREATORID = ?";
	/**
	 * Selects FID so a caller can tell whether a same-named report is the one being saved.
	 */
	public static final String T_QING_EXTRPT_INFO_CHECK_EXISTS = "SELECT FID FROM "+T_QING_EXTRPT_INFO+" WHERE FGROUPID = ? AND FNAME = ? AND FCREATORID = ?";
	/**
	 * Matches by ID alone, with no creator filter.
	 */
	public static final String T_QING_EXTRPT_INFO_QUERY_BY_ID = "SELECT FID, FNAME, FDESCRIPTION, FCREATORID, FCREATEDATE,  FMODIFYDATE, FGROUPID, FTEMPLATETYPE FROM "+T_QING_EXTRPT_INFO+" WHERE FID = ?";
	public static final String T_QING_EXTRPT_INFO_QUERY_BY_ID_USERID = "SELECT FID, FNAME, FDESCRIPTION, FCREATORID, FCREATEDATE,  FMODIFYDATE, FGROUPID, FTEMPLATETYPE FROM "+T_QING_EXTRPT_INFO+" WHERE FID = ? AND FCREATORID = ? ORDER BY FCREATEDATE DESC";
	public static final String T_QING_EXTRPT_INFO_QUERY_BY_NAME_GROUPID = "SELECT FID, FNAME, FDESCRIPTION, FCREATORID, FCREATEDATE,  FMODIFYDATE, FGROUPID FROM "+T_QING_EXTRPT_INFO+" WHERE FNAME = ? AND FGROUPID = ? AND FCREATORID = ?";
	/**
	 * Removes only the info row; content chunks are deleted by FEXTRPTINFOID through the content
	 * delete statement.
	 */
	public static final String T_QING_EXTRPT_INFO_DELETE_BY_ID = "DELETE FROM "+T_QING_EXTRPT_INFO+" WHERE FID = ? AND FCREATORID = ?";
	/**
	 * Binds the new group ID first, then the report ID and creator.
	 */
	public static final String T_QING_EXTRPT_INFO_MOVE = "UPDATE "+T_QING_EXTRPT_INFO+" SET FGROUPID = ? WHERE FID = ? AND FCREATORID = ?";
	//组内是否存在报表
	public static final String T_QING_EXTRPT_INFO_EXISTS_BY_GROUPID = "SELECT 1 FROM "+T_QING_EXTRPT_INFO+" WHERE FGROUPID = ? AND FCREATORID = ?";
	//组内是否存在重名报表
	public static final String T_QING_EXTRPT_INFO_NAME_EXISTS_IN_GROUPID = "SELECT 1 FROM "+T_QING_EXTRPT_INFO+" WHERE FGROUPID = ? AND FNAME = ? AND FCREATORID = ?";
	
	/**
	 * Sets the sort value without touching FMODIFYDATE, unlike the group order update.
	 */
	public static final String T_QING_EXTRPT_UPDATE_ORDER = "UPDATE "+T_QING_EXTRPT_INFO+" SET FOrderID = ?  WHERE FID= ? AND FCreatorID=?";
	
	/**
	 * 分页报表具体内容
	 */
	public static final String T_QING_EXTRPT_CONTENT = "T_QING_EXTRPT_CONTENT";
	/**
	 * Each row holds one chunk of a report's content, tied to it by FEXTRPTINFOID and positioned
	 * by FCONTENTINDEX.
	 */
	public static final String T_QING_EXTRPT_CONTENT_INSERT = "INSERT INTO "+T_QING_EXTRPT_CONTENT+"(FID, FEXTRPTINFOID, FCONTENTINDEX, FCONTENT) VALUES(?,?,?,?)";
	public static final String T_QING_EXTRPT_CONTENT_DELETE_BY_ID = "DELETE FROM "+T_QING_EXTRPT_CONTENT+" WHERE FEXTRPTINFOID = ?";
	/**
	 * Ascending FCONTENTINDEX returns the chunks as indexes 0, 1, 2 whatever order they were
	 * inserted in.
	 */
	public static final String T_QING_EXTRPT_CONTENT_QUERY_BY_ID = "SELECT FCONTENT, FCONTENTINDEX FROM "+T_QING_EXTRPT_CONTENT+" WHERE FEXTRPTINFOID = ? ORDER BY FCONTENTINDEX ASC";
	
	/**
	 * 分页报表分组
	 */
	public static final String T_QING_EXTRPT_GROUP = "T_QING_EXTRPT_GROUP";
	/**
	 * Has no FORDERID column; the group order update is the only statement here that sets it.
	 */
	public static final String T_QING_EXTRPT_GROUP_INSERT = "INSERT INTO "+T_QING_EXTRPT_GROUP+" (FID, FNAME, FCREATORID, FCREATEDATE,  FMODIFYDATE) VALUES(?,?,?,?,?)";
	public static final String T_QING_EXTRPT_GROUP_UPDATE = "UPDATE "+T_QING_EXTRPT_GROUP+" SET FNAME = ?, FMODIFYDATE = ? WHERE FID = ? AND FCREATORID = ?";
	/**
	 * Selects FID so the DAO can exclude the group being renamed from the duplicate check.
	 */
	public static final String T_QING_EXTRPT_GROUP_CHECK_EXISTS = "SELECT FID FROM "+T_QING_EXTRPT_GROUP+" WHERE FNAME = ? AND  FCREATORID = ?";
	/**
	 * Groups with equal FORDERID are listed oldest first.
	 */
	public static final String T_QING_EXTRPT_GROUP_QUERY_ALL = "SELECT FID, FNAME FROM "+T_QING_EXTRPT_GROUP+" WHERE FCREATORID = ? ORDER BY FORDERID DESC, FCREATEDATE ASC";
	public static final String T_QING_EXTRPT_GROUP_QUERY_BY_ID = "SELECT FID, FNAME FROM "+T_QING_EXTRPT_GROUP+" WHERE FID = ? AND  FCREATORID = ?";
	public static final String T_QING_EXTRPT_GROUP_QUERY_BY_NAME = "SELECT FID, FNAME FROM "+T_QING_EXTRPT_GROUP+" WHERE FNAME = ? AND  FCREATORID = ?";
	/**
	 * The only group statement without an FCREATORID condition.
	 */
	public static final String T_QING_EXTRPT_GROUP_QUERY_NAME_BY_ID = "SELECT FNAME FROM "+T_QING_EXTRPT_GROUP+" WHERE FID = ?";
	public static final String T_QING_EXTRPT_GROUP_DELETE_BY_ID = "DELETE FROM "+T_QING_EXTRPT_GROUP+" WHERE FID = ? AND FCREATORID = ?";
	/**
	 * Binds FORDERID, FMODIFYDATE, FID, FCREATORID, and also refreshes the modify date.
	 */
	public static final String T_QING_EXTRPT_GROUP_UPDATE_ORDER = "UPDATE "+T_QING_EXTRPT_GROUP+" SET FORDERID = ?, FMODIFYDATE =?  WHERE FID= ? AND FCREATORID=?";

	/**
	 * 数据集信息
	 */
	public static final String T_QING_DATASET_INFO = "T_QING_DATASET_INFO";
	/**
	 * Nine placeholders, with FTYPE placed right after FDESCRIPTION.
	 */
	public static final String T_QING_DATASET_INFO_INSERT = "INSERT INTO "+T_QING_DATASET_INFO+" (FID, FNAME, FDESCRIPTION, FTYPE, FCREATORID, FCREATEDATE, FMODIFYDATE, FGROUPID, FORDERID) VALUES(?,?,?,?,?,?,?,?,?)";
	/**
	 * Like the report update, matches on ID, group and creator, so the group cannot change here.
	 */
	public static final String T_QING_DATASET_INFO_UPDATE = "UPDATE "+T_QING_DATASET_INFO+" SET FNAME = ?, FDESCRIPTION = ? WHERE FID = ? AND FGROUPID = ? AND FCREATORID = ?";
	public static final String T_QING_DATASET_INFO_CHECK_EXISTS = "SELECT FID FROM "+T_QING_DATASET_INFO+" WHERE FGROUPID = ? AND FNAME = ? AND FCREATORID = ?";
	public static final String T_QING_DATASET_INFO_QUERY_BY_ID_USERID = "SELECT FID, FNAME, FDESCRIPTION, FTYPE, FCREATORID, FCREATEDATE, FMODIFYDATE, FGROUPID FROM "+T_QING_DATASET_INFO+" WHERE FID = ? AND FCREATORID = ? ORDER BY FCREATEDATE DESC";
	/**
	 * Lookup by ID alone; FCREATORID is selected twice.
	 */
	public static final String T_QING_DATASET_INFO_QUERY_BY_ID = "SELECT FID, FNAME, FDESCRIPTION, FTYPE, FCREATORID, FCREATEDATE, FMODIFYDATE, FGROUPID, FCREATORID FROM "+T_QING_DATASET_INFO+" WHERE FID = ?";
	public static final String T_QING_DATASET_INFO_DELETE_BY_ID = "DELETE FROM "+T_QING_DATASET_INFO+" WHERE FID = ? AND FCREATORID = ?";
	public static final String T_QING_DATASET_INFO_MOVE = "UPDATE "+T_QING_DATASET_INFO+" SET FGROUPID = ? WHERE FID=? AND FCREATORID = ?";
	//组内是否存在数据集
	public static final String T_QING_DATASET_INFO_EXISTS_BY_GROUPID = "SELECT 1 FROM "+T_QING_DATASET_INFO+" WHERE FGROUPID = ? AND FCREATORID = ?";
	//组内是否存在重名数据集
	public static final String T_QING_DATASET_INFO_NAME_EXISTS_IN_GROUPID = "SELECT 1 FROM "+T_QING_DATASET_INFO+" WHERE FGROUPID = ? AND FNAME = ? AND FCREATORID = ? ";
	public static final String T_QING_DATASET_INFO_QUERY_BY_NAME_GROUPID = "SELECT FID, FNAME, FDESCRIPTION, FCREATORID, FCREATEDATE, FTYPE, FMODIFYDATE, FGROUPID FROM "+T_QING_DATASET_INFO+" WHERE FNAME = ? AND FGROUPID = ? AND FCREATORID = ?";
	/**
	 * Sets the dataset sort value without changing FMODIFYDATE.
	 */
	public static final String T_QING_DATASET_UPDATE_ORDER = "UPDATE "+T_QING_DATASET_INFO+" SET FOrderID = ?  WHERE FID= ? AND FCreatorID=?";

	
	/**
	 * 分页数据集具体内容
	 */
	public static final String T_QING_DATASET_CONTENT = "T_QING_DATASET_CONTENT";
	public static final String T_QING_DATASET_CONTENT_INSERT = "INSERT INTO "+T_QING_DATASET_CONTENT+"(FID, FDATASETINFOID, FCONTENTINDEX, FCONTENT) VALUES(?,?,?,?)";
	public static final String T_QING_DATASET_CONTENT_DELETE_BY_ID = "DELETE FROM "+T_QING_DATASET_CONTENT+" WHERE FDATASETINFOID = ?";
	/**
	 * Chunks return in ascending FCONTENTINDEX order, keyed by FDATASETINFOID.
	 */
	public static final String T_QING_DATASET_CONTENT_QUERY_BY_ID = "SELECT FCONTENT, FCONTENTINDEX FROM "+T_QING_DATASET_CONTENT+" WHERE FDATASETINFOID = ? ORDER BY FCONTENTINDEX ASC ";
	
	/**
	 * 引用关系表
	 */
	public static final String T_QING_EXTRPT_REF = "T_QING_EXTRPT_REF";
	/**
	 * Seven placeholders: own ID, source ID and type, target ID, target full path, target type,
	 * and user.
	 */
	public static final String T_QING_EXTRPT_REF_INSERT = "INSERT INTO "+T_QING_EXTRPT_REF+" (FID, FREFFROMID, FREFFROMTYPE, FREFTOID, FREFTOFULLPATH, FREFTOTYPE, FUSERID) VALUES(?,?,?,?,?,?,?)";
	/**
	 * Switches every matching reference of the user from target ID to full path. It binds path,
	 * old ID, type and user, and overwrites FREFTOID with a single space.
	 */
	public static final String T_QING_EXTRPT_REF_UPDATE_ID_TO_FULLPATH = "UPDATE "+T_QING_EXTRPT_REF+" SET FREFTOFULLPATH = ?, FREFTOID = ' ' WHERE FREFTOID = ? AND FREFTOTYPE = ? AND FUSERID = ?";
	/**
	 * Reverse of the ID-to-path switch: binds the new ID, then the full path, type and user, and
	 * overwrites FREFTOFULLPATH with a single space.
	 */
	public static final String T_QING_EXTRPT_REF_UPDATE_FULLPATH_TO_ID = "UPDATE "+T_QING_EXTRPT_REF+" SET FREFTOID = ?, FREFTOFULLPATH = ' ' WHERE FREFTOFULLPATH = ? AND FREFTOTYPE = ? AND FUSERID = ?";
	/**
	 * Returns the target IDs referenced from one source for one user.
	 */
	public static final String T_QING_EXTRPT_REF_QUERY = "SELECT R.FREFTOID FROM "+T_QING_EXTRPT_REF+" R WHERE R.FREFFROMID = ? AND FUSERID = ?";
	public static final String T_QING_EXTRPT_REF_DELETE = "DELETE FROM "+T_QING_EXTRPT_REF+" WHERE FID = ?";
	/**
	 * Deletes all of a user's references from one source, while the plain delete removes a single
	 * reference by its own FID.
	 */
	public static final String T_QING_EXTRPT_REF_DELETE_BY_REFFROMID = "DELETE FROM "+T_QING_EXTRPT_REF+" WHERE FREFFROMID = ? AND FUSERID = ?";

}
