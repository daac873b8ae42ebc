package app.editor.transfer;

import java.awt.Component;
import java.awt.datatransfer.Transferable;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import org.freehep.graphicsio.exportchooser.AbstractExportFileType;

/**
 * An export of a transferable's template through one FreeHEP exporter.
 */
public final class ExportContext {

	private final Transferable source;
	private final AbstractExportFileType exporter;

	public ExportContext(Transferable source, AbstractExportFileType exporter) {
		this.source = source;
		this.exporter = exporter;
	}

	/**
	 * Writes the component, at its size, to the stream in the exporter's format.
	 */
	public void export(OutputStream os, Component view, Properties properties)
			throws IOException {
		exporter.exportToFile(os, view, null, properties, source.getClass()
				.getName());
	}
}
