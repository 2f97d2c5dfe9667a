package unnamed;

import com.talvitec.gui.Main;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Builds a component tree from an XML resource under com/talvitec/resource/. The root element stands
 * for the parent; a tag is a javax.swing class or a full class name; attribute id registers the
 * component and sets the owner's field of that name, constraint is passed to add, name binds a
 * button to the owner's field name+"Action" and its labels, any other attribute calls its setter
 * (comma separated arguments; a class name makes a new instance).
 */
public class LayoutInstaller {
	private Object owner;
	private HashMap<String, Object> ids = new HashMap<String, Object>();

	public LayoutInstaller(Object owner) {
		this.owner = owner;
	}

	public void insert(String resource, Container parent) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(ClassLoader.getSystemResourceAsStream("com/talvitec/resource/" + resource)).getDocumentElement();
		build(root, parent);
	}

	public Object find(String id) {
		return ids.get(id);
	}

	private void build(Element e, Container c) throws Exception {
		NamedNodeMap at = e.getAttributes();
		for (int i = 0; i < at.getLength(); i++) {
			String k = at.item(i).getNodeName();
			if (!k.equals("id") && !k.equals("constraint")) {
				set(c, k, at.item(i).getNodeValue());
			}
		}
		String id = e.getAttribute("id"), n = e.getAttribute("name");
		if (id.length() > 0) {
			ids.put(id, c);
			Field f = field(id);
			if (f != null && f.getType().isInstance(c)) {
				f.set(owner, c);
			}
		}
		if (c instanceof AbstractButton && n.length() > 0) {
			AbstractButton b = (AbstractButton)c;
			Field f = field(n + Main.actionSuffix);
			if (f != null) {
				b.setAction((Action)f.get(owner));
			}
			b.setText(Main.getString(n + Main.labelSuffix));
			b.setToolTipText(Main.getString(n + Main.tipSuffix));
			String s = Main.getString(n + Main.mnemonicSuffix);
			if (s != null) {
				b.setMnemonic(s.charAt(0));
			}
			if (Main.getResourceUrl(n + Main.imageSuffix) != null) {
				b.setIcon(new ImageIcon(Main.getResourceUrl(n + Main.imageSuffix)));
			}
		}
		for (Node k = e.getFirstChild(); k != null; k = k.getNextSibling()) {
			if (k instanceof Element) {
				Element ke = (Element)k;
				String t = ke.getTagName();
				Component kc = (Component)Class.forName(t.indexOf('.') < 0 ? "javax.swing." + t : t).getConstructor().newInstance();
				build(ke, (Container)kc);
				String con = ke.getAttribute("constraint");
				if (kc instanceof JMenuBar && c instanceof JFrame) {
					((JFrame)c).setJMenuBar((JMenuBar)kc);
				} else if (c instanceof JScrollPane) {
					((JScrollPane)c).setViewportView(kc);
				} else if (con.length() > 0) {
					c.add(kc, con);
				} else {
					c.add(kc);
				}
			}
		}
	}

	private Field field(String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f;
		} catch (NoSuchFieldException x) {
			return null;
		}
	}

	private static void set(Object o, String k, String v) throws Exception {
		String[] vs = v.split(",");
		for (Method m : o.getClass().getMethods()) {
			Class<?>[] t = m.getParameterTypes();
			if (m.getName().equalsIgnoreCase("set" + k) && t.length == vs.length) {
				Object[] a = new Object[t.length];
				for (int i = 0; i < t.length; i++) {
					a[i] = t[i] == int.class ? (Object)Integer.valueOf(vs[i]) : t[i] == double.class ? (Object)Double.valueOf(vs[i])
						: t[i] == boolean.class ? (Object)Boolean.valueOf(vs[i]) : t[i] == String.class ? vs[i]
						: Class.forName(vs[i]).getConstructor().newInstance();
				}
				m.invoke(o, a);
				return;
			}
		}
	}
}
