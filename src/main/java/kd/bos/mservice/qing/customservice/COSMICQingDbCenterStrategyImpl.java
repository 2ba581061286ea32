/*
 * Uses the IQingDbCenterStrategy interface name as its id and returns a new ERPCloudDBCenterDomain
 * on every call.
 */
package kd.bos.mservice.qing.customservice;

import kd.bos.mservice.qing.data.domain.ERPCloudDBCenterDomain;

public class COSMICQingDbCenterStrategyImpl implements IQingDbCenterStrategy {

	public String getId() {
		return IQingDbCenterStrategy.class.getName();
	}

	public ERPCloudDBCenterDomain getDBCenterDomain() {
		return new ERPCloudDBCenterDomain();
	}
}
