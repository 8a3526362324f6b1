/*
 * Accumulates child elements as text in one StringBuilder and wraps them in the root tag only when
 * buildXml is called, so each call reflects every addTag and addSubXml made so far and can be
 * repeated. Values pass through escape, while nested XML is appended untouched.
 */
package com.mellerel.Digicamp.util;

/**
 * Builds a request body as one root element holding child elements in the order they are added.
 * buildXml writes no XML declaration, so its result can be nested into another builder through
 * addSubXml.
 */
public class XmlBuilder {
	private String root;
	private StringBuilder children = new StringBuilder();

	private XmlBuilder(String root) {
		this.root = root;
	}

	public static XmlBuilder newRoot(String root) {
		return new XmlBuilder(root);
	}

	/**
	 * Adds a child element with the value escaped; a null value gives an empty element. The same
	 * name may be added more than once.
	 */
	public void addTag(String name, String value) {
		children.append("<").append(name).append(">");
		if (value != null) {
			children.append(escape(value));
		}
		children.append("</").append(name).append(">");
	}

	/**
	 * Adds already built XML as it is, unescaped.
	 */
	public void addSubXml(String xml) {
		children.append(xml);
	}

	public String buildXml() {
		return "<" + root + ">" + children + "</" + root + ">";
	}

	private static String escape(String value) {
		// The ampersand is replaced first; replacing it later would turn the & of each entity
		// already written into &amp;, so a < would come out as &amp;lt;.
		return value.replace("&", "&amp;")
				.replace("<", "&lt;")
				.replace(">", "&gt;")
				.replace("\"", "&quot;")
				.replace("'", "&apos;");
	}
}
