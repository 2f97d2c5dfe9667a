/*
 * Abstract base that adds no members to EventListener.
 */
package unnamed;

import com.talvitec.model.core2.EventListener;

public abstract class EventAdapter implements EventListener {
}
