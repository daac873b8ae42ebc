package com.uppaal.model.core2;

import com.uppaal.model.core2.lsc.LscTemplate;
import com.uppaal.model.io2.XMLReader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamException;

/**
 * Replacement of the model library: a model document. Its children are its templates; its
 * value "declaration" holds its declarations.
 */
public class Document extends Node {

	private final List<Runnable> listeners = new ArrayList<>();

	public Document(Element prototype) {
		super(prototype);
	}

	@Override
	public Document getDocument() {
		return this;
	}

	/**
	 * The first template, or null.
	 */
	public AbstractTemplate getTemplates() {
		return (AbstractTemplate) getFirst();
	}

	public Template createTemplate() {
		return new Template(getPrototype());
	}

	public LscTemplate createLscTemplate() {
		return new LscTemplate(getPrototype());
	}

	/**
	 * Listens for the changes made by commands.
	 */
	public void addListener(Runnable listener) {
		listeners.add(listener);
	}

	/**
	 * Runs the command, then tells the listeners that the document changed.
	 */
	public void execute(Runnable command) {
		command.run();
		for (Runnable listener : listeners) {
			listener.run();
		}
	}

	/**
	 * Adds clones of the locations and edges of from, and of the templates chained after it, to
	 * into. Returns whether anything was added.
	 */
	public static boolean merge(AbstractTemplate from, AbstractTemplate into) {
		boolean added = false;
		for (Node t = from; t != null; t = t.getNext()) {
			Node copy;
			try {
				copy = t.clone();
			} catch (CloneNotSupportedException e) {
				throw new AssertionError(e);
			}
			for (Node n = copy.getFirst(), next; n != null; n = next) {
				next = n.getNext();
				if (n instanceof AbstractLocation || n instanceof Edge) {
					into.insert(n, into.getLast());
					added = true;
				}
			}
		}
		return added;
	}

	/**
	 * Reads the model at url into a new document that takes this one as its prototype.
	 */
	public Document load(URL url) throws IOException {
		try (InputStream in = url.openStream()) {
			return new XMLReader(in).parse(this);
		} catch (XMLStreamException e) {
			throw new IOException(url + ": " + e.getMessage(), e);
		}
	}

	@Override
	public void accept(AbstractVisitor visitor) throws Exception {
		visitor.visitDocument(this);
	}
}
