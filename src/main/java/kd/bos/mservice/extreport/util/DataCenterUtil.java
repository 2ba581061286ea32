package kd.bos.mservice.extreport.util;

import kd.bos.mservice.qing.data.model.ERPCloudDBCenterSource;

/**
 * A data set's output database is either a saved connection, named by its connection name, or an
 * app's data center, named DATA_CENTER_PREFIX + app number.
 */
public class DataCenterUtil {

	private static final String DATA_CENTER_PREFIX = "DBCenter:";
	private static final String DEFAULT_APP_NUMBER = "qing_rpt";

	public static String createDataCenterName(String appNumber) {
		return DATA_CENTER_PREFIX + appNumber;
	}

	public static boolean isDataCenterName(String name) {
		return name != null && name.startsWith(DATA_CENTER_PREFIX);
	}

	public static ERPCloudDBCenterSource createDBCenterSourceByName(String name) {
		return createDBCenterSource(name.substring(DATA_CENTER_PREFIX.length()));
	}

	/**
	 * The data center of this module's own app, used when a data set names no output database.
	 */
	public static ERPCloudDBCenterSource createDefaultDBCenterSource() {
		return createDBCenterSource(DEFAULT_APP_NUMBER);
	}

	private static ERPCloudDBCenterSource createDBCenterSource(String appNumber) {
		ERPCloudDBCenterSource source = new ERPCloudDBCenterSource();
		source.setAppNumber(appNumber);
		source.setName(createDataCenterName(appNumber));
		return source;
	}
}
