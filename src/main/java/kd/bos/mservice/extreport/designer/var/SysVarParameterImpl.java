/*
 * Acts as a report parameter whose value is looked up by name from the given system-variable
 * service on every getValue call, coming back as a string Variant or, when the service has no
 * value, as the null Variant after an info log.
 */
package kd.bos.mservice.extreport.designer.var;

import com.dornemex.cosmic.ctrl.common.util.LogUtil;
import com.dornemex.cosmic.ctrl.extcommon.variant.Variant;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.ParameterImpl;

import kd.bos.mservice.extreport.designer.SysVarService;

import org.apache.log4j.Logger;

public class SysVarParameterImpl extends ParameterImpl {

    public static final Logger log = LogUtil.getPackageLogger(SysVarParameterImpl.class);

    private SysVarService sysVarService;

    public SysVarParameterImpl(SysVarService sysVarService) {
        this.sysVarService = sysVarService;
    }

    @Override
    public Variant getValue() {
        String value;
        Variant ret;
        value = sysVarService.getSysVarStringValue(getName());
        if (null != value && value.indexOf('|') != -1) {//包含分隔符，替换后转成字符串
            // replaceAll takes a regular expression, so the pipe must be escaped; for example
            // "a|b" becomes "a0xx1xxb".
            value = value.replaceAll("\\|", "0xx1xx");
            ret = new Variant(value, Variant.STRING);
        } else if (null != value) {
            ret = new Variant(value, Variant.STRING);
        } else {
            log.info("找不到【" + this.getName() + "】的参数值");
            ret = Variant.nullVariant;
        }
        return ret;
    }

}
