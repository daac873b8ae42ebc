/*
 * Starts the editor. With no arguments it shows one window on a new document; otherwise it shows
 * one window per argument, loaded from that file. Each window holds a TemplateTree, with a
 * TemplateTransferHandler built on it, inside a scroll pane. Closing a window disposes only that
 * window.
 */
package app.editor.transfer;

import com.uppaal.model.core2.Document;
import com.uppaal.model.core2.PrototypeDocument;

import java.io.File;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

/**
 * Opens one template tree window per model file named, or one on a new document.
 */
public final class Main {

	private Main() {
	}

	public static void main(String[] args) throws IOException {
		if (args.length == 0) {
			show("New document", new Document(new PrototypeDocument()));
		}
		for (String arg : args) {
			File file = new File(arg);
			show(file.getName(), new PrototypeDocument().load(file.toURI().toURL()));
		}
	}

	private static void show(String title, Document document) {
		TemplateTree tree = new TemplateTree(document);
		new TemplateTransferHandler(tree);
		JFrame frame = new JFrame(title);
		frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		frame.add(new JScrollPane(tree));
		frame.setSize(300, 400);
		frame.setVisible(true);
	}
}
