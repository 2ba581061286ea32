package kd.bos.mservice.extreport.old.rpts.web.filter;

/**
 * A filter scheme offered on the filter page; invalid marks a rejected scheme name.
 */
public class FilterSchemeInfo {
	private String caption;
	private String value;
	private int shareStrategy;
	private boolean invalid;

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setShareStrategy(int shareStrategy) {
		this.shareStrategy = shareStrategy;
	}

	public void setInvalid(boolean invalid) {
		this.invalid = invalid;
	}
}
