// Stand-in for the report engine's stream helper.
package com.dornemex.cosmic.ctrl.common.util;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtil {
	public static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				// closing is best effort
			}
		}
	}
}
