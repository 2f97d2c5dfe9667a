package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the description column of the problem table, warnings in orange.
 */
public class DescriptionRenderer extends DefaultTableCellRenderer {
	public Component getTableCellRendererComponent(JTable t, Object v, boolean s, boolean f, int r, int c) {
		Problem p = (Problem)v;
		setForeground(p.warning ? new Color(200, 110, 0) : null);
		return super.getTableCellRendererComponent(t, (p.warning ? "Warning: " : "") + p.message, s, f, r, c);
	}
}
