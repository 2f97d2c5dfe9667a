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
			for (Element x = e.b; x != null; x = x.b) {
				if (x instanceof Template) {
					p = x.a_3("name") + ": ";
				}
			}
			String l = DocumentTree.a(e);
			p += l != null ? l : e instanceof PropertyNode ? ((PropertyNode)e).a_9() : "";
		}
		return super.getTableCellRendererComponent(t, p, s, f, r, c);
	}
}
