/*
 * Shows one check box per name, ticked from chosen, in an OK/Cancel dialog; chosen must be at
 * least as long as names.
 */
package unnamed;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * A dialog of check boxes, OK / Cancel.
 */
public class CheckBoxDialog {
	public static boolean show(JFrame frame, String title, String[] names, boolean[] chosen) {
		JCheckBox[] b = new JCheckBox[names.length];
		for (int i = 0; i < b.length; i++) {
			b[i] = new JCheckBox(names[i], chosen[i]);
		}
		// Cancel or closing returns false and leaves chosen untouched; only OK copies the ticks
		// back.
		if (JOptionPane.showConfirmDialog(frame, b, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != 0) {
			return false;
		}
		for (int i = 0; i < b.length; i++) {
			chosen[i] = b[i].isSelected();
		}
		return true;
	}
}
