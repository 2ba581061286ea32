/*
 * Holds a single property name that is fixed at construction.
 */
package com.dornemex.bos.qing.datasource.meta;

/**
 * 元数据实体的属性（字段）
 */
public class DSMetaProperty {

    private String name;

    public DSMetaProperty(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
