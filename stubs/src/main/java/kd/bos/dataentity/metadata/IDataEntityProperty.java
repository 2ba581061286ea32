package kd.bos.dataentity.metadata;

/**
 * Stand-in for the platform's IDataEntityProperty: a named property of an entity type.
 */
public interface IDataEntityProperty {

	String getName();
}
