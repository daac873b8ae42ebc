/*
 * Reads XML with StAX into a Document. Tags in NODES become nodes nested under a container that
 * steps back to its parent at each of their end tags, and name, label and declaration texts become
 * values. Edge ends are kept as id refs and resolved only after the whole input is read, failing
 * on an id that names no location.
 */
package com.uppaal.model.io2;

import com.uppaal.model.core2.AbstractLocation;
import com.uppaal.model.core2.Document;
import com.uppaal.model.core2.Edge;
import com.uppaal.model.core2.Element;
import com.uppaal.model.core2.Location;
import com.uppaal.model.core2.Node;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Replacement of the model library: reads model XML, as XMLWriter writes it, into a document.
 */
public class XMLReader {

	/** The elements that become nodes: templates, their locations and edges, LSC parts. */
	private static final Set<String> NODES = Set.of("template", "lsc", "location",
			"transition", "instance", "message", "condition", "update", "prechart");

	/** An edge's end that names a location not read yet. */
	private record Ref(Edge edge, boolean source, String id) {
	}

	private final XMLStreamReader in;

	public XMLReader(InputStream stream) throws XMLStreamException {
		in = XMLInputFactory.newInstance().createXMLStreamReader(stream);
	}

	/**
	 * Returns the document that the XML holds, taking prototype as its prototype.
	 */
	public Document parse(Element prototype) throws XMLStreamException {
		Document document = new Document(prototype);
		Node container = document;
		Map<String, Node> ids = new HashMap<>();
		List<Ref> refs = new ArrayList<>();
		while (in.hasNext()) {
			int event = in.next();
			if (event == XMLStreamConstants.END_ELEMENT && NODES.contains(in.getLocalName())) {
				container = container.getParent();
			}
			if (event != XMLStreamConstants.START_ELEMENT) {
				continue;
			}
			String tag = in.getLocalName();
			if (NODES.contains(tag)) {
				Node node = create(tag, document, prototype);
				for (int i = 0; i < in.getAttributeCount(); i++) {
					if (in.getAttributeLocalName(i).equals("id")) {
						ids.put(in.getAttributeValue(i), node);
					} else {
						node.setProperty(in.getAttributeLocalName(i),
								in.getAttributeValue(i));
					}
				}
				container.insert(node, container.getLast());
				container = node;
			} else if (tag.equals("declaration")) {
				document.setProperty("declaration", in.getElementText());
			} else if (tag.equals("name")) {
				container.setProperty("name", in.getElementText());
			} else if (tag.equals("label")) {
				container.setProperty(in.getAttributeValue(null, "kind"),
						in.getElementText());
			} else if ((tag.equals("source") || tag.equals("target"))
					&& container instanceof Edge) {
				refs.add(new Ref((Edge) container, tag.equals("source"),
						in.getAttributeValue(null, "ref")));
			}
		}
		for (Ref ref : refs) {
			Node location = ids.get(ref.id());
			if (!(location instanceof AbstractLocation)) {
				throw new XMLStreamException("Unknown location: " + ref.id());
			}
			if (ref.source()) {
				ref.edge().setSource((AbstractLocation) location);
			} else {
				ref.edge().setTarget((AbstractLocation) location);
			}
		}
		return document;
	}

	private static Node create(String tag, Document document, Element prototype) {
		switch (tag) {
		case "template":
			return document.createTemplate();
		case "lsc":
			return document.createLscTemplate();
		case "location":
			return new Location(prototype);
		case "transition":
			return new Edge(prototype);
		default:
			Node part = new Node(prototype);
			part.setProperty("kind", tag);
			return part;
		}
	}
}
