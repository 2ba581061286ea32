// Stand-in for the report engine's list of filter options (com.dornemex.bos.datawizard.edd.web.vo.KsqlRowset).
package com.dornemex.bos.datawizard.edd.web.vo;

import java.util.List;

public class KsqlRowset {

	private List<? extends Entry> entryList;

	public void setEntryList(List<? extends Entry> entryList) {
		this.entryList = entryList;
	}
}
