package unnamed;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the description column of the problem table.
 */
public class Z extends DefaultTableCellRenderer {
}
