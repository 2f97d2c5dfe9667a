/*
 * Binds a single-line text field to one property, named by key, of an Element and writes edits
 * back through the Document. Changes to that property's node replace the field text through
 * textListener; the field's own text is written back on focus loss and on the field's action event
 * (Enter) by updateElement, which executes a SetProperty only when the text differs. A right-click
 * popup offers "Show error(s)", which lists the ranges stored under the node's "errors" entry in a
 * message.
 */
package com.talvitec.gui.editor;

import com.talvitec.gui.Main;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.EventListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import unnamed.SetProperty;
import unnamed.PropertyNode;
import unnamed.ErrorRange;
import unnamed.EventAdapter;

public class DomTextField extends JTextField {

  private Document document;
  private Element element;
  private String key;
  private JPopupMenu popupMenu;
  private JMenuItem showErrorsItem;

  /**
   * Registered on element.node(key) directly, unlike the text area which listens on the prototype;
   * it copies the new value into the field.
   */
  public EventListener textListener;

  public DomTextField() {
    textListener = new EventAdapter() {
      public final void propertyChanged(PropertyNode node, Object was, Object is) {
        setText(is.toString());
      }
    };
    addFocusListener(new FocusAdapter() {
      public final void focusLost(FocusEvent e) {
        updateElement();
      }
    });
    popupMenu = new JPopupMenu();
    showErrorsItem = new JMenuItem("Show error(s)");
    showErrorsItem.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        showErrorsOf(DomTextField.this);
      }
    });
    popupMenu.add(showErrorsItem);
    addMouseListener(new MouseAdapter() {
      public final void mouseReleased(MouseEvent e) {
        showPopupIfTrigger(e);
      }
      public final void mousePressed(MouseEvent e) {
        showPopupIfTrigger(e);
      }
      private void showPopupIfTrigger(MouseEvent e) {
        if (e.isPopupTrigger()) {
          JPopupMenu popupOfDomTextField = popupOf(DomTextField.this);
          popupOfDomTextField.show(e.getComponent(), e.getX(), e.getY());
        }
      }
    });
    // JTextField fires this when Enter is pressed, so Enter commits the same way as losing focus.
    addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        updateElement();
      }
    });
  }

  /**
   * A missing "errors" entry gives an empty vector, so showErrors then prints only its header
   * line.
   */
  private Vector getErrors() {
    Vector errors = (Vector)element.node(key).get("errors");
    return errors == null ? new Vector() : errors;
  }

  /**
   * Flushes pending text to the old element before switching. A missing property is created as ""
   * by a plain element.set, not through document.execute, so the field always has a value to show
   * and listen to.
   */
  public void setElement(Document doc, Element t, String k) {
    updateElement();

    if (element != null) {
      element.node(key).removeListener(textListener);
    }

    document = doc;
    element = t;
    key = k;

    if (element != null) {
      if (!element.has(key)) {
        element.set(key, "");
      }
      element.node(key).addListener(textListener);
      setText(element.get(key).toString());
    }
  }

  /**
   * The String text is compared with the stored Object by equals, so any stored value that is not
   * an equal String leads to a SetProperty being executed.
   */
  public void updateElement() {
    if (element != null) {
      String is = getText();
      Object was = element.get(key);
      if (!is.equals(was)) {
        SetProperty edit = new SetProperty(element, key, is);
        document.execute(edit);
      }
    }
  }

  /**
   * Builds one line per stored range, printing its a, b and a_2 after the header, and shows the
   * whole text with Main.showMessage.
   */
  private void showErrors() {
    Vector errors = getErrors();
    StringBuffer b = new StringBuffer();
    b.append("ParseErrors:\n");
    for (int i=0 ; i<errors.size() ; i++) {
      ErrorRange e = (ErrorRange)errors.get(i);
      b.append(e.a+" - "+e.b+":   "+e.a_2+"\n");
    }
    Main.showMessage(b.toString());
  }

  public static void showErrorsOf(DomTextField target) {
    target.showErrors();
  }

  /**
   * Used by the mouse listener; the popup is built once in the constructor and reused.
   */
  public static JPopupMenu popupOf(DomTextField target) {
    return target.popupMenu;
  }
}
