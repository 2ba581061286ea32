package kd.bos.orm.qing.impl;

import java.util.Objects;

/**
 * A basedata field of a query: its path in the entity, the basedata entity it refers to, the
 * basedata fields to fill in (comma separated) and the basedata property its references match.
 */
public class BasedataPropValue {

    String orignalFieldName;
    String entityName;
    String selectFields;
    String masteridPropertyName;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BasedataPropValue)) {
            return false;
        }
        BasedataPropValue other = (BasedataPropValue) o;
        return Objects.equals(orignalFieldName, other.orignalFieldName) && Objects.equals(entityName, other.entityName)
                && Objects.equals(selectFields, other.selectFields)
                && Objects.equals(masteridPropertyName, other.masteridPropertyName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(orignalFieldName, entityName, selectFields, masteridPropertyName);
    }
}
