/*
 * Checks what TemplateTransferable offers as data for a template or a selection from it. A whole
 * template dragged from the tree must export PNG, GIF, PDF and SVG bytes and leave the document's
 * templates as they were. Its XML flavor must hold its nodes, and an unknown flavor must be
 * refused. A one-edge selection must copy both locations the edge joins, and an LSC selection must
 * be drawn at the size an LscImagePanel asks for. Each test gets a fresh document parsed from
 * MODEL and a tree built on it.
 */
package app.editor.transfer;

import static app.editor.transfer.TemplateTransferHandlerTest.MODEL;
import static app.editor.transfer.TemplateTransferHandlerTest.drag;
import static app.editor.transfer.TemplateTransferHandlerTest.names;
import static app.editor.transfer.TemplateTransferHandlerTest.parse;
import static app.editor.transfer.TemplateTransferHandlerTest.template;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.uppaal.model.core2.AbstractTemplate;
import com.uppaal.model.core2.Document;
import com.uppaal.model.core2.Edge;
import com.uppaal.model.core2.Element;
import com.uppaal.model.core2.Node;
import com.uppaal.model.core2.lsc.LscTemplate;

import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.util.EnumMap;

import org.junit.Test;

/**
 * A template, or a selection of its elements, offered as data.
 */
public class TemplateTransferableTest {

	/**
	 * The data flavors checked below all come from the transferable's own settings, so they are
	 * the same objects it registers.
	 */
	private static final TransferConfig SETTINGS = TemplateTransferable.transferSettings;

	private final Document document = parse(MODEL);
	private final TemplateTree tree = new TemplateTree(document);

	/**
	 * A handler is built on the tree for each test; the reference is not kept, so only what its
	 * constructor does to the tree counts.
	 */
	public TemplateTransferableTest() {
		new TemplateTransferHandler(tree);
	}

	private static String head(Transferable t, DataFlavor flavor) throws Exception {
		byte[] bytes = (byte[]) t.getTransferData(flavor);
		return new String(bytes, 0, Math.min(bytes.length, 200), "ISO-8859-1");
	}

	/** Whether the image has a dark pixel: something was drawn on the white ground. */
	private static boolean drawn(BufferedImage image) {
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				// The low byte is blue and the top byte is alpha, so a pixel counts when it is
				// dark and mostly opaque. Opaque black 0xff000000 passes, white 0xffffffff fails
				// on blue, and fully transparent 0x00000000 fails on alpha.
				if ((image.getRGB(x, y) & 0xff) < 0x80 && (image.getRGB(x, y) >>> 24) > 0x80) {
					return true;
				}
			}
		}
		return false;
	}

	private static TemplateTransferable select(Element... elements) {
		TemplateTransferable t = new TemplateTransferable();
		for (Element e : elements) {
			t.addElement(e);
		}
		// The copy is built only once the whole selection has been added.
		t.buildCopy();
		return t;
	}

	@Test
	public void wholeTemplatesExportThroughTheRegisteredExporters() throws Exception {
		// Index 0 is the process template P1 and index 2 is the LSC template S1, so both kinds of
		// drawing are exported.
		for (int index : new int[] { 0, 2 }) {
			Transferable t = drag(tree, index);
			assertTrue(head(t, SETTINGS.PNG_FLAVOR).startsWith("\u0089PNG"));
			assertTrue(head(t, SETTINGS.PIC_FLAVOR).startsWith("GIF8"));
			assertTrue(head(t, SETTINGS.PDF_FLAVOR).startsWith("%PDF"));
			assertTrue(head(t, new DataFlavor("image/svg+xml;class=\"[B\"")).contains("<svg"));
		}
		// Exporting must not rename, add or drop templates.
		assertEquals("P1,P2,S1", names(document));
	}

	@Test
	public void wholeTemplateCopyHoldsItsContents() throws Exception {
		TemplateTransferable t = new TemplateTransferable(template(document, 0));
		Node xml = (Node) t.getTransferData(SETTINGS.XML_FLAVOR);
		assertEquals("A", xml.getFirst().getProperty("name"));
		// The XML flavor is read before buildCopy and the image after it.
		t.buildCopy();
		assertTrue(drawn((BufferedImage) t.getTransferData(DataFlavor.imageFlavor)));
	}

	@Test(expected = UnsupportedFlavorException.class)
	public void unregisteredTypeIsRefused() throws Exception {
		drag(tree, 0).getTransferData(new DataFlavor("image/x-unknown;class=\"[B\""));
	}

	@Test
	public void selectiveCopyHoldsTheSelectionAndItsEdgesEnds() throws Exception {
		AbstractTemplate p1 = template(document, 0);
		// The last child of P1 is its edge. Selecting only that edge must still bring both
		// locations into the copy.
		TemplateTransferable t = select(p1.getLast());
		assertTrue(drawn((BufferedImage) t.getTransferData(DataFlavor.imageFlavor)));
		// The plain-text flavor is model XML, so it parses back into a document.
		Document copy = parse((String) t.getTransferData(SETTINGS.PLAINTEXT_FLAVOR));
		Node a = copy.getTemplates().getFirst(), b = a.getNext();
		Edge edge = (Edge) b.getNext();
		assertEquals("A", a.getProperty("name"));
		assertEquals("B", b.getProperty("name"));
		assertEquals(a, edge.getSource());
		assertEquals(b, edge.getTarget());
		// The edge being the template's last child, right after A and B, shows the copy holds
		// exactly these three nodes.
		assertEquals(edge, copy.getTemplates().getLast());
	}

	@Test
	public void lscSelectionIsDrawnAtThePanelsSize() throws Exception {
		AbstractTemplate s1 = template(document, 2);
		Node train = s1.getFirst(), gate = train.getNext(), prechart = gate.getNext();
		// The part right after the prechart is left out of the selection; the one after that is
		// selected.
		TemplateTransferable t = select(train, gate, prechart, prechart.getNext().getNext());
		BufferedImage image = (BufferedImage) t.getTransferData(DataFlavor.imageFlavor);
		// A panel with no part settings draws on the image's own graphics. The image must match
		// the size this panel prefers for the copied LSC template.
		LscDiagramPanel panel = new LscImagePanel(new EnumMap<>(LscPartType.class),
				image.getGraphics());
		panel.setTemplate((LscTemplate) t.getTransferData(SETTINGS.LSCTEMPLATE_FLAVOR));
		assertEquals(panel.getPreferredSize(), new Dimension(image.getWidth(), image.getHeight()));
		assertTrue(drawn(image));
	}
}
