package com.dornemex.bos.qing.util;

import com.dornemex.bos.qing.common.spi.IQProfilerSupporter;

import java.util.Iterator;
import java.util.ServiceLoader;

public class QProfilerSupporter {

	private static IQProfilerSupporter supporter;

	private static boolean loaded;

	/**
	 * The first IQProfilerSupporter named in META-INF/services, or null when there is none.
	 */
	public static synchronized IQProfilerSupporter getProfilerSupporter() {
		if (!loaded) {
			Iterator<IQProfilerSupporter> it = ServiceLoader.load(IQProfilerSupporter.class).iterator();
			supporter = it.hasNext() ? it.next() : null;
			loaded = true;
		}
		return supporter;
	}
}
