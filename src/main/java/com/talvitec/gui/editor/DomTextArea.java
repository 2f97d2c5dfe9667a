/*
 * Binds this text area to one property, named by key, of an Element in a Document, and keeps the
 * two in step. setElement commits any pending text to the old element, moves the two listeners
 * from the old prototype's nodes to the new one, then loads the text and the error list. Edits go
 * back to the model only through commitText, on focus loss or a call from outside, as one execute
 * call that clears the node's "errors" and sets the new text. The painter built in the constructor
 * draws a red line under each stored error range and looks up the range under the mouse.
 */
package com.talvitec.gui.editor;

import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.EventListener;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JPopupMenu;

import unnamed.PainterExtension;
import unnamed.TextAreaConfig;
import unnamed.SetProperty;
import unnamed.MarkedTextArea;
import unnamed.PropertyNode;
import unnamed.ErrorRange;
import unnamed.EventAdapter;

public class DomTextArea extends MarkedTextArea {

  /**
   * All four are set together by setElement; a null element means nothing is bound, and commitText
   * then does nothing.
   */
  private Document document;
  private Element element;
  private String key;
  private PainterExtension errorPainter;

  /**
   * While an element is bound, this is registered on the key node of element.prototype (not of
   * element itself), and it reloads the text when that node reports a change.
   */
  public EventListener textListener;
  private EventListener errorsListener;

  public DomTextArea(TextAreaConfig config) {
    super(config);

    // Underlines the error ranges in red and shows their messages
    errorPainter = new PainterExtension() {
      public MarkedTextArea area;
      public PainterExtension next;
      public Vector errors;
      public int baseY;

      // Keeps the owner and the next extension in the chain, so painting and mouse lookups fall
      // through to it after this one's own work; baseY is read once here and not updated later.
      public final void install(MarkedTextArea owner, PainterExtension n) {
        area = owner;
        next = n;
        baseY = owner.a_4.a_8.getHeight();
      }
      // Replaces the ranges used by both methods below and repaints so the underlines follow the
      // new list.
      public final void a(Vector e) {
        errors = e;
        area.repaint();
      }
      public final void a(Graphics g, int line, int y) {
        int start = area.d(line);
        int end = area.e(line);
        for (Object o : errors) {
          ErrorRange e = (ErrorRange)o;
          // Ranges that end before start or begin after end are skipped; the rest are clipped to
          // start..end and made relative to start, e.g. start 10, end 20, range 15..30 gives s 5
          // and t 10.
          if (e.b < start || e.a > end) continue;
          int s = Math.max(start, e.a) - start;
          int t = Math.min(end, e.b) - start;
          int x1 = area.a_3(line, s);
          int x2 = area.a_3(line, t);
          g.setColor(Color.RED);
          // Each underline sits at the fixed offset baseY below y.
          g.drawLine(x1, y + baseY, x2, y + baseY);
        }
        if (next != null) {
          next.a(g, line, y);
        }
      }
      // Returns the a_2 of the first range whose a..b holds the offset under the mouse, both ends
      // inclusive; if none matches, the next extension answers, or null when there is none.
      public final String a(MouseEvent e) {
        int offset = area.d(e.getX(), e.getY());
        for (Object o : errors) {
          ErrorRange error = (ErrorRange)o;
          if (error.a <= offset &&  offset <= error.b) {
            return error.a_2;
          }
        }
        if (next != null) {
          return next.a(e);
        } else {
          return null;
        }
      }
    };
    // Both listeners go through the static helpers so the reload runs on this area's current
    // element and key rather than on the node that fired.
    textListener = new EventAdapter() {
      public final void propertyChanged(PropertyNode node, Object was, Object is) {
        loadTextOf(DomTextArea.this);
      }
    };
    errorsListener = new EventAdapter() {
      public final void propertyChanged(PropertyNode node, Object was, Object is) {
        reloadErrorsOf(DomTextArea.this);
      }
    };

    addFocusListener(new FocusAdapter() {
      public final void focusLost(FocusEvent e) {
        commitText();
      }
    });
    addMouseListener(new MouseAdapter() {
      public final void mouseReleased(MouseEvent e) {
        showPopupIfTrigger(e);
      }
      public final void mousePressed(MouseEvent e) {
        showPopupIfTrigger(e);
      }
      private void showPopupIfTrigger(MouseEvent e) {
        if (e.isPopupTrigger()) {
          JPopupMenu popupOfDomTextArea = popupOf(DomTextArea.this);
          popupOfDomTextArea.show(e.getComponent(), e.getX(), e.getY());
        }
      }
    });

    a_4.a(errorPainter);
  }

  /**
   * The area is rewritten only when the node's value string differs from what a_6 returns; after
   * commitText stores a_6's result, the echoed change compares equal, so the area is left alone.
   */
  private void loadText() {
    PropertyNode node = element.node(key);
    String t = node.value.toString();
    String s = a_6();
    if (!t.equals(s)) {
      a(t);
      c_3(0);
    }
  }

  private void reloadErrors() {
    errorPainter.a(getErrors());
  }

  /**
   * A node without an "errors" entry yields an empty vector, so the painter is never handed null
   * from here.
   */
  private Vector getErrors() {
    PropertyNode node = element.node(key);
    Vector errors = (Vector)node.get("errors");
    return errors == null ? new Vector() : errors;
  }

  /**
   * Commits first so pending text reaches the old element, and removes the listeners while key
   * still holds the old name; passing a null element only unbinds.
   */
  public final void setElement(Document doc, Element t, String k) {
    commitText();

    if (element != null) {
      Element xt = element.prototype;
      xt.node(key).removeListener(textListener);
      xt.node(key).node("errors").removeListener(errorsListener);
    }

    document = doc;
    element = t;
    key = k;

    if (element != null) {
      Element xt = element.prototype;
      xt.node(key).addListener(textListener);
      xt.node(key).node("errors").addListener(errorsListener);
      loadText();
      reloadErrors();
    }
  }

  /**
   * Compares by String.equals against the node's value, so an unchanged text executes nothing. The
   * "errors" reset comes before the text change in the same execute call.
   */
  public final void commitText() {
    if (element != null) {
      PropertyNode node = element.node(key);
      String t = a_6();
      if (!t.equals(node.value)) {
        SetProperty c1 = new SetProperty(node, "errors", null);
        SetProperty c2 = new SetProperty(element, key, t);
        document.execute(c1, c2);
      }
    }
  }

  /**
   * These static accessors let the anonymous listeners reach this instance's private members.
   */
  public static void loadTextOf(DomTextArea target) {
    target.loadText();
  }

  public static void reloadErrorsOf(DomTextArea target) {
    target.reloadErrors();
  }

  public static JPopupMenu popupOf(DomTextArea target) {
    return target.a_5;
  }
}
