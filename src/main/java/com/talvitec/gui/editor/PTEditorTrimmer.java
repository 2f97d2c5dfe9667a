/*
 * Editor panel for a Document made of templates: a DocumentTree chooses an element, and that
 * selection decides what fills the top of the main split. Changes to the shared currentDocument
 * pointer run refresh, which hands the document to PTEditorControl and later selects its first
 * template; changes to selectedElement run updateEditor, which shows PTEditorControl for a
 * Template or the DomTextArea for a property node and rebinds the name and parameter fields.
 * showProblems spreads engine errors onto the elements' "errors" entries, where the text widgets
 * read them, and fills the ProblemModel table, opening the lower pane when it is collapsed. The
 * remaining methods forward tool and view actions to the control or edit the document through
 * commands.
 */
package com.talvitec.gui.editor;

import com.talvitec.gui.Main;
import com.talvitec.gui.ModePanel;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Element;
import com.talvitec.util.ObservablePointer;
import com.talvitec.util.files.FileHandle;

import java.awt.event.ActionEvent;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;

import unnamed.DescriptionRenderer;
import unnamed.TextAreaConfig;
import unnamed.DocumentTree;
import unnamed.RemoveTemplate;
import unnamed.TokenMarker;
import unnamed.PropertyNode;
import unnamed.PositionRenderer;
import unnamed.EpsWriter;
import unnamed.ClearErrors;
import unnamed.ErrorRange;
import unnamed.LayoutInstaller;
import unnamed.EngineError;
import unnamed.Template;
import unnamed.TreeElement;
import unnamed.InsertTemplate;

public class PTEditorTrimmer extends ModePanel {

  /**
   * Supplied by the caller and shared with the DocumentTree; selectedElement is created here and
   * also handed to that tree.
   */
  private ObservablePointer currentDocument;
  private ObservablePointer selectedElement;

  private PTEditorControl control;
  private DomTextArea textEditor;
  private ProblemModel problems;
  private DomTextField processField;
  private DomTextField parameterField;
  private FileHandle psFile;

  private JSplitPane mainSplit;
  private JPanel main;
  private JScrollPane treePane;
  private JTable problemTable;

  /**
   * The text area and file handle are built before the XML layout is inserted; treePane and
   * problemTable are touched only after builder.insert.
   */
  public PTEditorTrimmer(JFrame frame, ObservablePointer cd) throws Exception {

    selectedElement = new ObservablePointer();
    control = new PTEditorControl();
    problems = new ProblemModel();

    currentDocument = cd;
    currentDocument.addObserver(new Observer() {
      public final void update(Observable o, Object modelElement) {
        refreshFor(PTEditorTrimmer.this, (Document)modelElement);
      }
    });
    selectedElement.addObserver(new Observer() {
      public final void update(Observable o, Object modelElement) {
        updateEditorFor(PTEditorTrimmer.this, (Element)modelElement);
      }
    });

    TextAreaConfig config = TextAreaConfig.defaults();
    config.c_2 = 3;
    textEditor = new DomTextArea(config);
    textEditor.setMarker(new TokenMarker());

    psFile = new FileHandle(frame);
    psFile.a("eps", "Encapsulated PS File", true);

    LayoutInstaller builder = new LayoutInstaller(this);
    builder.insert("xml/PTEditorTrimmer.xml", this);

    treePane.setViewportView(new DocumentTree(currentDocument, selectedElement));

    problemTable.setModel(problems);
    TableColumnModel cmodel = problemTable.getColumnModel();
    cmodel.getColumn(0).setCellRenderer(new PositionRenderer());
    cmodel.getColumn(1).setCellRenderer(new DescriptionRenderer());
  }

  /**
   * Passes the gesture name and flag to control.a; each of the four actions below sends its own
   * gesture string with true.
   */
  public final void selectTool(String gesture, boolean selected) {
    control.a(gesture, selected);
  }
  
  
  public AbstractAction selectToolAction = new AbstractAction() {
    public final void actionPerformed(ActionEvent e) {
      selectTool("select-select-tool", true);
    }
  };

  public AbstractAction transitionToolAction = new AbstractAction() {
    public final void actionPerformed(ActionEvent e) {
      selectTool("select-transition-tool", true);
    }
  };

  public AbstractAction locationToolAction = new AbstractAction() {
    public final void actionPerformed(ActionEvent e) {
      selectTool("select-location-tool", true);
    }
  };

  public AbstractAction nailToolAction = new AbstractAction() {
    public final void actionPerformed(ActionEvent e) {
      selectTool("select-nail-tool", true);
    }
  };

  public final void actionC() {
    control.c();
  }

  public final void actionD() {
    control.d();
  }

  public final void actionE() {
    control.e();
  }

  public final void actionA3(float factor) {
    control.a_3(factor);
  }

  public final void actionF() {
    control.f();
  }

  public final void snapify() {
    control.snapify();
  }

  public final void savePostscriptOfSelected() {
    Template t = getSelectedTemplate();
    if (t != null) {
      savePostscript(t);
    }
  }

  /**
   * Returns with no output when psFile.a returns false. The stream is closed in the finally block
   * even when writing fails, and any exception ends up in Main.infoError with its message.
   */
  public final void savePostscript(Template t) {
    try {
      if (!psFile.a("Save Postscript", "eps")) {
        return;
      }
      OutputStream os = psFile.a_7();
      try {
        EpsWriter pw = new EpsWriter(os, getDocumentName());
        t.a(pw);
      } finally {
        os.close();
      }
    } catch (Exception ex) {
      Main.infoError.a("Error Saving Templates as Postscript: "+ex.getMessage());
    }
  }

  // Smallest i for which no child is named "P<i>"
  private String nextProcessName() {
    TreeElement system = getDocument();
    // Starting at -1 makes P0 the first candidate; each candidate rescans every child. Children
    // named P0, P1 and Q give P2.
    int i = -1;
    TreeElement child;
    do {
      i++;
      child = system.first;
      while (child!=null && !child.get("name").equals(new StringBuffer("P").append(i).toString())) {
        child = child.next;
      }
    } while (child != null);
    return "P"+i;
  }

  /**
   * The new template is inserted after the current last one through a document command and then
   * passed to selectedElement.b.
   */
  public final void addProcess() {
    String name = nextProcessName();
    Document doc = getDocument();
    Template t = doc.newTemplate();
    t.set("name", name);
    doc.execute(new InsertTemplate(doc, doc.lastTemplate(), t));
    selectedElement.b(t);
  }

  public final Template getSelectedTemplate() {
    Element elem = (Element)selectedElement.a;
    // Follows parent until a Template or null is reached. When no Template is found, null is returned.
    while (elem != null && !(elem instanceof Template)) {
      elem = elem.parent;
    }
    return (Template)elem;
  }

  public final void removeSelected() {
    Template t = getSelectedTemplate();
    if (t != null) {
      getDocument().execute(new RemoveTemplate(t));
      // After removal the selection moves to the document's first child.
      selectedElement.b(getDocument().first);
    }
  }

  private void refresh() {
    control.a(getDocument());
    // Runs later on the event thread. It selects the document's first child, which must be a Template or the cast
    // fails, and moves the divider fully down, giving all space to the top component.
    SwingUtilities.invokeLater(new Runnable() {
      public final void run() {
        Template entry = (Template)getDocument(PTEditorTrimmer.this).first;
        getSelectedElementPointer(PTEditorTrimmer.this).b(entry);
        getMainSplit(PTEditorTrimmer.this).setDividerLocation(1.0d);
      }
    });
  }

  private String getDocumentName() {
    return getDocument().get("#name").toString();
  }

  /**
   * A null selection or the document itself only passes null to the control and leaves the layout
   * as it is. A Template goes into main with the control; a property node of a Template goes into
   * main as text; a property node under any other parent replaces the top component with the text
   * area alone and leaves the name and parameter fields bound as before. The divider position is
   * read first and restored after each swap so it does not jump.
   */
  private void updateEditor() {
    Element elem = (Element)selectedElement.a;
    if (elem == null || elem == getDocument()) {
      control.a((Template)null);
    } else {
      int location = mainSplit.getDividerLocation();
      main.remove(control);
      main.remove(textEditor);
      Template t;
      if (elem instanceof Template) {
        main.add(control);
        t = (Template)elem;
        control.a(t);
      } else {
        // Checked only when assertions are enabled; otherwise a selection of any other kind fails
        // at the cast on the next line.
        assert (elem instanceof PropertyNode);
        PropertyNode node = (PropertyNode)elem;
        Element parent = node.parent;
        control.a((Template)null);
        textEditor.setElement(getDocument(), parent, node.key());
        if (!(parent instanceof Template)) {
          mainSplit.setTopComponent(textEditor);
          mainSplit.setDividerLocation(location);
          return;
        }
        main.add(textEditor);
        t = (Template)parent;
      }
      mainSplit.setTopComponent(main);
      mainSplit.setDividerLocation(location);
      // Rebinding commits any pending text in these fields to the previously bound template before
      // switching.
      processField.setElement(getDocument(), t, "name");
      parameterField.setElement(getDocument(), t, "parameter");
    }
  }

  private Document getDocument() {
    return (Document)currentDocument.a;
  }

  public final void actionA(boolean b) {
    control.a(b);
  }

  public final void setControlFlag(boolean b) {
    control.a_4 = b;
  }

  public final void actionA() {
    control.a();
  }

  public final void actionB() {
    control.b();
  }

  /**
   * Flushes the text area and both fields into the document, each writing only if its text differs
   * from the stored value.
   */
  public final void commitFields() {
    textEditor.commitText();
    processField.updateElement();
    parameterField.updateElement();
  }

  // Character offset of a 1-based line and column in text
  private static int offsetOf(String text, int line, int column) {
    int res = text.length();
    for (int i=0 ; i<res ; i++) {
      if (line == 1) {
        if (column == 1 || text.charAt(i) == '\n') {
          return i;
        } else {
          column--;
        }
      } else {
        if (text.charAt(i) == '\n') {
          line--;
        }
      }
    }
    return res;
  }

  /**
   * Clears all "errors" entries first, so elements with no new error lose their old underlines.
   * Ranges are grouped per element and each group is set once; errors whose path does not resolve
   * get no range but still appear in the table.
   */
  public final void showProblems(Vector errors) {
    int nracts = errors.size();

    Document doc = getDocument();
    doc.visit(new ClearErrors());

    Map emap = new HashMap();
    for (Object o : errors) {
      EngineError error = (EngineError)o;
      Element errorElement = doc.resolve(error.path);
      if (errorElement == null) {
        continue;
      }
      ErrorRange xerror;
      if (errorElement instanceof PropertyNode) {
        // The node's value must be a String here, or the cast fails.
        String text = (String)((PropertyNode)errorElement).value;
        xerror = new ErrorRange(offsetOf(text, error.line, error.column),
                                 offsetOf(text, error.lastLine, error.lastColumn),
                                 error.message);
      } else {
        xerror = new ErrorRange(0, 0, error.message);
      }
      Vector v = (Vector)emap.get(errorElement);
      if (v == null) {
        v = new Vector();
        emap.put(errorElement, v);
      }
      v.add(xerror);
    }
    for (Object o : emap.entrySet()) {
      Map.Entry entry = (Map.Entry)o;
      ((Element)entry.getKey()).set("errors", entry.getValue());
    }

    problems.setProblems(errors, getDocument());

    // The lower pane is opened only when the divider sits at or past its maximum, sized for
    // min(errors+1, 7) rows: 3 errors with row height 16 and margin 1 give 4*17+1 = 69 pixels
    // above the bottom.
    if (nracts > 0) {
      if (mainSplit.getDividerLocation() >= mainSplit.getMaximumDividerLocation()) {
        int mainSplitHeight = mainSplit.getHeight() - mainSplit.getDividerSize();
        int x = Math.min((nracts+1),7);
        int normalSize = x * (problemTable.getRowHeight() + problemTable.getRowMargin()) + 1;
        mainSplit.setDividerLocation(mainSplitHeight - normalSize);
      }
    }
  }

  /**
   * These static helpers serve the anonymous observers and Runnable; refreshFor and
   * updateEditorFor ignore their second argument and read the pointers' current values.
   */
  public static void refreshFor(PTEditorTrimmer target, Document doc) {
    target.refresh();
  }

  public static void updateEditorFor(PTEditorTrimmer target, Element elem) {
    target.updateEditor();
  }

  public static Document getDocument(PTEditorTrimmer target) {
    return target.getDocument();
  }

  public static ObservablePointer getSelectedElementPointer(PTEditorTrimmer target) {
    return target.selectedElement;
  }

  public static JSplitPane getMainSplit(PTEditorTrimmer target) {
    return target.mainSplit;
  }
}
