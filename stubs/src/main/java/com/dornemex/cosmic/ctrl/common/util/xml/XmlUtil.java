// Stand-in for the report engine's xml helper: parses bytes into a jdom element.
package com.dornemex.cosmic.ctrl.common.util.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class XmlUtil {
	public static Element loadXmlBytes(byte[] content) throws IOException, JDOMException {
		return new SAXBuilder().build(new ByteArrayInputStream(content)).getRootElement();
	}
}
