// Stand-in for the platform's analysis control contract: a control that reports the forms its data
// can be traced to.
package kd.bos.form.control;

import java.util.List;

import kd.bos.entity.qing.QingLinkageInfo;

public interface IQingAnalysis {

	List<QingLinkageInfo> getLinkageData(String pageId, String ctrlKey);
}
