/*
 * Checks the text editor, the tree and the problem table of the editor in the shared window. show
 * puts a declaration into the current document through a SetProperty command and then points the
 * editor's selectedElement at the declaration node. tip asks the text area for the tooltip at a
 * character offset, using a mouse event one pixel inside that character's bounds. cell renders row
 * 0 of a table column to read its text.
 */
package com.talvitec.gui.editor;

import static com.talvitec.TestApp.*;
import static org.junit.Assert.*;

import com.talvitec.gui.SystemInspector;
import com.talvitec.model.core2.Document;
import com.talvitec.util.ObservablePointer;
import java.awt.*;
import java.awt.event.*;
import java.awt.image.*;
import java.util.Vector;
import javax.swing.*;
import org.junit.*;
import unnamed.*;

/** The text editor, tree and problems in the program. */
public class TextTest {
	SystemInspector si;
	PTEditorTrimmer ed;
	DomTextArea ta;
	Document d;

	@Before
	public void up() throws Exception {
		si = start();
		ed = field(si, "editor");
		ta = field(ed, "textEditor");
	}

	void show(String s) throws Exception {
		d = (Document)((ObservablePointer)field(si, "currentDocument")).a;
		d.execute(new SetProperty(d, "declaration", s));
		((ObservablePointer)field(ed, "selectedElement")).b(d.node("declaration"));
	}

	String tip(int o) throws Exception {
		Rectangle r = ta.modelToView2D(o).getBounds();
		return ta.getToolTipText(new MouseEvent(ta, 0, 0, 0, r.x + 1, r.y + 1, 0, false));
	}

	String cell(JTable t, int c) {
		return ((JLabel)t.prepareRenderer(t.getCellRenderer(0, c), 0, c)).getText();
	}

	@Test
	public void problems() throws Exception {
		edt(() -> {
			show("int x;\nclock c;");
			Vector<EngineError> v = new Vector<>();
			v.add(new EngineError("warning", "declaration", 2, 1, 2, 5, "bad"));
			ed.showProblems(v);
			ta.setSize(200, 60);
			assertEquals(7, ta.d(1));
			assertEquals(6, ta.e(0));
			assertEquals(15, ta.e(1));
			assertEquals("bad", tip(9));
			assertNull(tip(2));
			JTable t = field(ed, "problemTable");
			assertEquals("Declarations", cell(t, 0));
			assertEquals("Warning: bad", cell(t, 1));
			// The painted image is scanned for pure red and pure blue pixels, and both must appear
			// while the problem is shown.
			BufferedImage img = new BufferedImage(200, 60, 1);
			ta.paint(img.getGraphics());
			int[] px = img.getRGB(0, 0, 200, 60, null, 0, 200);
			String c = "";
			for (int x : px)
				c += x == 0xffff0000 ? "r" : x == 0xff0000ff ? "b" : "";
			assertTrue(c.contains("r") && c.contains("b"));
			((ObservablePointer)field(ed, "selectedElement")).b(d.first);
			// With the first template selected, an error on its parameter is added, which the
			// parameter field's popup then offers to show.
			v.add(new EngineError("error", "0/parameter", 1, 1, 1, 3, "no id"));
			ed.showProblems(v);
			return null;
		});
		JMenuItem show = (JMenuItem)DomTextField.popupOf(field(ed, "parameterField")).getComponent(0);
		// The popup item is clicked later because it opens a modal dialog with the error text.
		later(show::doClick);
		assertTrue(dialog("OK").contains("no id"));
	}

	@Test
	public void treeLabels() throws Exception {
		edt(() -> {
			show("");
			JTree tr = (JTree)((JScrollPane)field(ed, "treePane")).getViewport().getView();
			// Renaming the first template to Q7 must show up in the tree's row labels.
			d.execute(new SetProperty(d.first, "name", "Q7"));
			String s = "";
			for (int i = 0; i < tr.getRowCount(); i++)
				s += tr.convertValueToText(tr.getPathForRow(i).getLastPathComponent(), false, false, false, i, false) + ",";
			// Rows read: Project, its Declarations, the template Q7 and its Declarations, any rows
			// after those, then Process assignment and System declaration.
			assertTrue(s, s.matches("Project,Declarations,Q7,Declarations,.*Process assignment,System declaration,"));
			// Selecting row 2, the template, must set selectedElement to it.
			tr.setSelectionRow(2);
			assertSame(d.first, ((ObservablePointer)field(ed, "selectedElement")).a);
			return null;
		});
	}

	@Test
	public void typedText() throws Exception {
		edt(() -> {
			show("int x;");
			int v = d.a_4;
			ta.setText("int y;");
			// Focus loss is sent to every focus listener directly; that must commit the typed text
			// to the document.
			for (FocusListener l : ta.getFocusListeners())
				l.focusLost(new FocusEvent(ta, FocusEvent.FOCUS_LOST));
			assertEquals("int y;", d.get("declaration"));
			assertEquals(v + 1, d.a_4);
			ta.setSize(200, 60);
			ta.paint(new BufferedImage(200, 60, 1).getGraphics());
			// After the commit, no problem is shown at offset 2.
			assertNull(tip(2));
			// Undo restores both the document and the text in the text area.
			si.undoAction.actionPerformed(null);
			assertEquals("int x;", ta.getText());
			return null;
		});
	}
}
