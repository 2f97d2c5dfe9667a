/*
 * A template whose children form one list of locations and transitions, told apart by whether a
 * child has a source. The helpers find locations by id, find the initial location through init,
 * and parse the stored bend points. a writes the template as one EPS page: PTEditorControl
 * supplies the extent, transition paths, arrowheads, location positions and texts, and the
 * GraphicsElement constants supply the colours. The y axis is flipped so editor coordinates print
 * upright.
 */
package unnamed;

import static com.talvitec.gui.canvas.GraphicsElement.*;

import com.talvitec.gui.Main;
import com.talvitec.gui.editor.PTEditorControl;
import com.talvitec.model.core2.Element;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * A template: "name", "parameter", "declaration", "init" (the id of the initial location), and its
 * locations ("id", "name", "invariant", "x", "y") and transitions ("source", "target", "guard",
 * "sync", "assign", "nails") as children.
 */
public class Template extends TreeElement {
	public static final String[] LABELS = {"guard", "sync", "assign"};

	public void b(Element document) {
		// The document's prototype must be a Prototype, or the cast throws.
		root(((Prototype)document.prototype).template);
	}

	public static boolean isTransition(Element e) {
		// The presence of a source key alone marks a transition.
		return e.has("source");
	}

	public TreeElement location(String id) {
		for (TreeElement x = first; x != null; x = x.next) {
			if (!isTransition(x) && id.equals(x.get("id"))) {
				return x;
			}
		}
		return null;
	}

	public TreeElement initial() {
		// Returns null when init is unset or names no existing location.
		return has("init") ? location(get("init").toString()) : null;
	}

	public static String stateName(TreeElement location) {
		Object name = location.get("name");
		// A missing or blank name falls back to the id, so a location named " " with id "id2" is
		// called id2.
		return name == null || name.toString().trim().length() == 0 ? location.get("id").toString()
			: name.toString().trim();
	}

	/** The nails of a transition, from its "nails" text "x,y x,y ...". */
	public static List<int[]> nails(Element transition) {
		List<int[]> list = new ArrayList<int[]>();
		Object v = transition.get("nails");
		if (v != null) {
			for (String s : v.toString().trim().split("\\s+")) {
				if (s.length() > 0) {
					String[] xy = s.split(",");
					// Each pair must be two integers written as "x,y", or parsing throws.
					list.add(new int[] {Integer.parseInt(xy[0]), Integer.parseInt(xy[1])});
				}
			}
		}
		return list;
	}

	/** Writes the template as EPS, in colour when Main.psOpt.a. */
	public void a(EpsWriter out) {
		Rectangle r = PTEditorControl.extent(this);
		// The bounding box starts at 0 0, because the drawing is translated so that the extent
		// begins at the origin.
		out.println("%!PS-Adobe-3.0 EPSF-3.0\n%%Title: " + out.title + "\n%%BoundingBox: 0 0 "
			+ r.width + " " + r.height + "\n%%EndComments");
		// Defines three procedures: c adds a circle path from x y r, t shows a string at x y
		// flipped back upright, and a fills the triangle through three points.
		out.println("/c { 0 360 arc closepath } def /t { gsave moveto 1 -1 scale show grestore } def"
			+ " /a { moveto lineto lineto closepath fill } def");
		// Translates by -r.x and the extent's bottom edge, then flips y, so an editor point (px,
		// py) prints at (px - r.x, r.y + r.height - py).
		out.println("/Helvetica findfont " + FONT.getSize() + " scalefont setfont " + -r.x + " " + (r.y + r.height)
			+ " translate 1 -1 scale");
		TreeElement init = initial();
		for (TreeElement k = first; k != null; k = k.next) {
			int[][] p = PTEditorControl.path(this, k);
			// A non-null path is stroked as an edge with its arrowhead. When the path is null, the
			// child is drawn as a circle only if it is not a transition.
			if (p != null) {
				String s = rgb(TRANS_COL) + "newpath";
				for (int i = 0; i < p.length; i++) {
					s += " " + p[i][0] + " " + p[i][1] + (i == 0 ? " moveto" : " lineto");
				}
				int[] a = PTEditorControl.arrow(p);
				// The six arrow values are passed as three points to the a procedure, which fills
				// that triangle.
				out.println(s + " stroke " + a[4] + " " + a[5] + " " + a[2] + " " + a[3]
					+ " " + a[0] + " " + a[1] + " a");
				// The path's interior points are the nails; the first and last points are end
				// points and get no circle.
				for (int i = 1; i < p.length - 1; i++) {
					circle(out, p[i], NAIL_RADIUS, NAIL_FILL_COL, NAIL_COL);
				}
			} else if (!isTransition(k)) {
				int[] q = PTEditorControl.xy(k);
				circle(out, q, STATE_RADIUS, STATE_FILL_COL, STATE_OUTLINE_COL);
				if (k == init) {
					// A second circle 3 units inside marks the initial location.
					circle(out, q, STATE_RADIUS - 3, null, STATE_INIT_OUTLINE_COL);
				}
			}
		}
		for (Object[] s : PTEditorControl.texts(this)) {
			// Backslashes are escaped before parentheses, so the backslashes added for parentheses
			// are not doubled. s[0] is the text, s[1] its colour, and s[2] and s[3] its position.
			out.println(rgb((Color)s[1]) + "("
				+ s[0].toString().replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
				+ ") " + s[2] + " " + s[3] + " t");
		}
		out.println("showpage\n%%EOF");
		out.flush();
	}

	private static String rgb(Color c) {
		// When Main.psOpt.a is false, every colour becomes 0 0 0, so the page prints in black.
		float[] f = Main.psOpt.a ? c.getRGBColorComponents(null) : new float[3];
		return f[0] + " " + f[1] + " " + f[2] + " setrgbcolor ";
	}

	private static void circle(EpsWriter out, int[] p, int r, Color fill, Color line) {
		// The fill is painted only in colour mode, and inside gsave so the same path can still be
		// stroked; a null fill is skipped.
		out.println("newpath " + p[0] + " " + p[1] + " " + r + " c "
			+ (Main.psOpt.a && fill != null ? "gsave " + rgb(fill) + "fill grestore " : "") + rgb(line) + "stroke");
	}
}
