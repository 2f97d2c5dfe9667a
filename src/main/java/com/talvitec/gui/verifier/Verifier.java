/*
 * Holds the query list as String arrays of formula, comment and result mark, and edits them in
 * place: selecting a row loads its formula and comment, and typing writes them back and sets
 * changed. check() sends the selected queries, or all queries when none are selected, to the
 * engine through the inspector, with the whole query text alongside, and show() posts each result
 * to the event thread, marking its row and appending to the status. Queries load from and save to
 * .q files as one line each, preceded by their comment as "//" lines, and a_3() guards unsaved
 * edits.
 */
package com.talvitec.gui.verifier;

import com.talvitec.engine.Engine;
import com.talvitec.gui.Main;
import com.talvitec.gui.SystemInspector;
import com.talvitec.model.core2.Document;
import com.talvitec.util.files.FileHandle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import unnamed.LoadedModel;
import unnamed.EngineTask;
import unnamed.EngineException;

/**
 * The Verifier tab: the query list (formula, comment and last result each), its checks and .q files.
 */
public class Verifier extends JPanel {
	private SystemInspector inspector;
	/**
	 * Each element is {formula, comment, mark}, where mark is null until checked.
	 */
	private DefaultListModel<String[]> queries = new DefaultListModel<String[]>();
	private JList<String[]> list = new JList<String[]>(queries);
	private JTextArea formula = new JTextArea(), comment = new JTextArea(), status = new JTextArea();
	private JLabel engine = new JLabel("Engine:");
	private Verification verification = new Verification();
	private FileHandle file;
	/**
	 * changed means edits not yet saved; busy stops loading a selection into the text areas from
	 * writing back.
	 */
	private boolean changed, busy;

	public Verifier(SystemInspector inspector) {
		super(new GridLayout(4, 1));
		this.inspector = inspector;
		file = new FileHandle(inspector);
		file.a("q", "Queries", true);
		JPanel buttons = new JPanel(new GridLayout(0, 1));
		buttons.add(new JButton(new AbstractAction("Check") {
			public final void actionPerformed(ActionEvent e) {
				check();
			}
		}));
		buttons.add(new JButton(new AbstractAction("Insert") {
			public final void actionPerformed(ActionEvent e) {
				insert();
			}
		}));
		buttons.add(new JButton(new AbstractAction("Remove") {
			public final void actionPerformed(ActionEvent e) {
				remove();
			}
		}));
		box("Overview", new JScrollPane(list), buttons, "East");
		box("Query", new JScrollPane(formula), null, null);
		box("Comment", new JScrollPane(comment), null, null);
		box("Status", new JScrollPane(status), engine, "North");
		status.setEditable(false);
		list.setCellRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList l, Object v, int i, boolean s, boolean f) {
				String[] q = (String[])v;
				// A row shows its mark, such as "[T] ", then the formula, or "<empty>" for a blank
				// formula.
				String text = (q[2] == null ? "" : q[2]) + (q[0].isEmpty() ? "<empty>" : q[0]);
				return super.getListCellRendererComponent(l, text, i, s, f);
			}
		});
		list.addListSelectionListener(new ListSelectionListener() {
			public final void valueChanged(ListSelectionEvent e) {
				String[] q = list.getSelectedValue();
				busy = true;
				formula.setText(q == null ? "" : q[0]);
				comment.setText(q == null ? "" : q[1]);
				busy = false;
			}
		});
		DocumentListener edit = new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				String[] q = list.getSelectedValue();
				if (!busy && q != null) {
					// Newlines become spaces so the formula stays on one line, which the .q reader
					// needs.
					q[0] = formula.getText().replace('\n', ' ');
					q[1] = comment.getText();
					changed = true;
					list.repaint();
				}
			}

			public void removeUpdate(DocumentEvent e) {
				insertUpdate(e);
			}

			public void changedUpdate(DocumentEvent e) {
			}
		};
		formula.getDocument().addDocumentListener(edit);
		comment.getDocument().addDocumentListener(edit);
	}

	private void box(String title, Component c, Component side, String where) {
		JPanel b = new JPanel(new BorderLayout());
		b.setBorder(BorderFactory.createTitledBorder(title));
		b.add(c);
		if (side != null) {
			b.add(side, where);
		}
		add(b);
	}

	private void insert() {
		// The new query goes after the selection, or at the end when nothing is selected (index -1
		// plus 1 gives 0), and is selected so typing fills it.
		int i = list.getSelectedIndex() + 1;
		queries.add(i == 0 ? queries.size() : i, new String[] {"", "", null});
		list.setSelectedIndex(i == 0 ? queries.size() - 1 : i);
		changed = true;
	}

	private void remove() {
		int[] s = list.getSelectedIndices();
		// Removal runs from the highest selected index down so earlier removals don't shift the
		// indices still to remove.
		for (int i = s.length - 1; i >= 0; i--) {
			queries.remove(s[i]);
			changed = true;
		}
	}

	private void check() {
		int[] s = list.getSelectedIndices();
		// qs holds the list's own arrays, so marks written to them show up in the rows.
		final String[][] qs = new String[s.length == 0 ? queries.size() : s.length][];
		String t = "";
		// The spec joins every formula, one per line, whatever the selection.
		for (int i = 0; i < queries.size(); i++) {
			t += queries.get(i)[0] + "\n";
		}
		for (int i = 0; i < qs.length; i++) {
			qs[i] = queries.get(s.length == 0 ? i : s[i]);
		}
		final String spec = t;
		// Asked here, on the event thread, as it may show a dialog.
		final boolean up = inspector.a_5();
		final Document d = up ? inspector.a() : null;
		inspector.submit(new EngineTask() {
			public void a(Engine e) throws Exception {
				// With no model, only the message is posted and the loop does not run.
				LoadedModel m = up ? inspector.a_6(d) : inspector.getSystem();
				if (m == null) {
					show(null, null, "There is no uploaded model.");
				}
				for (int i = 0; m != null && i < qs.length; i++) {
					try {
						// A 'T' reply counts as satisfied and any other character as not
						// satisfied; an EngineException marks the query "[E] " with its message.
						boolean r = e.verify(m, spec, qs[i][0], verification) == 'T';
						show(qs[i], r ? "[T] " : "[F] ", r ? "Property is satisfied." : "Property is not satisfied.");
					} catch (EngineException x) {
						show(qs[i], "[E] ", x.getMessage());
					}
				}
			}
		});
	}

	private void show(final String[] q, final String mark, final String text) {
		// Called from the engine task, so the mark and status changes are posted to the event
		// thread.
		EventQueue.invokeLater(new Runnable() {
			public final void run() {
				if (q != null) {
					q[2] = mark;
					a(q[0] + ": " + text);
				} else {
					a(text);
				}
				list.repaint();
			}
		});
	}

	public void a() {
		// Clears every result mark and the status text.
		for (int i = 0; i < queries.size(); i++) {
			queries.get(i)[2] = null;
		}
		status.setText("");
		list.repaint();
	}

	public void a(String line) {
		status.append(line + "\n");
	}

	public void b(String name) {
		engine.setText("Engine: " + name);
	}

	public void a(JMenu options) {
		JMenu order = new JMenu("Search order");
		ButtonGroup g = new ButtonGroup();
		// Both radio items share a group, with breadth-first selected initially to match the false
		// default of depthFirst.
		for (int i = 0; i < 2; i++) {
			final boolean depth = i == 1;
			JRadioButtonMenuItem item = new JRadioButtonMenuItem(depth ? "Depth first" : "Breadth first", !depth);
			item.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent e) {
					verification.depthFirst = depth;
				}
			});
			g.add(item);
			order.add(item);
		}
		options.add(order);
	}

	public boolean a_3() {
		if (!changed) {
			return true;
		}
		int choice = JOptionPane.showOptionDialog(inspector, "The queries were not saved. Save them now?",
			"Save queries", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null,
			new Object[] {"Save", "Don't save", "Cancel"}, null);
		// Save returns save's outcome, "Don't save" (1) returns true, and Cancel or closing the
		// dialog (-1) returns false.
		return choice == 1 || choice == 0 && save(false);
	}

	public void a(URL url) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
		queries.clear();
		String line, c = "";
		// Trimmed "//" lines collect into a comment joined by newlines and attach to the next
		// non-empty line, which becomes a query; "//a", "//b", "E<> x" gives query "E<> x" with
		// comment "a\nb". Blank lines are skipped, and a trailing comment with no query is
		// dropped.
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.startsWith("//")) {
				c += (c.isEmpty() ? "" : "\n") + line.substring(2).trim();
			} else if (!line.isEmpty()) {
				queries.addElement(new String[] {line, c, null});
				c = "";
			}
		}
		in.close();
		file.a(url.getFile());
		changed = false;
	}

	private boolean save(boolean as) {
		// When saving as, or when c() returns null, file.a must return true or nothing is written.
		if ((as || file.c() == null) && !file.a("Save Queries", "q")) {
			return false;
		}
		try {
			PrintWriter out = new PrintWriter(file.a_7());
			try {
				for (int i = 0; i < queries.size(); i++) {
					String[] q = queries.get(i);
					// Queries are separated by a blank line, and each comment line gets "//";
					// comment "a\nb" with formula "E<> x" writes "//a\n//b\nE<> x\n", which the
					// reader turns back into the same query.
					out.print((i > 0 ? "\n" : "") + (q[1].isEmpty() ? "" : "//" + q[1].replace("\n", "\n//") + "\n")
						+ q[0] + "\n");
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// On failure the error is reported and changed stays set.
			Main.infoError.a(e.getMessage());
			return false;
		}
		changed = false;
		return true;
	}

	public AbstractAction newQueriesAction = new AbstractAction() {
		public void actionPerformed(ActionEvent e) {
			if (a_3()) {
				queries.clear();
				file.a_3();
				changed = false;
			}
		}
	};

	public AbstractAction openQueriesAction = new AbstractAction() {
		public void actionPerformed(ActionEvent e) {
			if (a_3() && file.a_5("Open Queries")) {
				try {
					// The chosen path is read through a "file:" URL by the same loader.
					a(new URL("file:" + file.c()));
				} catch (IOException x) {
					Main.infoError.a(x.getMessage());
				}
			}
		}
	};

	public AbstractAction saveQueriesAction = new AbstractAction() {
		public void actionPerformed(ActionEvent e) {
			save(false);
		}
	};

	public AbstractAction saveQueriesAsAction = new AbstractAction() {
		public void actionPerformed(ActionEvent e) {
			save(true);
		}
	};
}
