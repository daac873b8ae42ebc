/*
 * Writes a document as XML by visiting it, and visitDocument closes the stream writer at the end.
 * Locations get ids on first use, the first being id0, then id1, and so on. Edges refer to their
 * locations by these ids, and node values other than name and kind are written as attributes.
 */
package com.uppaal.model.io2;

import com.uppaal.model.core2.AbstractLocation;
import com.uppaal.model.core2.AbstractTemplate;
import com.uppaal.model.core2.AbstractVisitor;
import com.uppaal.model.core2.Document;
import com.uppaal.model.core2.Edge;
import com.uppaal.model.core2.Node;
import com.uppaal.model.core2.lsc.LscTemplate;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Replacement of the model library: writes a document as model XML, which XMLReader reads back.
 * Visit the document to write it whole.
 */
public class XMLWriter extends AbstractVisitor {

	private final XMLStreamWriter out;
	private final Map<Node, String> ids = new HashMap<>();

	public XMLWriter(OutputStream stream) throws XMLStreamException {
		out = XMLOutputFactory.newInstance().createXMLStreamWriter(stream,
				"UTF-8");
	}

	@Override
	public void visitDocument(Document document) throws Exception {
		out.writeStartDocument("UTF-8", "1.0");
		out.writeStartElement("nta");
		text("declaration", document.getProperty("declaration"));
		children(document);
		out.writeEndElement();
		out.writeEndDocument();
		out.close();
	}

	@Override
	public void visitTemplate(AbstractTemplate template) throws Exception {
		out.writeStartElement(template instanceof LscTemplate ? "lsc"
				: "template");
		text("name", template.getProperty("name"));
		children(template);
		out.writeEndElement();
	}

	/**
	 * A location, or an LSC part under the name of its kind; its other values are attributes.
	 */
	@Override
	public void visitNode(Node node) throws Exception {
		boolean location = node instanceof AbstractLocation;
		out.writeStartElement(location ? "location" : node.getProperty("kind"));
		if (location) {
			out.writeAttribute("id", id(node));
		}
		for (Map.Entry<String, String> value : node.getProperties().entrySet()) {
			if (!value.getKey().equals("name") && !value.getKey().equals("kind")) {
				out.writeAttribute(value.getKey(), value.getValue());
			}
		}
		text("name", node.getProperty("name"));
		children(node);
		out.writeEndElement();
	}

	@Override
	public void visitEdge(Edge edge) throws Exception {
		out.writeStartElement("transition");
		out.writeEmptyElement("source");
		out.writeAttribute("ref", id(edge.getSource()));
		out.writeEmptyElement("target");
		out.writeAttribute("ref", id(edge.getTarget()));
		for (Map.Entry<String, String> label : edge.getProperties().entrySet()) {
			out.writeStartElement("label");
			out.writeAttribute("kind", label.getKey());
			out.writeCharacters(label.getValue());
			out.writeEndElement();
		}
		out.writeEndElement();
	}

	private String id(Node location) {
		return ids.computeIfAbsent(location, l -> "id" + ids.size());
	}

	private void text(String tag, String text) throws XMLStreamException {
		if (text != null) {
			out.writeStartElement(tag);
			out.writeCharacters(text);
			out.writeEndElement();
		}
	}

	private void children(Node parent) throws Exception {
		for (Node n = parent.getFirst(); n != null; n = n.getNext()) {
			n.accept(this);
		}
	}
}
