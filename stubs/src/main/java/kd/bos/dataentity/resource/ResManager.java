// Stand-in for the hosting platform's multi-language resources. The host ships no translations, so
// every key resolves to the text given in the code. (kd.bos.dataentity.resource.ResManager).
package kd.bos.dataentity.resource;

public class ResManager {

	public static String loadKDString(String text, String resourceId, String projectName) {
		return text;
	}
}
