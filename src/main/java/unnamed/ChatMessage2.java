/*
 * Holds one node of a tree of named elements, each with string attributes, text and ordered
 * children, and writes any subtree back out as tag markup. Passing a parent to the constructor
 * appends the new node to that parent's children, so a tree is built top-down by creating each
 * node after its parent.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class ChatMessage2 {
	public ChatMessage2 parent;

	public String name;

	public Hashtable attributes;

	public String text;

	public Vector children;

	public ChatMessage2(ChatMessage2 parent) {
		this.parent = parent;

		this.name = "";
		this.attributes = new Hashtable(4);

		this.text = "";

		this.children = new Vector(3, 1);

		// A node built with a null parent is a root and is attached nowhere.
		if (this.parent != null) {
			this.parent.children.addElement(this);
		}
	}

	public final String getAttribute(String name) {
		return (String) this.attributes.get(name);
	}

	public final ChatMessage2 findChild(String name) {
		ChatMessage2 child = null;
		boolean found = false;
		// Stops at the first child whose name matches, so with duplicate names the earliest one
		// added wins; returns null when none matches.
		for (int i = 0; (i < this.children.size()) && (!found); ++i) {
			child = (ChatMessage2) this.children.elementAt(i);
			if (child.name.equals(name)) {
				found = true;
			}
		}
		if (!found) {
			child = null;
		}
		return child;
	}

	public final ChatMessage2 findChildWithAttribute(String name, String attribute, String value) {
		ChatMessage2 child = null;
		boolean found = false;
		for (int i = 0; (i < this.children.size()) && (!found); ++i) {
			child = (ChatMessage2) this.children.elementAt(i);
			// value is the receiver of equals, so a null value throws; a child without the
			// attribute yields null from getAttribute and does not match.
			if (child.name.equals(name) && value.equals(child.getAttribute(attribute))) {
				found = true;
			}
		}
		if (!found) {
			child = null;
		}
		return child;
	}

	/**
	 * Text comes before all children, and attributes follow the Hashtable's key order with values
	 * unescaped in single quotes; e.g. name "a", attribute k=v and text "t" give <a k='v'>t</a>.
	 */
	public final String toString() {
		StringBuffer val = new StringBuffer(64);
		val.append('<');
		val.append(name);
		Enumeration keys = attributes.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			val.append(' ');
			val.append(key);
			String attr = (String) attributes.get(key);
			if (attr != "") {
				val.append("='");
				val.append(attr);
				val.append("'");
			}
		}
		val.append('>');
		val.append(text);
		for (int i = 0; i < children.size(); ++i) {
			ChatMessage2 child = (ChatMessage2) children.elementAt(i);
			val.append(child.toString());
		}
		val.append("</");
		val.append(name);
		val.append('>');
		return val.toString();
	}
}
