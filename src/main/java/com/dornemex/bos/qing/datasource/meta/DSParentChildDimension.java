/*
 * Plain data holder describing a parent-child dimension: a name and alias, plus the names of the
 * fields that carry each row's id, its parent's id, the text to display and the value to sort by,
 * and a DSDimensionNecessary setting. Each property is read and written through a matching getter
 * and setter pair with no checks, so any of them stays null until set. Nothing here builds or
 * walks the hierarchy; the class only records which fields to use.
 */
package com.dornemex.bos.qing.datasource.meta;

/**
 * 父子维度
 *
 */
public class DSParentChildDimension {

    /**
     * 维度名称
     */
    private String name;

    /**
     * 维度别名
     */
    private String alias;

    /**
     * 维度ID
     */
    private String idFieldName;

    /**
     * 上属ID字段名
     */
    private String parentIdFieldName;

    /**
     * 显示名称
     */
    private String displayFieldName;

    /**
     * 排序依据字段名
     */
    private String sortAccordingFieldName;

    private DSDimensionNecessary necessary;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getIdFieldName() {
        return idFieldName;
    }

    public void setIdFieldName(String idFieldName) {
        this.idFieldName = idFieldName;
    }

    public String getParentIdFieldName() {
        return parentIdFieldName;
    }

    public void setParentIdFieldName(String parentIdFieldName) {
        this.parentIdFieldName = parentIdFieldName;
    }

    public String getDisplayFieldName() {
        return displayFieldName;
    }

    public void setDisplayFieldName(String displayFieldName) {
        this.displayFieldName = displayFieldName;
    }

    public String getSortAccordingFieldName() {
        return sortAccordingFieldName;
    }

    public void setSortAccordingFieldName(String sortAccordingFieldName) {
        this.sortAccordingFieldName = sortAccordingFieldName;
    }

    public DSDimensionNecessary getNecessary() {
        return necessary;
    }

    public void setNecessary(DSDimensionNecessary necessary) {
        this.necessary = necessary;
    }

}
