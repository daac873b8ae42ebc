/*
 * Drives the template tree and its transfer handler through the entry points Swing uses. It builds
 * real TransferSupport objects for drops, runs the tree's copy and paste actions against the
 * system clipboard, and starts Main. Each test parses a fresh document from MODEL, so the tree
 * shows Declarations at child 0 and P1, P2 and S1 at children 1 to 3. Results are checked through
 * the order of the template chain.
 */
package app.editor.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.uppaal.model.core2.AbstractTemplate;
import com.uppaal.model.core2.Document;
import com.uppaal.model.core2.Edge;
import com.uppaal.model.core2.Node;
import com.uppaal.model.core2.PrototypeDocument;
import com.uppaal.model.io2.XMLReader;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.TransferHandler;
import javax.swing.TransferHandler.TransferSupport;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * Drags, drops, copies and pastes in the template tree, through the handler as the tree uses it.
 * Needs a display.
 */
public class TemplateTransferHandlerTest {

	/**
	 * P1 has locations A, B and C and one edge from A to B guarded by x > 1. S1 has instances
	 * Train and Gate, a prechart with one message, a condition and an update.
	 */
	static final String MODEL = "<nta><declaration>int x;</declaration>"
			+ "<template><name>P1</name><location id='a' x='0' y='0'><name>A</name></location>"
			+ "<location id='b' x='120' y='60'><name>B</name></location>"
			+ "<location id='c' x='0' y='90'><name>C</name></location>"
			+ "<transition><source ref='a'/><target ref='b'/><label kind='guard'>x &gt; 1</label>"
			+ "</transition></template><template><name>P2</name></template>"
			+ "<lsc><name>S1</name><instance><name>Train</name></instance>"
			+ "<instance><name>Gate</name></instance><prechart><message source='Train' "
			+ "target='Gate' label='appr'/></prechart><condition label='x &gt; 0'/>"
			+ "<update source='Gate' label='x = 1'/></lsc></nta>";

	private static final TransferConfig SETTINGS = TemplateTransferable.transferSettings;
	private static final Clipboard CLIPBOARD = Toolkit.getDefaultToolkit().getSystemClipboard();

	private final Document document = parse(MODEL);
	private final TemplateTree tree = new TemplateTree(document);
	private final TemplateTransferHandler handler = new TemplateTransferHandler(tree);

	/**
	 * Parse errors surface as IllegalStateException, so fixtures can be built in field
	 * initialisers.
	 */
	static Document parse(String xml) {
		try {
			return new XMLReader(new ByteArrayInputStream(xml.getBytes("UTF-8")))
					.parse(new PrototypeDocument());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String names(Document d) {
		// Joins template names with commas in chain order, for example P1,P2,S1 for MODEL.
		StringBuilder names = new StringBuilder();
		for (Node t = d.getTemplates(); t != null; t = t.getNext()) {
			names.append(names.length() == 0 ? "" : ",").append(t.getProperty("name"));
		}
		return names.toString();
	}

	static AbstractTemplate template(Document d, int index) {
		Node t = d.getTemplates();
		for (int i = 0; i < index; i++) {
			t = t.getNext();
		}
		return (AbstractTemplate) t;
	}

	/**
	 * A transferable with one flavor that returns data for any flavor asked, so the handler alone
	 * decides what to read.
	 */
	static Transferable offer(DataFlavor flavor, Object data) {
		return new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { flavor };
			}

			public boolean isDataFlavorSupported(DataFlavor f) {
				return flavor.equals(f);
			}

			public Object getTransferData(DataFlavor f) {
				return data;
			}
		};
	}

	static void select(TemplateTree in, int index) {
		Document d = (Document) in.getModel().getRoot();
		in.setSelectionPath(new TreePath(new Object[] { d, template(d, index) }));
	}

	/** Starts a drag of template index of the tree, as Swing does. */
	static Transferable drag(TemplateTree from, int index) {
		// createTransferable reads the selection, so the row is selected first.
		select(from, index);
		return ((TemplateTransferHandler) from.getTransferHandler()).createTransferable(from);
	}

	/** Drops t into the tree's drop slot with the user's action, as Swing does. */
	static boolean drop(TemplateTree into, int slot, int action, Transferable t)
			throws Exception {
		int children = into.getModel().getChildCount(into.getModel().getRoot());
		// Row r+1 shows child r because row 0 is the root. A point near the top of a row asks to
		// insert before it. For a slot past the last child, the point goes near the bottom of the
		// last row. With 4 children, slot 4 aims at the bottom of row 4.
		Rectangle row = into.getRowBounds(Math.min(slot, children - 1) + 1);
		Point p = new Point(row.x + 2, slot < children ? row.y + 2 : row.y + row.height - 2);
		// Overriding getTransferable lets the drop carry t without a drag session.
		DropTargetDropEvent event = new DropTargetDropEvent(into.getDropTarget()
				.getDropTargetContext(), p, action, TransferHandler.COPY_OR_MOVE) {
			@Override
			public Transferable getTransferable() {
				return t;
			}
		};
		// The drop constructor of TransferSupport is not public, so it is called by reflection to
		// get the drop location Swing would compute.
		Constructor<TransferSupport> c = TransferSupport.class.getDeclaredConstructor(
				Component.class, DropTargetEvent.class);
		c.setAccessible(true);
		TransferSupport support = c.newInstance(into, event);
		// Checks that the point maps to the intended slot before the handler is tested.
		assertEquals(slot, ((javax.swing.JTree.DropLocation) support.getDropLocation())
				.getChildIndex());
		TransferHandler h = into.getTransferHandler();
		return h.canImport(support) && h.importData(support);
	}

	/** Runs the tree's own Ctrl+C or Ctrl+V action. */
	static void act(TemplateTree tree, String action) {
		tree.getActionMap().get(action).actionPerformed(
				new ActionEvent(tree, ActionEvent.ACTION_PERFORMED, action));
	}

	static void paste(TemplateTree into, String text) {
		CLIPBOARD.setContents(new StringSelection(text), null);
		act(into, "paste");
	}

	@Test
	public void moveReordersWithinItsGroup() throws Exception {
		// Slot 0 is above Declarations, slot 2 is P1's own place, and slot 4 is after S1. Slot 1
		// would put S1 ahead of the processes. Each of these drops must be refused and leave the
		// order unchanged.
		assertFalse(drop(tree, 0, TransferHandler.MOVE, drag(tree, 0)));
		assertFalse(drop(tree, 2, TransferHandler.MOVE, drag(tree, 0)));
		assertFalse(drop(tree, 4, TransferHandler.MOVE, drag(tree, 0)));
		assertFalse(drop(tree, 1, TransferHandler.MOVE, drag(tree, 2)));
		assertEquals("P1,P2,S1", names(document));
		// Slot 3 is just before S1, so P1 moves behind P2, and tree child 2 then shows chain index
		// 1.
		assertTrue(drop(tree, 3, TransferHandler.MOVE, drag(tree, 0)));
		assertEquals("P2,P1,S1", names(document));
		assertEquals(4, tree.getModel().getChildCount(document));
		assertSame(template(document, 1), tree.getModel().getChild(document, 2));
		assertTrue(drop(tree, 1, TransferHandler.MOVE, drag(tree, 1)));
		assertEquals("P1,P2,S1", names(document));
	}

	@Test
	public void copyInsertsADeepCloneAtTheSlot() throws Exception {
		// Copy leaves P1 in place and inserts a clone at slot 3. The six rows are the root,
		// Declarations and four templates.
		assertTrue(drop(tree, 3, TransferHandler.COPY, drag(tree, 0)));
		assertEquals("P1,P2,P1,S1", names(document));
		assertEquals(6, tree.getRowCount());
		AbstractTemplate original = template(document, 0), copy = template(document, 2);
		assertNotSame(original, copy);
		// The clone's edge must join the clone's own locations.
		Edge edge = (Edge) copy.getLast();
		assertSame(copy, edge.getSource().getParent());
		assertEquals("B", edge.getTarget().getProperty("name"));
		assertSame(document, copy.getDocument());
	}

	@Test
	public void dropFromAnotherTreeLandsAfterTheLastProcess() throws Exception {
		Document other = parse(MODEL);
		TemplateTree source = new TemplateTree(other);
		new TemplateTransferHandler(source);
		// From another tree, S1 may not go to slot 1 ahead of the processes but may go to slot 3.
		// The other document keeps its S1.
		assertFalse(drop(tree, 1, TransferHandler.MOVE, drag(source, 2)));
		assertTrue(drop(tree, 3, TransferHandler.MOVE, drag(source, 2)));
		assertEquals("P1,P2,S1,S1", names(document));
		assertEquals("P1,P2,S1", names(other));
		// Walks past Train and Gate to the prechart, then reads the label of its first message.
		assertEquals("appr", template(document, 2).getFirst().getNext().getNext().getFirst()
				.getProperty("label"));
	}

	@Test
	public void dropOfFilesAndUrisImportsTheReadableOnes() throws Exception {
		File good = File.createTempFile("model", ".xml");
		good.deleteOnExit();
		Files.writeString(good.toPath(), "<nta><template><name>Q</name></template></nta>");
		File missing = new File(good.getPath() + ".missing");
		// The missing file is passed over and the readable one is imported.
		assertTrue(drop(tree, 3, TransferHandler.COPY,
				offer(DataFlavor.javaFileListFlavor, List.of(missing, good))));
		assertEquals("P1,P2,Q,S1", names(document));
		// The CRLF list holds a line that is not a URI, a missing file, an empty line and the good
		// file; only one Q is added.
		assertTrue(drop(tree, 4, TransferHandler.COPY, offer(SETTINGS.URIS_FLAVOR,
				"not a uri\r\n" + missing.toURI() + "\r\n\r\n" + good.toURI() + "\r\n")));
		assertEquals("P1,P2,Q,Q,S1", names(document));
		// A list with nothing readable makes the drop fail.
		assertFalse(drop(tree, 5, TransferHandler.COPY,
				offer(DataFlavor.javaFileListFlavor, List.of(missing))));
	}

	@Test
	public void copyPutsTheTemplateOnTheClipboard() throws Exception {
		select(tree, 0);
		act(tree, "copy");
		// The plain text must be model XML holding only P1, which parses back with its location
		// and guard.
		for (DataFlavor f : new DataFlavor[] { SETTINGS.TEMPLATE_FLAVOR, SETTINGS.PNG_FLAVOR,
				SETTINGS.PIC_FLAVOR, SETTINGS.PDF_FLAVOR }) {
			assertTrue(f.toString(), CLIPBOARD.isDataFlavorAvailable(f));
		}
		assertSame(template(document, 0), CLIPBOARD.getData(SETTINGS.TEMPLATE_FLAVOR));
		Document copied = parse((String) CLIPBOARD.getData(SETTINGS.PLAINTEXT_FLAVOR));
		assertEquals("P1", names(copied));
		assertEquals("A", copied.getTemplates().getFirst().getProperty("name"));
		assertEquals("x > 1", copied.getTemplates().getLast().getProperty("guard"));
	}

	@Test
	public void pasteMergesIntoTheSelectedTemplate() throws Exception {
		select(tree, 1);
		assertTrue(handler.canImport(new TransferSupport(tree, new StringSelection(MODEL))));
		// P2 starts empty, so its last part afterwards must be an edge whose source A was merged
		// into P2. No template is added.
		paste(tree, MODEL);
		AbstractTemplate p2 = template(document, 1);
		Edge edge = (Edge) p2.getLast();
		assertEquals("A", edge.getSource().getProperty("name"));
		assertSame(p2, edge.getSource().getParent());
		assertEquals("P1,P2,S1", names(document));
	}

	@Test
	public void pasteChangesNothingForBadXmlOrWithoutATemplate() throws Exception {
		select(tree, 1);
		paste(tree, "<nta><template><name>Q</name>");
		paste(tree, "not xml");
		// With no selection, canImport refuses the text and the paste leaves P2 empty.
		tree.clearSelection();
		assertFalse(handler.canImport(new TransferSupport(tree, new StringSelection(MODEL))));
		paste(tree, MODEL);
		assertEquals(null, template(document, 1).getFirst());
		assertEquals("P1,P2,S1", names(document));
	}

	@Test
	public void startOpensOneWindowPerFile() throws Exception {
		File file = File.createTempFile("start", ".xml");
		file.deleteOnExit();
		Files.writeString(file.toPath(), MODEL);
		// main returns once the window is shown; the window is then found among Frame.getFrames by
		// its title, the file's name.
		Main.main(new String[] { file.getPath() });
		for (Frame frame : Frame.getFrames()) {
			if (frame.getTitle().equals(file.getName()) && frame.isDisplayable()) {
				TemplateTree shown = (TemplateTree) ((JScrollPane) ((javax.swing.JFrame) frame)
						.getContentPane().getComponent(0)).getViewport().getView();
				assertTrue(shown.getTransferHandler() instanceof TemplateTransferHandler);
				assertEquals(5, shown.getRowCount());
				assertEquals("Declarations", shown.getModel().getChild(shown.getModel().getRoot(), 0));
				frame.dispose();
				return;
			}
		}
		throw new AssertionError("no window for " + file.getName());
	}
}
