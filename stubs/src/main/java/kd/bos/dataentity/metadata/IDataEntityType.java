package kd.bos.dataentity.metadata;

/**
 * Stand-in for the platform's IDataEntityType: an entity type with a name, inside its parent type
 * (null for a main entity).
 */
public interface IDataEntityType {

	String getName();

	IDataEntityType getParent();
}
