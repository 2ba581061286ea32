// Stand-in for the hosting platform's service lookup: the app ids registered as system apps.
// (kd.bos.service.lookup.ServiceLookup).
package kd.bos.service.lookup;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ServiceLookup {

	private static final Set<String> SYSTEM_APP_IDS = new CopyOnWriteArraySet<String>();

	public static void addSystemAppId(String[] appIds) {
		SYSTEM_APP_IDS.addAll(Arrays.asList(appIds));
	}
}
