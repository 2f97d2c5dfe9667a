package unnamed;

import javax.swing.JFrame;

/**
 * A dialog of check boxes.
 */
public class bb {
	public static boolean a(JFrame frame, String title, String[] names, boolean[] chosen) {
		return false;
	}
}
