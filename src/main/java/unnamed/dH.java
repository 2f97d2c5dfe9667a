package unnamed;

import javax.swing.ImageIcon;
import javax.swing.JWindow;

/**
 * The splash window.
 */
public class dH extends JWindow {
	public dH(ImageIcon logo, String text) {
	}

	public void a() {
	}
}
