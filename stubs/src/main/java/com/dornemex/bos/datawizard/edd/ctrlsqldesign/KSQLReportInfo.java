// Stand-in for the report engine's stored data set (com.dornemex.bos.datawizard.edd.ctrlsqldesign.KSQLReportInfo):
// id, name, type and the definition bytes (the XML that CtrlDesignUtil reads and writes).
package com.dornemex.bos.datawizard.edd.ctrlsqldesign;

import java.io.Serializable;

public class KSQLReportInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String type;
	private byte[] content;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}
}
