package kd.bos.entity;

/**
 * Stand-in for the platform's BasedataEntityType: a basedata entity, with its extend name (of the
 * form name[f1,f2], naming the fields shown for a reference to it) and the property that holds the
 * master id references are matched against.
 */
public class BasedataEntityType extends MainEntityType {

	private final String extendName;
	private final String masteridPropName;

	public BasedataEntityType(String name, String extendName, String masteridPropName) {
		super(name);
		this.extendName = extendName;
		this.masteridPropName = masteridPropName;
	}

	public String getExtendName() {
		return extendName;
	}

	public String getMasteridPropName() {
		return masteridPropName;
	}
}
