/*
 * A contract for turning a DBRefInfo into a DBRefInfoVO with its reference detail; implementations
 * are registered per source type in the factory.
 */
package com.dornemex.bos.qing.dbmanage.reference;

import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.dbmanage.model.DBRefInfo;
import com.dornemex.bos.qing.dbmanage.model.DBRefInfoVO;

import java.sql.SQLException;

public interface IProvideDBRefDetail {

    DBRefInfoVO getDBRefDetail(DBRefInfo dbRefInfo) throws AbstractQingIntegratedException, SQLException;

}
