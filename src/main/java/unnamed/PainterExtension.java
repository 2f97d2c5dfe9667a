package unnamed;

import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * An extension of a text area's painter: told of every painted line, asked for tool tips.
 */
public interface PainterExtension {
	void install(MarkedTextArea area, PainterExtension next);

	void a(Vector errors);

	void a(Graphics g, int line, int y);

	String a(MouseEvent e);
}
