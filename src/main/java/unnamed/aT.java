package unnamed;

import com.talvitec.util.ObservablePointer;

import javax.swing.JTree;

/**
 * The document tree.
 */
public class aT extends JTree {
	public aT(ObservablePointer document, ObservablePointer selected) {
	}
}
