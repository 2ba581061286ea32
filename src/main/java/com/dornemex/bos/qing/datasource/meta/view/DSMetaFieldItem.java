/*
 * Leaf view item naming a single field; the name is fixed at construction.
 */
package com.dornemex.bos.qing.datasource.meta.view;

/**
 * 字段
 *
 */
public class DSMetaFieldItem extends AbstractDSViewItem {

    private String name;

    public DSMetaFieldItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
