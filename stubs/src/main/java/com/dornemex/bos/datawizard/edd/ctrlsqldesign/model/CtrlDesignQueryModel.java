// Stand-in for the report engine's data-set model (com.dornemex.bos.datawizard.edd.ctrlsqldesign.model.CtrlDesignQueryModel).
package com.dornemex.bos.datawizard.edd.ctrlsqldesign.model;

import com.dornemex.cosmic.ctrl.data.modal.query.IQuery;

import java.io.Serializable;

public class CtrlDesignQueryModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private CtrlDesignCommonQuery commonQuery = new CtrlDesignCommonQuery();

	public CtrlDesignCommonQuery getCommonQuery() {
		return commonQuery;
	}

	public void setCommonQuery(CtrlDesignCommonQuery commonQuery) {
		this.commonQuery = commonQuery;
	}

	/**
	 * The data sets of this stand-in are SQL only; there is no separate query object.
	 */
	public IQuery getQuery() {
		return null;
	}

	public String getSql() {
		return commonQuery.getSql();
	}
}
