/*
 * Custom-strategy contract whose single method hands out an ERPCloudDBCenterDomain instance.
 */
package kd.bos.mservice.qing.customservice;

import com.dornemex.bos.qing.common.strategy.ICustomStrategy;

import kd.bos.mservice.qing.data.domain.ERPCloudDBCenterDomain;

public interface IQingDbCenterStrategy extends ICustomStrategy {

	ERPCloudDBCenterDomain getDBCenterDomain();
}
