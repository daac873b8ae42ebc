package app.editor.transfer;

import com.uppaal.model.core2.AbstractTemplate;
import com.uppaal.model.core2.Document;
import com.uppaal.model.core2.InsertTemplateCommand;
import com.uppaal.model.core2.MoveTemplateCommand;
import com.uppaal.model.core2.Node;
import com.uppaal.model.core2.PrototypeDocument;
import com.uppaal.model.core2.Template;
import com.uppaal.model.core2.lsc.LscTemplate;
import com.uppaal.model.io2.XMLReader;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;
import javax.xml.stream.XMLStreamException;

/**
 * Transfer handler for dragging, dropping and pasting templates in the
 * template tree.
 * 
 */
public final class TemplateTransferHandler extends TransferHandler {

	/**
	 * Flavors accepted only when the transfer started from this tree's own drag. Order matters,
	 * because findSupportedFlavor returns the first one the transferable supports.
	 */
	private DataFlavor[] localFlavors = {
			TemplateTransferable.transferSettings.TEMPLATE_FLAVOR,
			TemplateTransferable.transferSettings.LSCTEMPLATE_FLAVOR,
			TemplateTransferable.transferSettings.XML_FLAVOR,
			TemplateTransferable.transferSettings.URI_FLAVOR };

	/**
	 * Flavors accepted when the transfer did not start from this tree, as with clipboard pastes or
	 * drops from other components. The first supported one wins.
	 */
	private DataFlavor[] externalFlavors = {
			TemplateTransferable.transferSettings.PLAINTEXT_FLAVOR,
			TemplateTransferable.transferSettings.PLAINTEXT_OLD_FLAVOR,
			TemplateTransferable.transferSettings.URIS_FLAVOR,
			DataFlavor.javaFileListFlavor };

	/**
	 * Component that started the running export. It is set in createTransferable, cleared in
	 * exportDone and compared by identity to tell an internal drag from an external transfer.
	 */
	private Component dragSource = null;
	private int scanCounter = 0;
	/**
	 * Zero-based position of the dragged node in the document's template chain, or -1 when no
	 * export is running or no node matched.
	 */
	private int sourceIndex = -1;

	public TemplateTransferHandler(TemplateTree templateTree) {
		// The handler installs itself on the tree only when dragging is enabled in the shared
		// settings.
		if (TemplateTransferable.transferSettings.dragEnabled) {
			templateTree.setTransferHandler(this);
			templateTree.setDragEnabled(true);
			templateTree.setDropMode(DropMode.INSERT);
		}
	}

	@Override
	public final int getSourceActions(JComponent c) {
		return (c instanceof TemplateTree) ? (COPY | MOVE) : NONE;
	}

	@Override
	protected final Transferable createTransferable(JComponent c) {

		// Check the source component
		if (!(c instanceof TemplateTree)) {
			return null;
		}
		TemplateTree tree = (TemplateTree) c;
		TreePath path = tree.getSelectionPath();
		if (path == null) {
			return null;
		}

		// Check that selection is a template
		Object node = path.getLastPathComponent();
		if (node == null) {
			return null;
		} else if (node instanceof AbstractTemplate) {
			AbstractTemplate selectedTemplate = (AbstractTemplate) node;

			// Keep track of the index of the templates
			scanCounter = 0;
			sourceIndex = -1;
			// The scan does not stop at a match, so sourceIndex ends at the last node equal to the
			// selection. Selecting the third template gives 2.
			for (Node templates = selectedTemplate.getDocument().getTemplates(); templates != null; templates = templates.getNext(), scanCounter++) {
				if (selectedTemplate.equals(templates)) {
					sourceIndex = scanCounter;
				}
			}

			// Remembered so canImport and importData can recognise a drop back onto the same tree.
			dragSource = c;
			return new TemplateTransferable(selectedTemplate);
		} else {
			return null;
		}
	}

	@Override
	protected final void exportDone(JComponent c,
			Transferable t, int action) {
		// Reset after every export, finished or cancelled, so later transfers count as external.
		dragSource = null;
		sourceIndex = -1;
	}

	/**
	 * Find the first of the given flavors that the transferable supports.
	 */
	private static DataFlavor findSupportedFlavor(Transferable t,
			DataFlavor[] flavors) {
		for (DataFlavor flavor : flavors) {
			if (t.isDataFlavorSupported(flavor)) {
				return flavor;
			}
		}

		return null;
	}

	/**
	 * Whether any of the given flavors is one of the local flavors.
	 */
	@Override
	public final boolean canImport(JComponent comp,
			DataFlavor[] transferFlavors) {
		// This overload only checks the offered flavors against localFlavors. The TransferSupport
		// overload does the full position and action checks.
		for (DataFlavor flavor : localFlavors) {
			for (DataFlavor transferFlavor : transferFlavors) {
				if (flavor.equals(transferFlavor)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * If flavor can be imported on the selected component and location. Drop
	 * and clipboard imports are handled differently.
	 * 
	 * @see #importData(TransferHandler.TransferSupport)
	 */
	@Override
	public final boolean canImport(TransferHandler.TransferSupport support) {
		Component component = support.getComponent();
		if (!(component instanceof TemplateTree)) {
			return false; // Do not allow component other than TemplateTree
		}
		TemplateTree dest = (TemplateTree) component;

		// Determine the accepted flavors and flavor.
		Transferable t = support.getTransferable();
		DataFlavor flav = null;
		// Identity comparison: only a transfer started from this very tree is treated as a drag.
		if (component == dragSource) { // Drag
			flav = findSupportedFlavor(t, localFlavors);
		} else { // Clipboard
			flav = findSupportedFlavor(t, externalFlavors);
		}
		if (flav == null) {
			return false; // Do not allow unsupported flavors
		}

		// Any other user action of a drop, such as LINK, is refused.
		if (support.isDrop()
				&& support.getUserDropAction() != TransferHandler.COPY_OR_MOVE
				&& support.getUserDropAction() != TransferHandler.COPY
				&& support.getUserDropAction() != TransferHandler.MOVE) {
			return false; // Only allow copy and move actions
		}

		// Ensure TreePath is valid
		JTree.DropLocation dropLoc = null;
		TreePath path = null;
		// A paste is accepted whenever a Template is selected; no index check applies.
		if (!support.isDrop()) { // Pasting from clipboard
			Object node = dest.getLastSelectedPathComponent();
			if (node != null && (node instanceof Template)) {
				return true;
			} else {
				return false; // Only allow pasting into a Template
			}
		} else { // Importing via drag or drop
			dropLoc = (JTree.DropLocation) support.getDropLocation();
			path = dropLoc.getPath();
		}

		if (path == null) {
			return false; // Do not allow empty tree paths
		}

		// The drop must land directly under the Document, so the child index counts the Document's
		// children.
		Object node = path.getLastPathComponent();
		if (!(node instanceof Document)) {
			return false; // Only allow drops onto the Document
		}

		// Determine the indexes and maximum insertion index
		Document doc = (Document) node;
		int insertIndex = dropLoc.getChildIndex();
		// Child index 0 is always refused below, so slots are taken as 1-based over the template
		// chain. With 3 processes and 2 LSCs, process slots are 1..4, LSC slots 4..6 and external
		// drops go to 4.
		int ts = 0, lscs = 0;
		Node templates = doc.getTemplates();
		while (templates != null) {
			if (templates instanceof Template) {
				ts++;
			}
			if (templates instanceof LscTemplate) {
				lscs++;
			}
			templates = templates.getNext();
		}

		// Handle insertion based on source of transferable
		if (dest == dragSource) { // Same source tree drop
			if (insertIndex <= 0 || insertIndex > ts + lscs + 1) {
				return false; // Do not allow invalid index positions
			} else if (sourceIndex >= ts && insertIndex <= ts) {
				return false; // Invalid LSC to Process move
			} else if (sourceIndex < ts && insertIndex > ts + 1) {
				return false; // Invalid Process to LSC move
			}
			// Prevent MOVE on currently selected elements
			if ((support.getUserDropAction() == TransferHandler.MOVE)
					&& (insertIndex == sourceIndex + 1 || insertIndex == sourceIndex + 2)) {
				return false;
			}

			// Internal drags keep the user's chosen action.
			support.setDropAction(support.getUserDropAction());
		} else { // Different source tree drop
			// External drops may only go right after the last process template and are always
			// copies.
			if (insertIndex != ts + 1)
				return false; // Only allow insertion after last process
			else {
				support.setDropAction(TransferHandler.COPY);
			}
		}
		return true;
	}

	/**
	 * Inserts subTree and all of its following siblings after anchor, keeping their order, and
	 * returns the last inserted node as the next anchor. A null subTree returns anchor unchanged.
	 */
	private static Node insertTemplates(Node parent,
			AbstractTemplate subTree, Node anchor) {
		AbstractTemplate next;
		while (subTree != null) {
			// The next sibling is read before insert, since inserting into parent may relink
			// subTree.
			next = (AbstractTemplate) subTree.getNext();
			parent.insert(subTree, anchor);
			anchor = subTree;
			subTree = next;
		}
		return anchor;
	}

	@Override
	public final boolean importData(
			TransferHandler.TransferSupport support) {
		Component component = support.getComponent();
		if (!(component instanceof TemplateTree)) {
			return false; // Do not allow component other than TemplateTree
		}
		TemplateTree dest = (TemplateTree) component;
		Transferable t = support.getTransferable();

		// Determine accepted flavors and flavor.
		DataFlavor flav = null;
		if (component == dragSource) { // drag+drop
			flav = findSupportedFlavor(t, localFlavors);
		} else { // Clipboard
			flav = findSupportedFlavor(t, externalFlavors);
		}
		if (flav == null) {
			return false; // Do not allow unsupported flavors
		}

		// Find the model node to insert to
		Document parent = (Document) dest.getModel().getRoot();

		// Get transferable data and check its instance
		AbstractTemplate subTree = null;
		// Carries the last inserted node across several URIs or files, so each document's
		// templates follow the previous ones.
		Node anchor = null;
		try {
			Object data = t.getTransferData(flav);
			if (data == null) {
				return false; // Do not allow non-found data
			}
			if (TemplateTransferable.transferSettings.TEMPLATE_FLAVOR
					.equals(flav)
					|| TemplateTransferable.transferSettings.LSCTEMPLATE_FLAVOR
							.equals(flav)
					|| TemplateTransferable.transferSettings.XML_FLAVOR
							.equals(flav)
					|| TemplateTransferable.transferSettings.URI_FLAVOR
							.equals(flav)) {
				if (!(data instanceof AbstractTemplate)) {
					return false; // Do not allow non-AbstractTemplate data
				}
				subTree = (AbstractTemplate) data;
			} else if (TemplateTransferable.transferSettings.PLAINTEXT_FLAVOR
					.equals(flav)
					|| TemplateTransferable.transferSettings.PLAINTEXT_OLD_FLAVOR
							.equals(flav)
					|| DataFlavor.stringFlavor.equals(flav)) {
				if (!(data instanceof String)) {
					return false; // Do not allow non-XML data
				}

				// Create Document from XML
				String xml = (String) data;
				XMLReader reader = null;
				try {
					reader = new XMLReader(new ByteArrayInputStream(
							xml.getBytes()));
					// Only the parsed template chain is kept; the rest of the pasted document is
					// discarded.
					Document doc = reader.parse(new PrototypeDocument());
					subTree = doc.getTemplates();
				} catch (XMLStreamException e) {
					// Catch parse exceptions and just display message
					System.err.println(e.getMessage());
					return false;
				}

			} else if (TemplateTransferable.transferSettings.URIS_FLAVOR
					.equals(flav)) {
				// There can be multiple URIs (in the form of a URI List)
				Node contents = new Node(null);
				// Each line is trimmed, which also drops the trailing carriage return of
				// CRLF-separated lists. Blank lines are skipped.
				String[] uris = ((String) data).split("\n");
				for (String uri : uris) {
					try {
						uri = uri.trim();
						if (uri == null || uri.length() == 0) {
							continue;
						}

						// Convert to URL and load it into an empty Document
						URI uriSource = new URI(uri);
						URL urlSource = uriSource.toURL();
						Document doc = new PrototypeDocument()
								.load(urlSource);

						// Grab only the templates, drop the xml
						// definitions/instances of the current doc
						subTree = doc.getTemplates();
						// A URI that fails is printed and skipped while the others still load. If
						// none load, contents stays empty and the import returns false.
						anchor = insertTemplates(contents, subTree,
								anchor);

					} catch (IllegalArgumentException e) {
						System.err.println(e.getMessage());
					} catch (URISyntaxException e) {
						System.err.println(e.getMessage());
					} catch (MalformedURLException e) {
						System.err.println(e.getMessage());
					} catch (IOException e) {
						System.err.println(e.getMessage());
					}
				}
				// contents is only a holder node; its first child is the head of the collected
				// chain.
				subTree = (AbstractTemplate) contents.getFirst();
			} else if (flav.equals(DataFlavor.javaFileListFlavor)) {
				// There can be multiple XML files (in the form of a File List)
				Node contents = new Node(null);
				@SuppressWarnings("unchecked")
				List<File> files = (List<File>) data;
				for (File file : files) {
					try {
						// Load the XML file into an empty Document and grab
						// the templates
						Document doc = new PrototypeDocument()
								.load(new URL("file", null, file.getPath()));
						subTree = doc.getTemplates();
						anchor = insertTemplates(contents, subTree,
								anchor);
					} catch (IOException e) {
						System.err.println(e.getMessage());
					}
				}
				subTree = (AbstractTemplate) contents.getFirst();
			} else {
				System.err.println("Unsupported flavor: " + flav);
			}
		} catch (UnsupportedFlavorException ufe) {
			// Describe errors on stderr
			ufe.printStackTrace(System.err);
		} catch (IOException ioe) {
			ioe.printStackTrace(System.err);
		}

		if (subTree == null) { // Do not continue if data is not found
			return false;
		}

		// Determine insertion index
		if (!support.isDrop()) { // Clipboard
			Object node = dest.getLastSelectedPathComponent();
			if (node instanceof AbstractTemplate) { // In AbstractTemplate
				return Document.merge(subTree, (AbstractTemplate) node);
			} else { // Not in AbstractTemplate
				return false;
			}
		} else {
			JTree.DropLocation dl = (JTree.DropLocation) support
					.getDropLocation();
			// The drop slot is 1-based, as in canImport. Slot 3 takes two steps and leaves anchor
			// at the second template; slot 1 leaves it null.
			int insertIndex = dl.getChildIndex() - 1;
			// Find the anchor before which to insert
			anchor = null;
			Node templates = parent.getTemplates();
			while (insertIndex > 0) {
				// Nodes in the chain that are not templates are stepped over without becoming the
				// anchor.
				if (templates instanceof AbstractTemplate) {
					anchor = templates;
				}
				templates = templates.getNext();
				insertIndex--;
			}

			// Handle insertion based on source of transferable
			if (dragSource != null && dragSource == component) { // Same source tree drop
				// An internal MOVE reorders the existing template through a command; nothing is
				// copied.
				if (support.getDropAction() == TransferHandler.MOVE) {
					// Move ordering of templates
					parent.execute(new MoveTemplateCommand(
							parent, anchor, subTree));
				} else if (support.getDropAction() == TransferHandler.COPY) {
					try {
						// An internal COPY inserts a clone imported into this document, so the
						// original stays in place.
						AbstractTemplate clone = (AbstractTemplate) subTree
								.clone();
						clone.importInto(parent);
						parent.execute(new InsertTemplateCommand(
								parent, anchor, clone));
					} catch (CloneNotSupportedException e) {
						e.printStackTrace(System.err);
						return false;
					}
				} else {
					return false;
				}
			} else { // Different source tree drop
				// Clipboard diagram: Copy
				if (TemplateTransferable.transferSettings.TEMPLATE_FLAVOR
						.equals(flav)
						|| TemplateTransferable.transferSettings.LSCTEMPLATE_FLAVOR
								.equals(flav)) {
					// These flavors deliver the source's own template object, so it is cloned
					// before insertion.
					try {
						AbstractTemplate clone = (AbstractTemplate) subTree
								.clone();
						clone.importInto(parent);
						parent.execute(new InsertTemplateCommand(
								parent, anchor, clone));
					} catch (CloneNotSupportedException e) {
						e.printStackTrace(System.err);
						return false;
					}
				} else if (
				// Template copies: Import the copied templates
				TemplateTransferable.transferSettings.XML_FLAVOR
						.equals(flav)
						|| TemplateTransferable.transferSettings.URI_FLAVOR
								.equals(flav)
						// Plain raw XML strings: Import xml content
						|| TemplateTransferable.transferSettings.PLAINTEXT_FLAVOR
								.equals(flav)
						|| TemplateTransferable.transferSettings.PLAINTEXT_OLD_FLAVOR
								.equals(flav)
						|| DataFlavor.stringFlavor.equals(flav)
						// String list: Import URI list
						|| TemplateTransferable.transferSettings.URIS_FLAVOR
								.equals(flav)
						// File list: Import file
						|| DataFlavor.javaFileListFlavor.equals(flav)) {
					// Each template is inserted after the previous one to keep the chain's order.
					// The next link is read first because importing and inserting may relink the
					// node.
					while (subTree != null) {
						AbstractTemplate next = (AbstractTemplate) subTree
								.getNext();
						subTree.importInto(parent);
						parent.execute(new InsertTemplateCommand(
								parent, anchor, subTree));
						anchor = subTree;
						subTree = next;
					}
				}
			}
		}
		return true;
	}

}
