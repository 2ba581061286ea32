package com.dornemex.bos.qing.common.dao;

import java.sql.SQLException;

import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;

public interface ITransactionManagement {

	void beginRequired() throws AbstractQingIntegratedException, SQLException;

	void markRollback() throws AbstractQingIntegratedException, SQLException;

	void end() throws AbstractQingIntegratedException, SQLException;
}
