// Stand-in for the report engine's Java 1.4 collection backport (com.dornemex.bos.util.backport.Arrays);
// hands on to java.util.Arrays.
package com.dornemex.bos.util.backport;

import java.util.List;

public class Arrays {

	@SafeVarargs
	public static <T> List<T> asList(T... a) {
		return java.util.Arrays.asList(a);
	}
}
