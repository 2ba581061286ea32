// Stand-in for the report engine's run of one data set (com.dornemex.bos.datawizard.edd.ctrlreport.model.ExtBizData):
// the given parameter values fill in the data set's own parameters (defaults for the rest), then the SQL runs.
// SQL data sets have no output parameters.
package com.dornemex.bos.datawizard.edd.ctrlreport.model;

import com.dornemex.bos.datawizard.edd.ctrlreport.datasetfactory.IExtendReport;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.data.DesignParameter;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.data.InOutputParamVO;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.model.CtrlDesignDataExecutor;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ExtBizData {

	private Map<String, DesignParameter> params = new HashMap<String, DesignParameter>();
	private ResultSet rs;
	private final Map<String, InOutputParamVO> outputParamMap = new LinkedHashMap<String, InOutputParamVO>();

	public void setParams(Map<String, DesignParameter> params) {
		this.params = params;
	}

	public void execute(IExtendReport report, int start, int count) throws Exception {
		Map<String, DesignParameter> run = new HashMap<String, DesignParameter>();
		for (DesignParameter dp : report.getModel().getCommonQuery().getParameters()) {
			DesignParameter given = params == null ? null : params.get(dp.getName());
			if (given != null) {
				dp.setCurentValue(given.getCurentValue());
			} else if (dp.getCurentValue() == null) {
				dp.setCurentValue(dp.getDefaultValue());
			}
			run.put(dp.getName(), dp);
		}
		rs = (ResultSet) CtrlDesignDataExecutor.execute(report.getContext(), report.getModel(), run, null, start, count, false, null)
				.get(CtrlDesignDataExecutor.ROWSET_KEY);
	}

	public ResultSet getRs() {
		return rs;
	}

	public Map<String, InOutputParamVO> getOutputParamMap() {
		return outputParamMap;
	}
}
