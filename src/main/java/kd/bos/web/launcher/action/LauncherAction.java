/*
 * Builds and serves a JNLP launch file. getJNLPFileData reads a template and a properties file
 * from the classpath beside this class and renders one jar element per property. It then puts the
 * site root URL and that jar list into the template. doJNLP sends the result as a download with
 * caching disabled.
 */
package kd.bos.web.launcher.action;

import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.IOUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.url.UrlService;
import kd.bos.web.qing.QingSharedAction;

public class LauncherAction extends QingSharedAction {

    private final static Charset UTF_8 = Charset.forName("utf-8");

    /**
     * 值1: jar包路径 值2: 是否主jar包
     */
    private final static String JAR_FILE_TEMPLATE = "\t\t<jar href=\"%s\" main=\"%s\"/>\r\n";

    /**
     * 值1:jar包文件名称 值2:lib包版本号
     */
    private final static String JAR_FILE_PATH = "lib/%s?version=%s";

    /**
     * Each property key is a jar file name, and its value is the version added to the lib path:
     * key a.jar with value 2 gives lib/a.jar?version=2. Only extreport-launcher-1.0.jar is marked
     * as main. Jar order follows the set of property names, which is not sorted.
     */
    public static byte[] getJNLPFileData() throws IOException {
        String cosmiRootURL = UrlService.getDomainContextUrl();
        // A trailing slash is added when missing, so the substituted root always ends in one.
        if (!cosmiRootURL.endsWith("/")) {
            cosmiRootURL += "/";
        }

        Properties properties = new Properties();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        InputStream inputStream = null;
        try {
            inputStream = LauncherAction.class.getResourceAsStream("JNLPTemplate.xml");
            IOUtil.copy(inputStream, outputStream);

            // The template stream is closed before the variable is reused for the properties
            // stream, which leaves the finally block only the second stream to close.
            CloseUtil.close(new Closeable[]{inputStream});
            inputStream = LauncherAction.class.getResourceAsStream("JNLPFile.properties");
            properties.load(inputStream);
        } finally {
            CloseUtil.close(new Closeable[]{inputStream, outputStream});
        }

        Set<String> keys = properties.stringPropertyNames();
        StringBuilder jarFilesString = new StringBuilder(13500);
        String mainJar;
        for (String key : keys) {
            mainJar = "false";
            if ("extreport-launcher-1.0.jar".equals(key)) {
                mainJar = "true";
            }
            String jarFilePath = String.format(JAR_FILE_PATH, key, properties.getProperty(key));
            jarFilesString.append(String.format(JAR_FILE_TEMPLATE, jarFilePath, mainJar));
        }

        String jnlp = new String(outputStream.toByteArray(), StandardCharsets.UTF_8);
        // The placeholders are matched as regex patterns, which is why the braces and the dollar
        // sign are escaped.
        jnlp = jnlp.replaceAll("\\{\\$cosmiRootURL\\}", cosmiRootURL);
        jnlp = jnlp.replaceAll("\\{\\$JNLP_LIB_LIST\\}", jarFilesString.toString());
        return jnlp.getBytes(UTF_8);
    }

    public void doJNLP(HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Expires", "0");
        response.setContentType("application/x-java-jnlp-file");
        response.setCharacterEncoding("UTF-8");
        response.setHeader("Content-Disposition", "attachment;filename=" + "Launcher.jnlp");
        response.setDateHeader("Last-Modified", System.currentTimeMillis());

        byte[] data = getJNLPFileData();
        // The length is the byte count of the UTF-8 data, not the character count.
        response.addHeader("Content-Length", data.length + "");

        InputStream inputStream = new ByteArrayInputStream(data);
        OutputStream responseOutputStream = response.getOutputStream();

        try {
            IOUtil.copy(inputStream, responseOutputStream);
        } finally {
            // Only the in-memory input is closed here; the response stream is left open.
            CloseUtil.close(new Closeable[]{inputStream});
        }
    }
}
