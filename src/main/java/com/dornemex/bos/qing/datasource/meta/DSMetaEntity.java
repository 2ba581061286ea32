/*
 * Holds an entity name fixed at construction, an ordered property list and a sub-view list. The
 * property list starts empty and grows through addProperty, while the sub-view list starts null.
 * The property getter returns the live list, and duplicate names are not rejected.
 */
package com.dornemex.bos.qing.datasource.meta;

import com.dornemex.bos.qing.datasource.meta.view.DSMetaEntitySubView;

import java.util.ArrayList;
import java.util.List;

/**
 * 元数据实体
 */
public class DSMetaEntity {

    private String name;

    private List<DSMetaProperty> properties = new ArrayList<DSMetaProperty>();

    private List<DSMetaEntitySubView> subViews;

    public DSMetaEntity(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<DSMetaProperty> getProperties() {
        return properties;
    }

    public void addProperty(DSMetaProperty property) {
        properties.add(property);
    }

    public List<DSMetaEntitySubView> getSubViews() {
        return subViews;
    }
}
