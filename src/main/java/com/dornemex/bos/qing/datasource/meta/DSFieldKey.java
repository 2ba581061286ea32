/*
 * Identifies a field by entity and property name and compares keys by their joined full name. Two
 * keys built from the same parts are therefore equal and hash alike in sets and maps.
 */
package com.dornemex.bos.qing.datasource.meta;

/**
 * 字段标识：实体名 + 属性名
 */
public class DSFieldKey {

    private String entityName;

    private String propertyName;

    public DSFieldKey(String entityName, String propertyName) {
        this.entityName = entityName;
        this.propertyName = propertyName;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getPropertyName() {
        return propertyName;
    }

    /**
     * Joins the two parts with a dot, e.g. ("order", "amount") gives "order.amount".
     */
    public String toFullName() {
        return entityName + "." + propertyName;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof DSFieldKey && toFullName().equals(((DSFieldKey) obj).toFullName());
    }

    @Override
    public int hashCode() {
        return toFullName().hashCode();
    }
}
