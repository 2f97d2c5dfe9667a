package unnamed;

import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * The writer that a template is written through as Encapsulated PostScript.
 */
public class EpsWriter extends PrintWriter {
	public String title;

	public EpsWriter(OutputStream out, String title) {
		super(out);
		this.title = title;
	}
}
