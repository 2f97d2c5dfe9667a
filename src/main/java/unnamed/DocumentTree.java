/*
 * Shows the current document as a fully expanded JTree: the document at the root, then its
 * declaration, each template with its declaration beneath it, then instantiation and system. It
 * observes two pointers: a new document moves the "#version" listener onto it and rebuilds, and a
 * new selection selects the matching node. Every version change rebuilds as well. Selections made
 * by the user go back into the selection pointer, and the busy flag keeps the tree's own
 * selections from echoing back.
 */
package unnamed;

import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.EventListener;
import com.talvitec.util.ObservablePointer;

import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The document tree, each node labelled by its "#tree.label"; rebuilt on every document change.
 */
public class DocumentTree extends JTree implements Observer, TreeSelectionListener {
	private ObservablePointer document, selected;
	private Document doc;
	/**
	 * True while the tree changes its own model or selection, so valueChanged does not write back
	 * to selected and trigger another update.
	 */
	private boolean busy;
	private EventListener changed = new EventAdapter() {
		public void propertyChanged(PropertyNode node, Object was, Object is) {
			build();
			// A selection no longer in the system, such as a template taken out by Undo, moves to the first child.
			if (selected.a != null && isSelectionEmpty()) {
				// With no templates, doc.first is null and the selection is cleared.
				selected.b(doc.first);
			}
		}
	};

	public DocumentTree(ObservablePointer document, ObservablePointer selected) {
		super(new DefaultMutableTreeNode());
		this.document = document;
		this.selected = selected;
		document.addObserver(this);
		selected.addObserver(this);
		addTreeSelectionListener(this);
		update(document, null);
	}

	public static String label(Element e) {
		Object key = e.get("#tree.label");
		// "#tree.label" names another property that holds the text: if it is "name", the element's
		// name is shown; a missing target property shows as "null".
		return key == null ? null : String.valueOf(e.get(key.toString()));
	}

	public String convertValueToText(Object v, boolean sel, boolean exp, boolean leaf, int row, boolean focus) {
		Object e = ((DefaultMutableTreeNode)v).getUserObject();
		return e instanceof Element ? label((Element)e) : "";
	}

	public void update(Observable o, Object value) {
		if (o == document) {
			if (doc != null) {
				// Detaching from the old document first stops its version changes from rebuilding
				// this tree.
				doc.node("#version").removeListener(changed);
			}
			doc = (Document)document.a;
			if (doc != null) {
				doc.node("#version").addListener(changed);
			}
			build();
		} else {
			select();
		}
	}

	private void build() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(doc);
		if (doc != null) {
			root.add(new DefaultMutableTreeNode(doc.node("declaration")));
			for (TreeElement k = doc.first; k != null; k = k.next) {
				DefaultMutableTreeNode t = new DefaultMutableTreeNode(k);
				t.add(new DefaultMutableTreeNode(k.node("declaration")));
				root.add(t);
			}
			root.add(new DefaultMutableTreeNode(doc.node("instantiation")));
			root.add(new DefaultMutableTreeNode(doc.node("system")));
		}
		busy = true;
		((DefaultTreeModel)getModel()).setRoot(root);
		// Expanding a row adds rows, so getRowCount grows and the loop also reaches nested rows.
		for (int i = 0; i < getRowCount(); i++) {
			expandRow(i);
		}
		busy = false;
		select();
	}

	private void select() {
		busy = true;
		clearSelection();
		Enumeration<?> all = ((DefaultMutableTreeNode)getModel().getRoot()).breadthFirstEnumeration();
		while (all.hasMoreElements()) {
			DefaultMutableTreeNode n = (DefaultMutableTreeNode)all.nextElement();
			// Matching is by identity; when nothing matches, the selection stays empty, which the
			// version listener checks.
			if (selected.a != null && n.getUserObject() == selected.a) {
				setSelectionPath(new TreePath(n.getPath()));
			}
		}
		busy = false;
	}

	public void valueChanged(TreeSelectionEvent e) {
		if (!busy && getSelectionPath() != null) {
			selected.b(((DefaultMutableTreeNode)getSelectionPath().getLastPathComponent()).getUserObject());
		}
	}
}
