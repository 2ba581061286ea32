package kd.bos.orm.query;

/**
 * Stand-in for the platform's QFilter: a condition "property cp value" on an entity's field.
 */
public class QFilter {

	private final String property;
	private final String cp;
	private final Object value;

	public QFilter(String property, String cp, Object value) {
		this.property = property;
		this.cp = cp;
		this.value = value;
	}

	public String getProperty() {
		return property;
	}

	public String getCP() {
		return cp;
	}

	public Object getValue() {
		return value;
	}
}
