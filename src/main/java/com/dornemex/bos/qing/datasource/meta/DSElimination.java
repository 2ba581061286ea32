/*
 * Pairs one id field with a set of associated field names.
 */
package com.dornemex.bos.qing.datasource.meta;

import java.util.HashSet;
import java.util.Set;

/**
 * 消除规则：同一行标识（idField）下的关联度量字段只计一次
 */
public class DSElimination {

    private String idField;

    private Set<String> associatedFields = new HashSet<String>();

    public String getIdField() {
        return idField;
    }

    public void setIdField(String idField) {
        this.idField = idField;
    }

    public Set<String> getAssociatedFields() {
        return associatedFields;
    }

    /**
     * Merges into the existing set, so repeated names are kept once; a null argument throws
     * NullPointerException from addAll.
     */
    public void addAssociatedFields(Set<String> fields) {
        associatedFields.addAll(fields);
    }
}
