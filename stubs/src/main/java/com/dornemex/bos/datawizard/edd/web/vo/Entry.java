// Stand-in for the report engine's filter option (com.dornemex.bos.datawizard.edd.web.vo.Entry): a text and a value.
package com.dornemex.bos.datawizard.edd.web.vo;

public class Entry {

	private String text;
	private String value;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
