/*
 * Keeps one process-wide registry that maps each RefFromType to the provider of its database
 * reference detail. The first registration for a type wins, and looking up an unregistered type
 * returns null.
 */
package com.dornemex.bos.qing.dbmanage.reference;

import com.dornemex.bos.qing.dbmanage.model.RefFromType;

import java.util.concurrent.ConcurrentHashMap;

public class DBRefDetailProviderFactory {

    private DBRefDetailProviderFactory() {
    }

    private static ConcurrentHashMap<RefFromType, IProvideDBRefDetail> providers = new ConcurrentHashMap<>();

    public static IProvideDBRefDetail getDBRefDetailProvider(RefFromType refFromType) {
        return providers.get(refFromType);
    }

    public static void registProvider(RefFromType refFromType, IProvideDBRefDetail provider) {
        providers.putIfAbsent(refFromType, provider);
    }

}
