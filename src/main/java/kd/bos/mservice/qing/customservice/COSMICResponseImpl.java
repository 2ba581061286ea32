package kd.bos.mservice.qing.customservice;

import com.dornemex.bos.qing.response.IResponseStrategy;
import com.dornemex.bos.qing.util.SystemPropertyUtil;

/**
 * Error replies carry the exception text unless qing.response.showStackTrace is false.
 */
public class COSMICResponseImpl implements IResponseStrategy {

	public String getId() {
		return IResponseStrategy.class.getName();
	}

	public boolean isShowStackTrace() {
		return SystemPropertyUtil.getBoolean("qing.response.showStackTrace", true);
	}
}
