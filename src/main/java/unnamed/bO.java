package unnamed;

import java.awt.FontMetrics;

import javax.swing.JPopupMenu;
import javax.swing.JTextArea;

/**
 * A text area with a token marker and painter extensions.
 */
public class bO extends JTextArea {
	public JPopupMenu a_5 = new JPopupMenu();
	public Painter a_4 = new Painter();

	public class Painter {
		public FontMetrics a_8;

		public void a(aL$1 extension) {
		}
	}

	public bO(aR config) {
	}

	public void a(bE marker) {
	}

	public void a(String text) {
	}

	public String a_6() {
		return null;
	}

	public void c_3(int offset) {
	}

	public int d(int line) {
		return 0;
	}

	public int e(int line) {
		return 0;
	}

	public int a_3(int line, int offset) {
		return 0;
	}

	public int d(int x, int y) {
		return 0;
	}
}
