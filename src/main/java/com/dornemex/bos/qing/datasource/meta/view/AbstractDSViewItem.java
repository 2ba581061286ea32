/*
 * Base type for items in a sub-view; its JsonDecoder chooses the concrete class by shape: objects
 * having a fields attribute decode as DSMetaFieldGroup, all others as DSMetaFieldItem.
 */
package com.dornemex.bos.qing.datasource.meta.view;

import com.dornemex.bos.qing.util.JsonUtil;

/**
 * 实体子视图下面的item，可以是字段，可以是字段组
 *
 */
public abstract class AbstractDSViewItem {

    public static class JsonDecoder extends JsonUtil.AbstractJsonDecoder<AbstractDSViewItem> {

        @Override
        protected AbstractDSViewItem decode(JsonUtil.AbstractJsonDecoder.Json json) {
            if (json.hasAttr("fields")) {
                return fromJson(json, DSMetaFieldGroup.class);
            }
            else {
                return fromJson(json, DSMetaFieldItem.class);
            }
        }
    }

}
