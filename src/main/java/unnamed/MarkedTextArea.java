/*
 * A monospaced Swing text area that colours tokens through a token marker and lets a chain of
 * painter extensions draw over painted lines and answer tool-tip requests. updateUI installs a
 * PlainView subclass. Its drawLine paints the line normally, then hands the graphics, the line
 * index and the line's top edge to the head extension. Its drawUnselectedText cuts the span into
 * tokens and paints each one in the marker's colour or in the default colour. The remaining
 * methods convert between line numbers, document offsets and pixel positions.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.ToolTipManager;
import javax.swing.plaf.basic.BasicTextAreaUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Element;
import javax.swing.text.PlainView;
import javax.swing.text.Segment;
import javax.swing.text.Utilities;
import javax.swing.text.View;

/**
 * A text area with a token marker and painter extensions.
 */
public class MarkedTextArea extends JTextArea {
	/**
	 * Alternates runs of word characters with runs of everything else, so each character of a
	 * painted span falls in exactly one token; "int x" gives "int", " " and "x".
	 */
	private static final Pattern TOKEN = Pattern.compile("\\w+|\\W+");
	public JPopupMenu a_5 = new JPopupMenu();
	public Painter a_4 = new Painter();
	private TokenMarker marker;

	public class Painter {
		public FontMetrics a_8;
		private PainterExtension head;

		/**
		 * Each new extension becomes the head and receives the former head, which is null for the
		 * first. The text area calls only the head, so older extensions are reached, if at all,
		 * through the extension that holds them.
		 */
		public void a(PainterExtension extension) {
			extension.install(MarkedTextArea.this, head);
			head = extension;
		}
	}

	public MarkedTextArea(TextAreaConfig config) {
		setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		setTabSize(config.c_2);
		// The metrics are taken after the font is set, because drawLine uses their ascent to turn
		// a baseline into a line top.
		a_4.a_8 = getFontMetrics(getFont());
		ToolTipManager.sharedInstance().registerComponent(this);
		a_5.add(new DefaultEditorKit.CutAction()).setText("Cut");
		a_5.add(new DefaultEditorKit.CopyAction()).setText("Copy");
		a_5.add(new DefaultEditorKit.PasteAction()).setText("Paste");
	}

	public void updateUI() {
		setUI(new BasicTextAreaUI() {
			public View create(Element elem) {
				return new PlainView(elem) {
					protected void drawLine(int line, Graphics2D g, float x, float y) {
						super.drawLine(line, g, x, y);
						if (a_4.head != null) {
							// y is the line's baseline, so subtracting the ascent gives its top
							// edge; a baseline of 40 with an ascent of 12 gives 28.
							a_4.head.a(g, line, (int)y - a_4.a_8.getAscent());
						}
					}

					protected float drawUnselectedText(Graphics2D g, float x, float y, int p0, int p1) throws BadLocationException {
						Matcher t = TOKEN.matcher(getDocument().getText(p0, p1 - p0));
						while (t.find()) {
							// The matcher works on the extracted substring, so adding p0 turns its
							// offsets back into document offsets.
							int s = p0 + t.start(), e = p0 + t.end();
							Color c = marker == null ? null : marker.color(t.group());
							// Uncoloured tokens go through PlainView's own painting with its
							// default colour, while coloured ones are drawn with tabs expanded
							// from offset s. Each call returns the x where the next token starts.
							if (c == null) {
								x = super.drawUnselectedText(g, x, y, s, e);
							} else {
								Segment text = new Segment();
								getDocument().getText(s, e - s, text);
								g.setColor(c);
								x = Utilities.drawTabbedText(text, x, y, g, this, s);
							}
						}
						return x;
					}
				};
			}
		});
	}

	public String getToolTipText(MouseEvent e) {
		return a_4.head == null ? null : a_4.head.a(e);
	}

	public void setMarker(TokenMarker marker) {
		this.marker = marker;
		repaint();
	}

	public void a(String text) {
		setText(text);
	}

	public String a_6() {
		return getText();
	}

	public void c_3(int offset) {
		setCaretPosition(offset);
	}

	private Element line(int line) {
		return getDocument().getDefaultRootElement().getElement(line);
	}

	public int d(int line) {
		return line(line).getStartOffset();
	}

	public int e(int line) {
		// An element's end offset includes the line's newline, so subtracting one gives the offset
		// where the line's text stops.
		return line(line).getEndOffset() - 1;
	}

	public int a_3(int line, int offset) {
		try {
			// The column offset is added to the line's start offset, and that position is mapped
			// to a pixel x. An offset outside the document yields 0 instead of an exception.
			return (int)modelToView2D(d(line) + offset).getX();
		} catch (BadLocationException e) {
			return 0;
		}
	}

	public int d(int x, int y) {
		return viewToModel2D(new Point(x, y));
	}
}
