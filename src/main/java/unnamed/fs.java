package unnamed;

import com.talvitec.model.core2.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * A template: "name", "parameter", "declaration", "init" (the id of the initial location), and its
 * locations ("id", "name", "invariant", "x", "y") and transitions ("source", "target", "guard",
 * "sync", "assign", "nails") as children.
 */
public class fs extends m {
	public static final String[] LABELS = {"guard", "sync", "assign"};

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public void b(Element document) {
		root(((o)document.a_2).template);
	}

	public static boolean isTransition(Element e) {
		return e.a("source");
	}

	public m location(String id) {
		for (m x = c; x != null; x = x.b_6) {
			if (!isTransition(x) && id.equals(x.a_3("id"))) {
				return x;
			}
		}
		return null;
	}

	public m initial() {
		return a("init") ? location(a_3("init").toString()) : null;
	}

	public static String stateName(m location) {
		Object name = location.a_3("name");
		return name == null || name.toString().trim().length() == 0 ? location.a_3("id").toString() : name.toString().trim();
	}

	/** The nails of a transition, from its "nails" text "x,y x,y ...". */
	public static List<int[]> nails(Element transition) {
		List<int[]> list = new ArrayList<int[]>();
		Object v = transition.a_3("nails");
		if (v != null) {
			for (String s : v.toString().trim().split("\\s+")) {
				if (s.length() > 0) {
					String[] xy = s.split(",");
					list.add(new int[] {Integer.parseInt(xy[0]), Integer.parseInt(xy[1])});
				}
			}
		}
		return list;
	}

	public void a(cS out) {
		out.flush();
	}
}
