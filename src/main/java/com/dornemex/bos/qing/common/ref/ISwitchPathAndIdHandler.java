package com.dornemex.bos.qing.common.ref;

import java.sql.SQLException;

import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;

/**
 * Switches the references to one object between their path form and their ID form.
 */
public interface ISwitchPathAndIdHandler {

	void replacePersistentPathToId(String fullPath, String id, String userID) throws AbstractQingIntegratedException, SQLException;

	void replacePersistentIdToPath(String fullPath, String id, String userID) throws AbstractQingIntegratedException, SQLException;
}
