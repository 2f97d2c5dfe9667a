package unnamed;

import com.talvitec.model.core2.EventListener;

public abstract class dX implements EventListener {
}
