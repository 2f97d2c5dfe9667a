package unnamed;

import com.talvitec.model.core2.Element;

/**
 * A row of the problem table.
 */
public class eP {
	public eP(Element element, String message, boolean warning) {
	}
}
