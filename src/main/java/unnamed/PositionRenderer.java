/*
 * Renders a problem's element as the name of its enclosing template, a colon and the element's
 * tree label, or the property key when there is no label. A problem whose element is null shows an
 * empty cell.
 */
package unnamed;

import com.talvitec.model.core2.Element;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the position column of the problem table, as "P0: guard" or "Declarations".
 */
public class PositionRenderer extends DefaultTableCellRenderer {
	public Component getTableCellRendererComponent(JTable t, Object v, boolean s, boolean f, int r, int c) {
		Element e = ((Problem)v).element;
		String p = "";
		if (e != null) {
			for (Element x = e.parent; x != null; x = x.parent) {
				if (x instanceof Template) {
					p = x.get("name") + ": ";
				}
			}
			String l = DocumentTree.label(e);
			p += l != null ? l : e instanceof PropertyNode ? ((PropertyNode)e).key() : "";
		}
		return super.getTableCellRendererComponent(t, p, s, f, r, c);
	}
}
