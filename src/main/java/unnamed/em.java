package unnamed;

import java.awt.Container;

/**
 * Builds a component tree from an XML resource under com/talvitec/resource/.
 */
public class em {
	public em(Object owner) {
	}

	public void insert(String resource, Container parent) throws Exception {
	}

	public Object find(String id) {
		return null;
	}
}
