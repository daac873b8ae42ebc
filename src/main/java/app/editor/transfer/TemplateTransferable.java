/*
 * Packages either one whole template or a selection of a template's elements as drag and clipboard
 * data, offered as the live object, a clone, XML text, a rendered image or bytes from a registered
 * exporter. For a selection, the caller adds elements with addElement and then calls buildCopy,
 * which creates an empty template of the same kind inside a fresh document and walks the source
 * template as a visitor, cloning selected nodes and edges into it. cloneMap is shared across that
 * walk so that each location is copied once. Later data requests serve copyTemplate when it exists
 * and fall back to sourceTemplate otherwise.
 */
package app.editor.transfer;

import com.uppaal.model.core2.AbstractLocation;
import com.uppaal.model.core2.AbstractTemplate;
import com.uppaal.model.core2.AbstractVisitor;
import com.uppaal.model.core2.Document;
import com.uppaal.model.core2.Edge;
import com.uppaal.model.core2.Element;
import com.uppaal.model.core2.Node;
import com.uppaal.model.core2.Template;
import com.uppaal.model.core2.lsc.LscTemplate;
import com.uppaal.model.io2.XMLWriter;
import com.uppaal.model.system.EmptyTranslator;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;

import org.freehep.graphicsio.exportchooser.AbstractExportFileType;
import org.freehep.graphicsio.svg.SVGExportFileType;
import org.freehep.graphicsio.svg.SVGGraphics2D;

/**
 * Transferable for drag and drop and clipboard transfers of templates and of
 * selected template elements.
 * 
 */
public class TemplateTransferable extends AbstractVisitor implements
		Transferable {

	/**
	 * Shared by every instance and read by TemplateTransferHandler, so both sides compare against
	 * the same flavor objects and exporter registry.
	 */
	public static final TransferConfig transferSettings = new TransferConfig();

	/**
	 * Offered when the carried template is a Template; lscFlavors differs only in its first two
	 * entries, which are LSCTEMPLATE_FLAVOR and URI_FLAVOR in place of TEMPLATE_FLAVOR and
	 * XML_FLAVOR.
	 */
	private DataFlavor[] templateFlavors = {
			transferSettings.TEMPLATE_FLAVOR,
			transferSettings.XML_FLAVOR,
			transferSettings.PNG_FLAVOR,
			transferSettings.PIC_FLAVOR,
			transferSettings.PDF_FLAVOR,
			DataFlavor.imageFlavor,
			transferSettings.PLAINTEXT_FLAVOR };

	private DataFlavor[] lscFlavors = {
			transferSettings.LSCTEMPLATE_FLAVOR,
			transferSettings.URI_FLAVOR,
			transferSettings.PNG_FLAVOR,
			transferSettings.PIC_FLAVOR,
			transferSettings.PDF_FLAVOR,
			DataFlavor.imageFlavor,
			transferSettings.PLAINTEXT_FLAVOR };

	// Local source
	private AbstractTemplate sourceTemplate;

	// Cloned version of document for the purpose of selective copy
	private AbstractTemplate copyTemplate;
	/**
	 * Reassigned by the plain-text and exporter branches of getTransferData, so after such a
	 * request it holds the document built for that request.
	 */
	private Document copyDocument = null;

	// Set of elements selected for selective copy
	// ONLY used if sourceTemplate is null
	private Set selectedElements;
	/**
	 * Keyed by original element with its clone as value in visitNode and cloneLocation, so a
	 * location that is both selected and the endpoint of a selected edge is cloned only once.
	 */
	private Map cloneMap;

	/**
	 * Default constructor for a selective copy of elements.
	 */
	public TemplateTransferable() {
		// A null source selects the selective-copy path; until buildCopy has run,
		// getTransferDataFlavors returns null and no flavor is supported.
		this(null);
	}

	/**
	 * @param src
	 *            the template to copy as a whole
	 */
	public TemplateTransferable(AbstractTemplate src) {
		selectedElements = new HashSet();
		cloneMap = new HashMap();
		sourceTemplate = src;
	}

	/**
	 * Add an element to the selective copy.
	 */
	public final void addElement(Element e) {
		// The selected set is only read by the selective-copy branch of buildCopy, so elements
		// added to a whole-template transferable would be ignored.
		assert (sourceTemplate == null);
		selectedElements.add(e);
	}

	/**
	 * Clone the source model or build a copy of the selected nodes.
	 */
	public final void buildCopy() {
		if (sourceTemplate != null) { // Model copy
			// Clone the source template into a new document
			copyDocument = new Document(sourceTemplate
					.getDocument().getPrototype());
			try {
				copyTemplate = (AbstractTemplate) sourceTemplate.clone();
			} catch (CloneNotSupportedException ex) {
				Logger.getLogger(TemplateTransferable.class.getName())
						.log(Level.SEVERE, null, ex);
				return;
			}
			// The clone is bound to the source document and then placed as the only template of
			// the new document, inserted with a null anchor.
			copyTemplate.importInto(sourceTemplate.getDocument());
			copyDocument.insert(copyTemplate, null);
		} else { // SubModel copy
			// With nothing selected copyTemplate stays null, so the transferable offers no flavors
			// at all.
			if (selectedElements.isEmpty()) {
				return;
			}

			// Find out the Template and create model and templates
			AbstractTemplate template = ((Element) selectedElements.iterator()
					.next()).getTemplate();
			if (template instanceof Template) {
				copyTemplate = new Template(template.getPrototype());
			} else if (template instanceof LscTemplate) {
				copyTemplate = new LscTemplate(template.getPrototype());
			}
			copyTemplate.importInto(template.getDocument());
			copyDocument = new Document(template.getDocument()
					.getPrototype());
			copyDocument.insert(copyTemplate, null);
			// Clone the selected elements to the copy model, keeping track
			// of the elements already cloned
			cloneMap.clear();
			// acceptSafe dispatches to visitTemplate, which visits each top-level child; cloneMap
			// was cleared just before so clones from an earlier build are not reused.
			template.acceptSafe(this);
		}
	}

	/**
	 * Any element kind without its own visit method here makes the walk fail.
	 */
	@Override
	public void visitElement(Element e) throws Exception {
		throw new Exception("Unsupported selective copy of " + e);
	}

	@Override
	public void visitNode(Node node) throws CloneNotSupportedException {
		if (!selectedElements.contains(node)) {
			return;
		}

		// Check if node already cloned
		Node n = (Node) cloneMap.get(node);
		if (n == null) {
			n = node.clone();
			cloneMap.put(node, n);
			n.importInto(copyTemplate);
			// Each clone is appended after the current last child, so the copy keeps the order in
			// which the walk met the elements.
			copyTemplate.insert(n, copyTemplate.getLast());
		}
	}

	public void visitTemplate(AbstractTemplate t) {
		// Each child dispatches to visitNode, visitEdge or visitElement according to its runtime
		// type.
		Node node = t.getFirst();
		while (node != null) {
			node.acceptSafe(this);
			node = node.getNext();
		}
	}

	/**
	 * Copies an edge endpoint on demand even when the location itself was not selected, so copied
	 * edges always have endpoints in copyTemplate; an existing clone is returned instead of making
	 * another.
	 */
	private AbstractLocation cloneLocation(AbstractLocation l) {
		AbstractLocation r = (AbstractLocation) cloneMap.get(l);
		if (r == null) {
			r = l.clone();
			cloneMap.put(l, r);
			r.importInto(copyTemplate);
			copyTemplate.insert(r, copyTemplate.getLast());
		}
		return r;
	}

	@Override
	public void visitEdge(Edge edge) {
		if (!selectedElements.contains(edge)) {
			return;
		}

		// Check if edge already cloned
		Edge e = (Edge) cloneMap.get(edge);
		if (e == null) {
			Edge clone = edge.clone();
			// Endpoints go through cloneLocation so the edge points at the clones in copyTemplate
			// rather than at the source template's locations.
			clone.setSource(cloneLocation(edge.getSource()));
			clone.setTarget(cloneLocation(edge.getTarget()));
			cloneMap.put(clone, edge);
			clone.importInto(copyTemplate);
			copyTemplate.insert(clone, copyTemplate.getLast());
		}
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		AbstractTemplate template;
		// A whole-template transferable offers flavors from sourceTemplate even if buildCopy has
		// not been called.
		if (copyTemplate != null) {
			template = copyTemplate;
		} else if (sourceTemplate != null) {
			template = sourceTemplate;
		} else {
			return null;
		}

		// Template kinds other than the two handled here yield null, which isDataFlavorSupported
		// treats as supporting nothing.
		if (template instanceof Template) {
			return templateFlavors;
		} else if (template instanceof LscTemplate) {
			return lscFlavors;
		} else {
			return null;
		}
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		DataFlavor[] flavors = getTransferDataFlavors();
		if (flavors == null) {
			return false;
		}
		for (DataFlavor supported : flavors) {
			if (supported.equals(flavor)) {
				return true;
			}
		}
		return false;

	}

	@SuppressWarnings("resource")
	@Override
	public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException, IOException {
		// Hands out the object itself rather than a clone; TemplateTransferHandler clones it
		// before inserting, so the source is left untouched.
		if (transferSettings.TEMPLATE_FLAVOR.equals(flavor)
				|| transferSettings.LSCTEMPLATE_FLAVOR.equals(flavor)) {
			// Raw selected source object reference
			if (copyTemplate != null) {
				return copyTemplate;
			} else {
				return sourceTemplate;
			}
		} else if (flavor.equals(DataFlavor.imageFlavor)) {
			// Rendered image of the template
			assert (copyTemplate != null);
			// Images are rendered only from copyTemplate; when it is null neither branch matches
			// and null is returned.
			if (copyTemplate instanceof Template) {
				Template template = (Template) copyTemplate;
				return TemplateExporter.createImage(template,
						new EmptyTranslator());
			} else if (copyTemplate instanceof LscTemplate) {
				LscTemplate template = (LscTemplate) copyTemplate;
				Map renderers = new HashMap();
				renderers.put(LscPartType.INSTANCE, new InstanceRenderer(12));
				renderers.put(LscPartType.MESSAGE, new MessageRenderer(8,
						LscPartType.MESSAGELABEL));
				renderers.put(LscPartType.MESSAGELABEL,
						new MessageLabelRenderer(8));
				renderers.put(LscPartType.UPDATE, new UpdateRenderer(10));
				renderers.put(LscPartType.CONDITION, new ConditionRenderer(11));
				renderers.put(LscPartType.PRECHART, new PrechartRenderer(14));

				// The 10 by 10 scratch image only supplies a Graphics for building the panel; the
				// real image is sized from the panel's preferred size once the template is set.
				Image scratch = new BufferedImage(10, 10,
						BufferedImage.TYPE_BYTE_INDEXED);
				LscDiagramPanel diagram = new LscImagePanel(
						renderers, scratch.getGraphics());
				diagram.setVisible(true);
				diagram.setZoom(1.0);
				diagram.setDocument(template.getDocument());
				diagram.setTemplate(template);

				Dimension size = diagram.getPreferredSize();
				Image image = new BufferedImage(
						(int) (size.getWidth()), (int) (size
								.getHeight()),
						BufferedImage.TYPE_INT_ARGB_PRE);
				Graphics g = image.getGraphics();
				diagram.print(g);
				// Detaches the panel from the document once printing has drawn the image.
				diagram.setDocument(null);
				return image;
			} else {
				return null;
			}
		} else if (transferSettings.PLAINTEXT_FLAVOR.equals(flavor)
				|| transferSettings.PLAINTEXT_OLD_FLAVOR.equals(flavor)
				|| DataFlavor.stringFlavor.equals(flavor)) {
			// String XML representation of source diagram
			try {
				// A selective copy serializes the document built by buildCopy; otherwise a fresh
				// clone goes into a fresh document on each call, so the XML contains only this
				// template.
				if (copyTemplate != null) {
					copyDocument = copyTemplate.getDocument();
				} else {
					AbstractTemplate clone = (AbstractTemplate) sourceTemplate
							.clone();
					copyDocument = new Document(sourceTemplate
							.getDocument().getPrototype());
					clone.importInto(copyDocument);
					copyDocument.insert(clone, null);
				}
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				XMLWriter writer = new XMLWriter(os);
				copyDocument.acceptSafe(writer);
				return os.toString();
			} catch (XMLStreamException e) {
				// Parse and write failures are reported to the caller as IOException, the only
				// checked exception getTransferData declares besides UnsupportedFlavorException.
				throw new IOException(e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				throw new IOException(e.getMessage());
			}
		} else if (transferSettings.XML_FLAVOR.equals(flavor)
				|| transferSettings.URI_FLAVOR.equals(flavor)) {
			// AbstractTemplate copy (Clone) of source object
			try {
				// Each request returns a new clone, so two imports of the same transferable never
				// share one template object.
				return (copyTemplate != null ? copyTemplate : sourceTemplate).clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			// Check if an exporter is registered for this type
			String type = flavor.getMimeType();
			// Drops MIME parameters before the lookup, so a type such as "image/png; class=x" is
			// looked up as "image/png".
			int paramIndex = type.indexOf(";");
			if (paramIndex >= 0) {
				type = type.substring(0, paramIndex);
			}

			AbstractExportFileType exporter = transferSettings.exportTypes
					.get(type);
			if (exporter != null) { // Export using registered exporter
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				ExportContext context = new ExportContext(this, exporter);

				// Set export properties
				Properties props = new Properties();
				if (exporter instanceof SVGExportFileType) {
					// SVG output is requested uncompressed, so the clipboard receives plain SVG
					// text bytes.
					props.setProperty(SVGGraphics2D.COMPRESS, "false");
				}

				// Clone template if it is an original
				AbstractTemplate template;
				// As in the plain-text branch, an original template is cloned into a throwaway
				// document before exporting.
				if (copyTemplate != null) {
					template = copyTemplate;
				} else {
					try {
						template = (AbstractTemplate) sourceTemplate.clone();
						copyDocument = new Document(sourceTemplate
								.getDocument().getPrototype());
						template.importInto(copyDocument);
						copyDocument.insert(template, null);
					} catch (CloneNotSupportedException ex) {
						Logger.getLogger(TemplateTransferable.class.getName())
								.log(Level.SEVERE, null, ex);
						return null;
					}
				}

				// Export using the current export context and appropriate
				// renderer
				if (template instanceof Template) {
					TemplateExporter.exportTemplate(
							(Template) template, os, context,
							props, new EmptyTranslator());
				} else if (template instanceof LscTemplate) {
					LscDiagramPanel
							.exportLscTemplate((LscTemplate) template, os,
									context, props);
				} else {
					return null; // Unsupported template type
				}
				return os.toByteArray();
			} else { // No exporter registered for this MIME type
				// Any MIME type with no registered exporter is refused here.
				throw new UnsupportedFlavorException(flavor);
			}
		}
	}
}
