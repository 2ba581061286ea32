/*
 * Holds one named node of a metadata view tree: child sub-views, the field items shown under it,
 * and an integer kind from SubViewType. Both lists are created lazily by the add methods, so a
 * node that never had anything added returns null rather than an empty list from getSubViews and
 * getViewItems, and callers must check for null. The getters hand out the internal lists
 * themselves, so changes made through them affect this node.
 */
package com.dornemex.bos.qing.datasource.meta.view;

import java.util.ArrayList;
import java.util.List;

/**
 * 元数据实体子视图
 *
 */
public class DSMetaEntitySubView {

    /**
     * 视图名称
     */
    private String name;

    /**
     * 显示名称
     */
    private String displayName;

    private List<DSMetaEntitySubView> subViews;

    private List<AbstractDSViewItem> viewItems;

    /**
     * 子视图种类，默认为0
     */
    private int subViewType = SubViewType.TABLE;

    public DSMetaEntitySubView(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    public DSMetaEntitySubView(String name, String displayName, int subViewType) {
        this(name, displayName);
        this.subViewType = subViewType;
    }

    public String getName() {
        return name;
    }
    public String getDisplayName() {
        return displayName;
    }

    public void addSubView(DSMetaEntitySubView subView) {
        if (subViews == null) {
            subViews = new ArrayList<DSMetaEntitySubView>();
        }
        subViews.add(subView);
    }

    public void addViewItem(AbstractDSViewItem viewItem) {
        if (viewItems == null) {
            viewItems = new ArrayList<AbstractDSViewItem>();
        }
        viewItems.add(viewItem);
    }

    public List<DSMetaEntitySubView> getSubViews() {
        return subViews;
    }

    public List<AbstractDSViewItem> getViewItems() {
        return viewItems;
    }

    /**
     * Unlike addViewItem, a null or empty argument is ignored and does not create the list, so
     * viewItems can still be null after this call; the elements are appended, the passed list
     * itself is not kept.
     */
    public void addAllViewItem(List<AbstractDSViewItem> addViewItems) {
        if (addViewItems != null && !addViewItems.isEmpty()) {
            if (viewItems == null) {
                viewItems = new ArrayList<AbstractDSViewItem>();
            }
            viewItems.addAll(addViewItems);
        }
    }

    public int getSubViewType() {
        return subViewType;
    }

    /**
     * Values for subViewType; the three-argument constructor does not check that a passed value is
     * one of these.
     */
    public static interface SubViewType {
        public static final int TABLE = 0;
        public static final int FLEX_FIELD = 1;
        public static final int DIMENSION = 2;
    }

}
