/*
 * Turns each row into a LeafNode carrying the type given at construction, reading a display name
 * only when the query returns more than one column.
 */
package com.dornemex.bos.qing.data.domain.source.db.handler;

import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.data.model.vo.LeafNode;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * One node a row: column 1 is the name, column 2 (when the query has it) the display name.
 */
public class LeafNodeHandler implements ResultHandler<List<LeafNode>> {

	private String leafNodeType;

	public LeafNodeHandler(String leafNodeType) {
		this.leafNodeType = leafNodeType;
	}

	public List<LeafNode> handle(ResultSet rs) throws SQLException {
		// The column count is read once from the metadata before any row, so a one-column query
		// such as "show tables" never calls getString(2), and columns past the second are ignored.
		boolean hasDisplayName = rs.getMetaData().getColumnCount() > 1;
		List<LeafNode> nodes = new ArrayList<LeafNode>();
		while (rs.next()) {
			LeafNode node = new LeafNode(rs.getString(1), leafNodeType);
			if (hasDisplayName) {
				node.setDisplayName(rs.getString(2));
			}
			nodes.add(node);
		}
		return nodes;
	}
}
