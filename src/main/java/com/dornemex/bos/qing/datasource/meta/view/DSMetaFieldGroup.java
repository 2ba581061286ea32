/*
 * A view item naming a group of field items; the name and the field list both start null.
 */
package com.dornemex.bos.qing.datasource.meta.view;

import java.util.List;

/**
 * 字段组
 *
 */
public class DSMetaFieldGroup extends AbstractDSViewItem {

    private String name;

    private List<DSMetaFieldItem> fields;

    public String getName() {
        return name;
    }

    public List<DSMetaFieldItem> getFields() {
        return fields;
    }
}
