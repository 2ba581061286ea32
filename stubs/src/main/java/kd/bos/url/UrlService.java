// Stand-in for the hosting platform's URL service: the root URL under which this server is reached.
// (kd.bos.url.UrlService).
package kd.bos.url;

public class UrlService {

	public static String getDomainContextUrl() {
		String url = System.getProperty("qing.host.url");
		if (url != null && !url.isEmpty()) {
			return url;
		}
		return "http://localhost:" + System.getProperty("qing.host.port", "8080");
	}
}
