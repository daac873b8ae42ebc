/*
 * Holds per-instance transfer settings: data flavors resolved through this class's loader, a map
 * from MIME type to a FreeHEP exporter, and a drag switch. The constructor creates the PNG, GIF,
 * PDF and SVG exporters. It throws if no PNG image writer is registered, since next() on an empty
 * iterator fails.
 */
package app.editor.transfer;

import com.uppaal.model.core2.AbstractTemplate;
import com.uppaal.model.core2.Template;
import com.uppaal.model.core2.lsc.LscTemplate;

import java.awt.datatransfer.DataFlavor;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.freehep.graphicsio.exportchooser.AbstractExportFileType;
import org.freehep.graphicsio.exportchooser.ImageExportFileType;
import org.freehep.graphicsio.gif.GIFExportFileType;
import org.freehep.graphicsio.pdf.PDFExportFileType;
import org.freehep.graphicsio.svg.SVGExportFileType;

/**
 * Settings shared by the transfer classes: the flavors, the exporters by MIME type and the drag
 * switch.
 */
public class TransferConfig {

	/**
	 * Local-object flavors carry the template object itself, within one JVM only.
	 */
	public final DataFlavor TEMPLATE_FLAVOR = flavor(
			DataFlavor.javaJVMLocalObjectMimeType, Template.class);
	public final DataFlavor LSCTEMPLATE_FLAVOR = flavor(
			DataFlavor.javaJVMLocalObjectMimeType, LscTemplate.class);
	/**
	 * A flavor's MIME parameters do not tell flavors apart, so the two template copy flavors
	 * differ in their subtypes.
	 */
	public final DataFlavor XML_FLAVOR = flavor(
			"application/x-java-template-xml", AbstractTemplate.class);
	public final DataFlavor URI_FLAVOR = flavor(
			"application/x-java-template-uri", AbstractTemplate.class);
	public final DataFlavor PLAINTEXT_FLAVOR = flavor("text/plain", String.class);
	/**
	 * The standard Java string flavor, which differs from the text/plain flavor above even though
	 * both name String.
	 */
	public final DataFlavor PLAINTEXT_OLD_FLAVOR = DataFlavor.stringFlavor;
	public final DataFlavor URIS_FLAVOR = flavor("text/uri-list", String.class);
	public final DataFlavor PNG_FLAVOR = flavor("image/png", byte[].class);
	/**
	 * PIC_FLAVOR carries GIF bytes.
	 */
	public final DataFlavor PIC_FLAVOR = flavor("image/gif", byte[].class);
	public final DataFlavor PDF_FLAVOR = flavor("application/pdf", byte[].class);

	/**
	 * The exporter of each MIME type offered as bytes.
	 */
	public final Map<String, AbstractExportFileType> exportTypes = new HashMap<>();

	public boolean dragEnabled = true;

	public TransferConfig() {
		exportTypes.put("image/png", new ImageExportFileType(ImageIO
				.getImageWritersByFormatName("png").next().getOriginatingProvider()));
		exportTypes.put("image/gif", new GIFExportFileType());
		exportTypes.put("application/pdf", new PDFExportFileType());
		exportTypes.put("image/svg+xml", new SVGExportFileType());
	}

	private static DataFlavor flavor(String mimeType, Class<?> representation) {
		try {
			// Builds a type such as text/plain;class="java.lang.String" and resolves the class
			// through this class's loader. A class that loader cannot find becomes an
			// IllegalStateException.
			return new DataFlavor(mimeType + ";class=\"" + representation.getName()
					+ "\"", null, TransferConfig.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
