package unnamed;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the position column of the problem table.
 */
public class cH extends DefaultTableCellRenderer {
}
