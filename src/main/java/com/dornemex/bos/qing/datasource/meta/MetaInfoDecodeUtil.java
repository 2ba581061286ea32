/*
 * Converts MetaInfo to and from JSON; decoding uses one shared parser, configured once in the
 * static block, that routes AbstractDSViewItem values through their custom decoder.
 */
package com.dornemex.bos.qing.datasource.meta;

import com.dornemex.bos.qing.datasource.meta.view.AbstractDSViewItem;
import com.dornemex.bos.qing.util.JsonUtil;

public class MetaInfoDecodeUtil {

    private static JsonUtil.CustomJsonParser customParser = new JsonUtil.CustomJsonParser();

    static {
        customParser.addCustomDecoder(AbstractDSViewItem.class, new AbstractDSViewItem.JsonDecoder());
    }

    public static MetaInfo decode(String jsonString) {
        return JsonUtil.decodeFromString(customParser, jsonString, MetaInfo.class);
    }

    public static String encode(MetaInfo metaInfo) {
        return JsonUtil.encodeToString(metaInfo);
    }
}
