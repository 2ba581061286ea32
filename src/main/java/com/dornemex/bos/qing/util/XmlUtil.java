/*
 * Parses a stream with SAXBuilder into its root element, adds CDATA sections to elements, and
 * writes elements out as UTF-8 XML. toByteArray collects the output of save in memory.
 */
package com.dornemex.bos.qing.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jdom.CDATA;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class XmlUtil {

	public static Element loadRootElement(InputStream in) throws JDOMException, IOException {
		return new SAXBuilder().build(in).getRootElement();
	}

	public static void addCDATA(Element element, String text) {
		element.addContent(new CDATA(text));
	}

	/**
	 * Writes the element as the root of a UTF-8 document. The stream is left open.
	 */
	public static void save(Element element, OutputStream out) throws IOException {
		// An element already inside a document causes the whole document to be written; a detached
		// element becomes the root of a new Document.
		Document document = element.getDocument();
		if (document == null) {
			document = new Document(element);
		}
		// The raw format adds no indentation or line breaks.
		new XMLOutputter(Format.getRawFormat().setEncoding("UTF-8")).output(document, out);
	}

	public static byte[] toByteArray(Element element) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		save(element, out);
		return out.toByteArray();
	}
}
