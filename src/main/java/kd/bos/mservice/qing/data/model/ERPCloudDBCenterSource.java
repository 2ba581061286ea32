package kd.bos.mservice.qing.data.model;

import org.apache.commons.codec.digest.DigestUtils;

import com.dornemex.bos.qing.data.model.designtime.AbstractSource;

/**
 * The platform's own database of one app (its data center), named by the app number.
 */
public class ERPCloudDBCenterSource extends AbstractSource {

	private String appNumber;

	public String getAppNumber() {
		return appNumber;
	}

	public void setAppNumber(String appNumber) {
		this.appNumber = appNumber;
	}

	@Override
	public String getSourceHashCode() {
		return DigestUtils.md5Hex("ERPCloudDBCenter|" + appNumber);
	}
}
