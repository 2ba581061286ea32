// Stand-in for the report engine's properties of a linked report: id, name, path (system), alias, domain (organization) and a calculable alias.
package com.dornemex.cosmic.ctrl.ext.immit;

import com.dornemex.cosmic.ctrl.kds.expans.model.data.ICalculableProps;

import java.io.Serializable;

public class ReportProperties implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String path;
	private String alias;
	private String domain;
	private ICalculableProps calculableProps;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public ICalculableProps getCalculableProps() {
		return calculableProps;
	}
}
