/*
 * Gathers a link's type, an error message and a list of embedded object entries, each stored as a
 * map.
 */
package kd.bos.mservice.extreport.old.rpts.web.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Result of a cell link: the refreshed objects and, when some failed, the error message.
 */
public class LinkModel {
	private String linkType;
	private String errorMessage;
	private List<Map<String, Object>> linkEmbedModels = new ArrayList<Map<String, Object>>();

	public void setLinkType(String linkType) {
		this.linkType = linkType;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void addLinkEmbedModel(String name, Object model, String type, String pageId) {
		// Capacity 8 with the default 0.75 load factor gives a resize threshold of 6, so the four
		// keys fit without resizing.
		Map<String, Object> entry = new HashMap<String, Object>(8);
		entry.put("name", name);
		entry.put("model", model);
		entry.put("type", type);
		entry.put("pageId", pageId);
		linkEmbedModels.add(entry);
	}
}
