package com.uppaal.model.core2;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Replacement of the model library: the base of every model object. It knows its prototype,
 * its parent and its document, and holds its values (name, labels, coordinates) by name.
 */
public abstract class Element implements Cloneable {

	private final Element prototype;
	Node parent;
	private Document document;
	private Map<String, String> values = new LinkedHashMap<>();

	protected Element(Element prototype) {
		this.prototype = prototype;
	}

	public Element getPrototype() {
		return prototype;
	}

	public Node getParent() {
		return parent;
	}

	/**
	 * The document of the parent, or the one this element was imported into while it has none.
	 */
	public Document getDocument() {
		return parent != null ? parent.getDocument() : document;
	}

	public AbstractTemplate getTemplate() {
		for (Element e = this; e != null; e = e.parent) {
			if (e instanceof AbstractTemplate) {
				return (AbstractTemplate) e;
			}
		}
		return null;
	}

	/**
	 * Re-homes this element into the document of target.
	 */
	public void importInto(Element target) {
		document = target.getDocument();
	}

	public String getProperty(String name) {
		return values.get(name);
	}

	public void setProperty(String name, String value) {
		values.put(name, value);
	}

	public Map<String, String> getProperties() {
		return values;
	}

	public abstract void accept(AbstractVisitor visitor) throws Exception;

	/**
	 * Like accept, with any checked exception rethrown unchecked.
	 */
	public final void acceptSafe(AbstractVisitor visitor) {
		try {
			accept(visitor);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected Element clone() throws CloneNotSupportedException {
		Element copy = (Element) super.clone();
		copy.parent = null;
		copy.values = new LinkedHashMap<>(values);
		return copy;
	}

	@Override
	public String toString() {
		String name = getProperty("name");
		return name != null ? name : getClass().getSimpleName();
	}
}
