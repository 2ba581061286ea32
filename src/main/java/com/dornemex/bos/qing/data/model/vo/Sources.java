/*
 * Finds a source in its list by exact name.
 */
package com.dornemex.bos.qing.data.model.vo;

import java.util.ArrayList;
import java.util.List;

import com.dornemex.bos.qing.data.model.designtime.AbstractSource;

public class Sources {

	private List<AbstractSource> sources = new ArrayList<AbstractSource>();

	/**
	 * Sources with null names are skipped and the first match wins. No match, or a null argument,
	 * gives null.
	 */
	public AbstractSource getSource(String name) {
		for (AbstractSource source : sources) {
			if (source.getName() != null && source.getName().equals(name)) {
				return source;
			}
		}
		return null;
	}
}
