/*
 * Presents a document to JTree as a two-level tree: the document as root, a fixed declarations
 * entry first, then the templates. The templates are found by walking the document's template
 * chain on every call, with no cached list. A listener on the document fires treeStructureChanged
 * for the whole tree on any change, so the view rebuilds from the chain.
 */
package app.editor.transfer;

import com.uppaal.model.core2.Document;
import com.uppaal.model.core2.Node;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The template tree of one document: the document as root, its declarations entry as child 0
 * and its templates, in chain order, as children 1..n. It reloads when the document changes.
 */
public class TemplateTree extends JTree {

	static final String DECLARATIONS = "Declarations";

	public TemplateTree(Document document) {
		super(new DocumentModel(document));
		document.addListener(((DocumentModel) getModel())::reload);
	}

	private static final class DocumentModel implements TreeModel {

		private final Document document;
		private final List<TreeModelListener> listeners = new ArrayList<>();

		DocumentModel(Document document) {
			this.document = document;
		}

		@Override
		public Object getRoot() {
			return document;
		}

		@Override
		public Object getChild(Object parent, int index) {
			// Only the root has children, so parent is not checked. Index 3 takes two getNext
			// steps from the first template.
			if (index == 0) {
				return DECLARATIONS;
			}
			Node template = document.getTemplates();
			for (int i = 1; i < index; i++) {
				template = template.getNext();
			}
			return template;
		}

		@Override
		public int getChildCount(Object parent) {
			if (parent != document) {
				return 0;
			}
			// Counts the declarations entry plus one per template, so two templates give 3.
			int count = 1;
			for (Node n = document.getTemplates(); n != null; n = n.getNext()) {
				count++;
			}
			return count;
		}

		@Override
		public boolean isLeaf(Object node) {
			return node != document;
		}

		@Override
		public int getIndexOfChild(Object parent, Object child) {
			if (parent != document) {
				return -1;
			} else if (DECLARATIONS.equals(child)) {
				return 0;
			}
			int index = 1;
			for (Node n = document.getTemplates(); n != null; n = n.getNext(), index++) {
				if (n == child) {
					return index;
				}
			}
			return -1;
		}

		@Override
		public void valueForPathChanged(TreePath path, Object newValue) {
		}

		@Override
		public void addTreeModelListener(TreeModelListener l) {
			listeners.add(l);
		}

		@Override
		public void removeTreeModelListener(TreeModelListener l) {
			listeners.remove(l);
		}

		void reload() {
			TreeModelEvent event = new TreeModelEvent(this, new Object[] { document });
			// Iterates over a copy so that a listener may remove itself while it is being
			// notified.
			for (TreeModelListener l : new ArrayList<>(listeners)) {
				l.treeStructureChanged(event);
			}
		}
	}
}
