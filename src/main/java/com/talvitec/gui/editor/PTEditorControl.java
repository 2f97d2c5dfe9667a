/*
 * Draws a template's locations, transitions, nails and labels on a zoomable canvas, and turns
 * mouse gestures into Document commands so that every edit goes through the document. a(Document)
 * moves a listener onto the document's "#version" node, and any property change there runs
 * changed(), which recomputes the origin offset and preferred size and repaints. A press acts
 * according to the current tool: it creates a location, connects two locations, inserts a nail, or
 * selects an element and records its original values. Later drag events move that element live,
 * and the release executes SetProperty commands. The static path, arrow, texts and extent helpers
 * compute geometry from a template alone.
 */
package com.talvitec.gui.editor;

import static com.talvitec.gui.canvas.GraphicsElement.*;

import com.talvitec.gui.Main;
import com.talvitec.model.core2.Document;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JViewport;

import unnamed.SetProperty;
import unnamed.PropertyNode;
import unnamed.Command;
import unnamed.EventAdapter;
import unnamed.Template;
import unnamed.TreeElement;

/**
 * The template canvas: draws a template and edits it through Document commands.
 */
public class PTEditorControl extends JComponent {
	/**
	 * When true, snap() rounds coordinates to the snap grid; when false, coordinates pass through
	 * unchanged.
	 */
	public boolean a_4;
	/** The id of the location drawn as current (the simulator's). */
	public String mark;
	/**
	 * Blank border, in model units, kept around the template's extent both in the origin offset
	 * and in the preferred size.
	 */
	static final int MARGIN = 20;
	/**
	 * Plain selection tool; press() treats any tool name other than the three creation tools the
	 * same way.
	 */
	private static final String SELECT = "select-select-tool";
	private Document doc;
	private Template t;
	private float zoom = Main.defaultEditorZoom;
	private boolean grid;
	/**
	 * hit() writes nail and seg as the index of the nail or path segment under the last tested
	 * point, or -1 for none; ox and oy are the model coordinates of the canvas's top-left corner
	 * and are never positive.
	 */
	private int gridSize = GRIDMIN, nail, seg, ox, oy;
	private String tool = SELECT;
	/**
	 * sel is the element being dragged or edited; src is the first location picked by the
	 * transition tool, held until a target is picked.
	 */
	private TreeElement sel, src;
	private Point press;
	/**
	 * Values the dragged element had at press time: x and y for a location, or the single nails
	 * string for a nail drag; null when the press started no drag; drag() chooses its keys by this
	 * array's length.
	 */
	private Object[] orig;
	/**
	 * The selected element's nail list at press time, the base that each drag offset is applied
	 * to.
	 */
	private List<int[]> nails0;
	private final EventAdapter listener = new EventAdapter() {
		public void propertyChanged(PropertyNode n, Object o, Object v) {
			changed();
		}
	};

	/**
	 * A single adapter serves as both mouse and motion listener, so a release is handled as the
	 * final drag, and a double click with the select tool opens the property dialog for the
	 * selection.
	 */
	public PTEditorControl() {
		MouseAdapter ma = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				press(e);
			}

			public void mouseDragged(MouseEvent e) {
				drag(e, false);
			}

			public void mouseReleased(MouseEvent e) {
				drag(e, true);
			}

			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && sel != null && tool.equals(SELECT)) {
					edit();
				}
			}
		};
		addMouseListener(ma);
		addMouseMotionListener(ma);
	}

	/**
	 * The listener is moved from the old document to the new one, and the template is cleared so
	 * nothing from the previous document stays drawn or selected.
	 */
	public void a(Document d) {
		if (doc != null) {
			doc.node("#version").removeListener(listener);
		}
		doc = d;
		if (d != null) {
			d.node("#version").addListener(listener);
		}
		a((Template)null);
	}

	/**
	 * Selection and pending transition source are dropped because they belong to the previous
	 * template.
	 */
	public void a(Template template) {
		t = template;
		sel = src = null;
		changed();
	}

	public void a(String gesture, boolean selected) {
		// src is compared against the tool before the tool changes: the pending source survives
		// only if the gesture is the current tool, and deselecting a gesture leaves the tool
		// unchanged.
		src = gesture.equals(tool) ? src : null;
		tool = selected ? gesture : tool;
		repaint();
	}

	public void a() {
		a_3(Main.defaultEditorZoom);
	}

	public void b() {
		a_3(zoom * 1.25f);
	}

	public void c() {
		a_3(zoom / 1.25f);
	}

	/**
	 * Fits the view by multiplying zoom by the smaller of the viewport-to-preferred-size ratios;
	 * for example, preferred 800x400 in a 400x400 viewport gives a factor of min(0.5, 1.0) = 0.5.
	 * A missing template or a zero-sized view is skipped, since either would give a zero or
	 * infinite factor.
	 */
	public void d() {
		Container p = getParent();
		Dimension v = p instanceof JViewport ? p.getSize() : getSize(), s = getPreferredSize();
		if (t != null && v.width > 0 && v.height > 0) {
			a_3(zoom * Math.min(v.width / (float)s.width, v.height / (float)s.height));
		}
	}

	public void a_3(float z) {
		zoom = z;
		changed();
	}

	public void a(boolean g) {
		grid = g;
		repaint();
	}

	public void e() {
		gridSize += GRIDCHANGE;
		repaint();
	}

	public void f() {
		// The spacing shrinks by GRIDCHANGE but never drops below GRIDMIN.
		gridSize = Math.max(GRIDMIN, gridSize - GRIDCHANGE);
		repaint();
	}

	private void changed() {
		Rectangle r = extent(t);
		// The origin moves only when the extent plus margin reaches negative coordinates, so
		// elements dragged left or up stay visible; an extent at x=-50 gives ox=-70, while one at
		// x=30 gives ox=0.
		ox = Math.min(0, r.x - MARGIN);
		oy = Math.min(0, r.y - MARGIN);
		revalidate();
		repaint();
	}

	public Dimension getPreferredSize() {
		Rectangle r = extent(t);
		// Width runs from the origin to the right edge plus margin, then is scaled; with extent
		// x=0, width=100, ox=-20 and zoom 1, it is 0+100+20+20 = 140.
		return new Dimension((int)((r.x + r.width + MARGIN - ox) * zoom), (int)((r.y + r.height + MARGIN - oy) * zoom));
	}

	int snap(int v) {
		return a_4 ? onGrid(v) : v;
	}

	private int onGrid(int v) {
		// The step is gridSize / SNAP_PER_GRID in integer division, and values round to the
		// nearest multiple; with a step of 10, 14 gives 10 and 15 gives 20.
		int s = gridSize / SNAP_PER_GRID;
		return Math.round(v / (float)s) * s;
	}

	/** Moves the template's locations and nails onto the snap grid, as one undoable step. */
	public void snapify() {
		if (t == null) {
			return;
		}
		List<Command> c = new ArrayList<Command>();
		for (TreeElement k = t.first; k != null; k = k.next) {
			if (Template.isTransition(k)) {
				List<int[]> ns = Template.nails(k);
				// The nails text is compared before and after rounding, so a transition already on
				// the grid adds no command; a location adds x and y commands only when either
				// coordinate moves.
				String was = text(ns);
				for (int[] n : ns) {
					n[0] = onGrid(n[0]);
					n[1] = onGrid(n[1]);
				}
				String now = text(ns);
				if (!now.equals(was)) {
					c.add(new SetProperty(k, "nails", now));
				}
			} else {
				int[] p = xy(k);
				int x = onGrid(p[0]);
				int y = onGrid(p[1]);
				if (x != p[0] || y != p[1]) {
					c.add(new SetProperty(k, "x", x));
					c.add(new SetProperty(k, "y", y));
				}
			}
		}
		doc.execute(c.toArray(new Command[0]));
	}

	private Point at(MouseEvent e) {
		// Screen to model coordinates, undoing the zoom and then adding the origin, as the inverse
		// of paintComponent's scale then translate; at zoom 2 with ox=-20, screen x 100 becomes
		// 50-20 = 30.
		return new Point(Math.round(e.getX() / zoom) + ox, Math.round(e.getY() / zoom) + oy);
	}

	private void press(MouseEvent e) {
		if (doc == null || t == null) {
			return;
		}
		Point q = at(e);
		// hit() runs for every tool because it also sets nail and seg, which the nail branch and
		// the orig choice below read.
		TreeElement h = hit(q.x, q.y);
		boolean loc = h != null && !Template.isTransition(h);
		// A new location gets the next free id at the snapped press point, even when the press
		// lands on an existing element.
		if (tool.equals("select-location-tool")) {
			TreeElement l = new TreeElement();
			l.set("id", freshId());
			l.set("x", snap(q.x));
			l.set("y", snap(q.y));
			add(l);
		} else if (tool.equals("select-transition-tool")) {
			// A press off any location cancels a pending source; the first press on a location
			// stores it, and the second creates a transition from it to the pressed location.
			if (!loc) {
				src = null;
			} else if (src == null) {
				src = h;
			} else {
				TreeElement tr = new TreeElement();
				tr.set("source", src.get("id"));
				tr.set("target", h.get("id"));
				src = null;
				add(tr);
			}
		} else if (tool.equals("select-nail-tool")) {
			// Only a press on a transition segment, not on an existing nail, inserts a nail, at
			// nail index seg; segment seg joins nail seg-1 to nail seg, so the new nail falls
			// between them, and seg 0 puts it first.
			if (h != null && !loc && nail < 0) {
				List<int[]> ns = Template.nails(h);
				ns.add(seg, new int[] {snap(q.x), snap(q.y)});
				doc.execute(new SetProperty(h, "nails", text(ns)));
			}
		} else {
			sel = h;
			press = q;
			nails0 = h == null ? null : Template.nails(h);
			// orig stays null when nothing was hit or a transition was hit away from its nails, so
			// such presses select without dragging.
			orig = h == null || !loc && nail < 0 ? null : loc ? new Object[] {h.get("x"), h.get("y")} : new Object[] {h.get("nails")};
		}
		repaint();
	}

	private void drag(MouseEvent e, boolean end) {
		if (orig == null) {
			return;
		}
		Point q = at(e);
		// Offsets are measured from the press point, not from the previous event, so each event
		// recomputes from the originals and snapping error never accumulates.
		int dx = q.x - press.x, dy = q.y - press.y;
		String[] k = orig.length == 2 ? new String[] {"x", "y"} : new String[] {"nails"};
		Object[] v;
		if (orig.length == 2) {
			v = new Object[] {snap(num(orig[0]) + dx), snap(num(orig[1]) + dy)};
		} else {
			// A copy of the press-time nails with only the dragged nail replaced.
			List<int[]> ns = new ArrayList<int[]>(nails0);
			int[] n = ns.get(nail);
			ns.set(nail, new int[] {snap(n[0] + dx), snap(n[1] + dy)});
			v = new Object[] {text(ns)};
		}
		Command[] c = new Command[k.length];
		for (int i = 0; i < k.length; i++) {
			// During the drag the element is set directly to the new values for live feedback; on
			// release the originals are restored first, and the commands then apply the new values
			// through the document.
			sel.set(k[i], end ? orig[i] : v[i]);
			c[i] = new SetProperty(sel, k[i], v[i]);
		}
		if (end) {
			orig = null;
			// A release without movement executes no command.
			if (dx != 0 || dy != 0) {
				doc.execute(c);
			}
		}
		repaint();
	}

	private void edit() {
		boolean loc = !Template.isTransition(sel);
		// Locations edit name and invariant plus an initial flag; transitions edit the fields in
		// Template.LABELS. Only changed texts become commands. Option type 2 is OK_CANCEL_OPTION
		// and 0 is OK_OPTION.
		String[] keys = loc ? new String[] {"name", "invariant"} : Template.LABELS;
		JPanel p = new JPanel(new GridLayout(0, 2));
		JTextField[] f = new JTextField[keys.length];
		for (int i = 0; i < keys.length; i++) {
			p.add(new JLabel(keys[i]));
			p.add(f[i] = new JTextField(str(sel.get(keys[i])), 20));
		}
		JCheckBox init = new JCheckBox("initial", sel == t.initial());
		if (loc) {
			p.add(init);
		}
		if (JOptionPane.showConfirmDialog(this, p, loc ? "Location" : "Transition", 2) == 0) {
			List<Command> c = new ArrayList<Command>();
			for (int i = 0; i < keys.length; i++) {
				if (!f[i].getText().equals(str(sel.get(keys[i])))) {
					c.add(new SetProperty(sel, keys[i], f[i].getText()));
				}
			}
			if (loc && init.isSelected() != (sel == t.initial())) {
				// Checking the box makes the template's "init" this location's id; unchecking it
				// sets "init" to null.
				c.add(new SetProperty(t, "init", init.isSelected() ? sel.get("id") : null));
			}
			doc.execute(c.toArray(new Command[0]));
		}
	}

	private void add(final TreeElement k) {
		// The template is captured when the command is made, so undo removes the element from the
		// same template even if another template is shown later.
		final Template tt = t;
		doc.execute(new Command() {
			public void execute(Document d) {
				tt.insert(tt.last(), k);
			}

			public void undo(Document d) {
				tt.remove(k);
			}
		});
	}

	private String freshId() {
		int n = 0;
		// Scans the children of every top-level document element for ids of the form "id" plus
		// digits and returns one past the largest: id3 and id7 give id8, and none gives id0. Gaps
		// are not reused.
		for (TreeElement x = doc.first; x != null; x = x.next) {
			for (TreeElement y = x.first; y != null; y = y.next) {
				String id = str(y.get("id"));
				if (id.matches("id\\d+")) {
					n = Math.max(n, Integer.parseInt(id.substring(2)) + 1);
				}
			}
		}
		return "id" + n;
	}

	/** The element at a point; sets nail (the nail hit or -1) and seg (the segment hit). */
	TreeElement hit(int x, int y) {
		// Locations are tested first, so a location overlapping a transition wins. Along each
		// path, an interior point is tested as a nail (index i-1, because point 0 is the source)
		// before the segment that ends at it. Both tolerances are one unit wider than what is
		// drawn.
		nail = seg = -1;
		for (TreeElement k = t.first; k != null; k = k.next) {
			if (!Template.isTransition(k) && Point.distance(x, y, num(k.get("x")), num(k.get("y"))) <= STATE_RADIUS) {
				return k;
			}
		}
		for (TreeElement k = t.first; k != null; k = k.next) {
			int[][] p = path(t, k);
			for (int i = 1; p != null && i < p.length; i++) {
				if (i < p.length - 1 && Point.distance(x, y, p[i][0], p[i][1]) <= NAIL_RADIUS + 1) {
					nail = i - 1;
					return k;
				}
				if (Line2D.ptSegDist(p[i - 1][0], p[i - 1][1], p[i][0], p[i][1], x, y) <= TRANS_TOUCH_DISTANCE + 1) {
					seg = i - 1;
					return k;
				}
			}
		}
		return null;
	}

	protected void paintComponent(Graphics g0) {
		// A copy of the graphics is used so the scale and translate below don't leak into other
		// painting.
		Graphics2D g = (Graphics2D)g0.create();
		g.setColor(Color.white);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (Main.antialias) {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		}
		g.scale(zoom, zoom);
		// Scaling before translating puts model point x at (x-ox)*zoom on screen.
		g.translate(-ox, -oy);
		Rectangle c = g.getClipBounds();
		if (grid && c != null) {
			g.setColor(new Color(225, 225, 225));
			// floorDiv starts the lines at the grid multiple at or below the clip edge even for
			// negative coordinates (clip x -30 with size 20 starts at -40), and only the clipped
			// area is drawn.
			for (int x = Math.floorDiv(c.x, gridSize) * gridSize; x < c.x + c.width; x += gridSize) {
				g.drawLine(x, c.y, x, c.y + c.height);
			}
			for (int y = Math.floorDiv(c.y, gridSize) * gridSize; y < c.y + c.height; y += gridSize) {
				g.drawLine(c.x, y, c.x + c.width, y);
			}
		}
		if (t != null) {
			int r = STATE_RADIUS, n = NAIL_RADIUS;
			TreeElement init = t.initial();
			for (TreeElement k = t.first; k != null; k = k.next) {
				int[][] p = path(t, k);
				// Transitions with resolvable ends draw as lines, an arrow head and nail circles;
				// locations fill with the highlight when their id equals mark and outline with it
				// when selected or pending as source; transitions whose ends are missing draw
				// nothing.
				if (p != null) {
					g.setColor(k == sel ? SELECTED_COL : TRANS_COL);
					for (int i = 1; i < p.length; i++) {
						g.drawLine(p[i - 1][0], p[i - 1][1], p[i][0], p[i][1]);
					}
					int[] a = arrow(p);
					g.fillPolygon(new int[] {a[0], a[2], a[4]}, new int[] {a[1], a[3], a[5]}, 3);
					for (int i = 1; i < p.length - 1; i++) {
						g.setColor(k == sel && nail == i - 1 ? SELECTED_COL : NAIL_FILL_COL);
						g.fillOval(p[i][0] - n, p[i][1] - n, 2 * n, 2 * n);
						g.setColor(NAIL_COL);
						g.drawOval(p[i][0] - n, p[i][1] - n, 2 * n, 2 * n);
					}
				} else if (!Template.isTransition(k)) {
					int x = num(k.get("x")), y = num(k.get("y"));
					g.setColor(mark != null && mark.equals(k.get("id")) ? SELECTED_COL : STATE_FILL_COL);
					g.fillOval(x - r, y - r, 2 * r, 2 * r);
					g.setColor(k == sel || k == src ? SELECTED_COL : STATE_OUTLINE_COL);
					g.drawOval(x - r, y - r, 2 * r, 2 * r);
					if (k == init) {
						g.setColor(STATE_INIT_OUTLINE_COL);
						g.drawOval(x - r + 3, y - r + 3, 2 * r - 6, 2 * r - 6);
					}
				}
			}
			// Texts are drawn after every shape so they lie on top.
			g.setFont(FONT);
			for (Object[] s : texts(t)) {
				g.setColor((Color)s[1]);
				g.drawString((String)s[0], (Integer)s[2], (Integer)s[3]);
			}
		}
		g.dispose();
	}

	static String str(Object v) {
		return v == null ? "" : v.toString();
	}

	static int num(Object v) {
		// A missing value counts as 0; a value that isn't an integer makes parseInt throw
		// NumberFormatException.
		return v == null ? 0 : Integer.parseInt(v.toString().trim());
	}

	public static int[] xy(TreeElement k) {
		return new int[] {num(k.get("x")), num(k.get("y"))};
	}

	private static String text(List<int[]> ns) {
		// Nails become "x,y" pairs separated by single spaces, so [[10,20],[30,40]] gives "10,20
		// 30,40" and no nails give an empty string.
		String s = "";
		for (int[] n : ns) {
			s += n[0] + "," + n[1] + " ";
		}
		return s.trim();
	}

	/** A transition's points, edge to edge through its nails; null for others. */
	public static int[][] path(Template t, TreeElement tr) {
		// Null when tr is not a transition or either end id does not name a location of t.
		TreeElement s = Template.isTransition(tr) ? t.location(str(tr.get("source"))) : null, d = s == null ? null : t.location(str(tr.get("target")));
		if (d == null) {
			return null;
		}
		List<int[]> l = Template.nails(tr);
		l.add(0, xy(s));
		l.add(xy(d));
		int[][] p = l.toArray(new int[0][]);
		// Both ends are pulled in by the state radius along their end segments so that lines start
		// and stop at the circle edges.
		clip(p, p.length - 1, p.length - 2);
		clip(p, 0, 1);
		return p;
	}

	private static void clip(int[][] p, int i, int j) {
		// Moves p[i] a distance r toward p[j]: for radius r, (0,0) toward (30,40) becomes (0.6r,
		// 0.8r), rounded. A point within r of its neighbour is left in place so it cannot
		// overshoot.
		double dx = p[j][0] - p[i][0], dy = p[j][1] - p[i][1], d = Math.hypot(dx, dy), r = STATE_RADIUS;
		if (d > r) {
			p[i] = new int[] {(int)Math.round(p[i][0] + dx * r / d), (int)Math.round(p[i][1] + dy * r / d)};
		}
	}

	/** A path's arrow head: tip and corners. */
	public static int[] arrow(int[][] p) {
		// w is the direction from the tip back along the last segment; the two corners lie
		// ARROW_LENGTH away at w plus and minus ARROW_ANGLE. The tip comes first, then the
		// corners, as x,y pairs.
		int[] a = p[p.length - 1], b = p[p.length - 2];
		double w = Math.atan2(b[1] - a[1], b[0] - a[0]), l = ARROW_LENGTH, h = ARROW_ANGLE;
		return new int[] {a[0], a[1], a[0] + (int)Math.round(l * Math.cos(w + h)), a[1] + (int)Math.round(l * Math.sin(w + h)),
			a[0] + (int)Math.round(l * Math.cos(w - h)), a[1] + (int)Math.round(l * Math.sin(w - h))};
	}

	/** A template's texts: {text, colour, x, baseline y}. */
	public static List<Object[]> texts(Template t) {
		List<Object[]> l = new ArrayList<Object[]>();
		// Line height is the font size plus 2.
		int h = FONT.getSize() + 2, r = STATE_RADIUS;
		Color[] c = {GUARD_COL, SYNC_COL, ASSIGN_COL};
		for (TreeElement k = t.first; k != null; k = k.next) {
			int[][] p = path(t, k);
			String[] s = p != null ? Template.LABELS
				: Template.isTransition(k) ? new String[0] : new String[] {"name", "invariant"};
			// Transition labels start at the midpoint of the middle segment, index (length-2)/2,
			// so no nails use segment 0 and two nails use segment 1. Each non-empty label takes a
			// line and the colour at its position among guard, sync and assign.
			int i = p == null ? 0 : (p.length - 2) / 2;
			int x = p == null ? num(k.get("x")) - r : (p[i][0] + p[i + 1][0]) / 2 + 4;
			// For a location, the name sits above the circle, and y then steps by 2r+h+4 whether
			// or not the name was empty, so the invariant always lands below it.
			int y = p == null ? num(k.get("y")) - r - 4 : (p[i][1] + p[i + 1][1]) / 2 - 4;
			for (int j = 0; j < s.length; j++, y += p == null ? 2 * r + h + 4 : 0) {
				String v = str(k.get(s[j])).trim();
				if (v.length() > 0) {
					l.add(new Object[] {v, p != null ? c[j] : j == 0 ? STATE_LABEL_COL : INVARIANT_COL, x, y});
					y += p != null ? h : 0;
				}
			}
		}
		return l;
	}

	/** What a template draws covers (texts estimated). */
	public static Rectangle extent(Template t) {
		Rectangle e = null;
		for (TreeElement k = t == null ? null : t.first; k != null; k = k.next) {
			// Path points of a transition get the nail radius and a location gets the state
			// radius; a transition with unresolvable ends adds nothing.
			int r = Template.isTransition(k) ? NAIL_RADIUS : STATE_RADIUS;
			int[][] p = Template.isTransition(k) ? path(t, k) : new int[][] {xy(k)};
			for (int i = 0; p != null && i < p.length; i++) {
				e = add(e, new Rectangle(p[i][0] - r, p[i][1] - r, 2 * r, 2 * r));
			}
		}
		// When no shape exists, the empty rectangle is returned and texts are not considered.
		if (e == null) {
			return new Rectangle();
		}
		int h = FONT.getSize();
		for (Object[] s : texts(t)) {
			// Text width is estimated as 3/5 of the font size per character, and the box top is
			// the baseline minus the font size.
			e = add(e, new Rectangle((Integer)s[2], (Integer)s[3] - h, ((String)s[0]).length() * h * 3 / 5, h + 4));
		}
		return e;
	}

	private static Rectangle add(Rectangle e, Rectangle r) {
		// Union that starts from null, so the first rectangle becomes the accumulator.
		return e == null ? r : e.union(r);
	}
}
