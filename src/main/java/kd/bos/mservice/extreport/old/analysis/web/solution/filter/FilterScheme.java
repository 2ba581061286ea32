/*
 * Holds a named filter scheme with three parallel arrays, one entry per parameter: names, values
 * and captions. toString writes them out as a JSON array through Gson.
 */
package kd.bos.mservice.extreport.old.analysis.web.solution.filter;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * A named set of parameter values. Its text form is the value list the client sends back when it applies the
 * scheme: [{"paramName": n, "paramVars": [{"value": v, "text": t}, ...]}, ...].
 */
public class FilterScheme {

	private String caption;
	private Object[] valueParams;
	private Object[] captionParams;
	private Object[] nameParams;
	private ShareStrategy shareStrategy;

	/**
	 * The reportId argument is not stored on the scheme.
	 */
	public static FilterScheme createFilterScheme(String caption, Object[] valueParams, Object[] captionParams, ShareStrategy shareStrategy,
			String reportId, Object[] nameParams) {
		FilterScheme scheme = new FilterScheme();
		scheme.caption = caption;
		scheme.valueParams = valueParams;
		scheme.captionParams = captionParams;
		scheme.nameParams = nameParams;
		scheme.shareStrategy = shareStrategy;
		return scheme;
	}

	public String getCaption() {
		return caption;
	}

	public ShareStrategy getShareStrategy() {
		return shareStrategy;
	}

	public void setShareStrategy(ShareStrategy shareStrategy) {
		this.shareStrategy = shareStrategy;
	}

	@Override
	public String toString() {
		JsonArray params = new JsonArray();
		// A null name array yields the empty array "[]".
		for (int i = 0; nameParams != null && i < nameParams.length; i++) {
			// A null name drops index i together with the value and caption at the same position.
			if (nameParams[i] == null) {
				continue;
			}
			// The value and caption arrays must hold a List (or null) at index i, in step with the
			// names.
			List<?> values = (List<?>) valueParams[i];
			List<?> texts = (List<?>) captionParams[i];
			JsonArray vars = new JsonArray();
			for (int j = 0; values != null && j < values.size(); j++) {
				JsonObject var = new JsonObject();
				Object value = values.get(j);
				// A missing caption falls back to the value; for example, values [1, 2] with
				// captions ["A"] give texts "A" and "2".
				Object text = texts != null && j < texts.size() ? texts.get(j) : value;
				// Null values and texts are written as "".
				var.addProperty("value", value == null ? "" : value.toString());
				var.addProperty("text", text == null ? "" : text.toString());
				vars.add(var);
			}
			JsonObject param = new JsonObject();
			param.addProperty("paramName", nameParams[i].toString());
			param.add("paramVars", vars);
			params.add(param);
		}
		return params.toString();
	}
}
