/*
 * Stand-in support for the field-work XMPP stand-in: one XML element of an XMPP stream (name,
 * attributes, children, text) and a reader that splits a client's stream into the stream header
 * and whole top-level stanzas, as the XMPP server it replaces does.
 */
package com.garbenor.standin;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class XmlNode {

	public final String name;
	public final Map<String, String> attrs = new LinkedHashMap<String, String>();
	public final List<Object> children = new ArrayList<Object>(); // XmlNode or String

	public XmlNode(String name) {
		this.name = name;
	}

	public XmlNode attr(String k, String v) {
		if (v == null) {
			attrs.remove(k);
		} else {
			attrs.put(k, v);
		}
		return this;
	}

	public String attr(String k) {
		return attrs.get(k);
	}

	public XmlNode add(Object child) {
		children.add(child);
		return this;
	}

	public String ns() {
		return attrs.get("xmlns");
	}

	public XmlNode child(String name) {
		return child(name, null);
	}

	public XmlNode child(String name, String ns) {
		for (Object o : children) {
			if (o instanceof XmlNode) {
				XmlNode n = (XmlNode) o;
				if ((name == null || n.name.equals(name)) && (ns == null || ns.equals(n.ns()))) {
					return n;
				}
			}
		}
		return null;
	}

	public String text() {
		StringBuilder sb = new StringBuilder();
		for (Object o : children) {
			if (o instanceof String) {
				sb.append((String) o);
			}
		}
		return sb.toString();
	}

	/** A copy with the same attributes and (shared, unchanged) children. */
	public XmlNode copy() {
		XmlNode n = new XmlNode(name);
		n.attrs.putAll(attrs);
		n.children.addAll(children);
		return n;
	}

	public String toXml() {
		StringBuilder sb = new StringBuilder();
		write(sb);
		return sb.toString();
	}

	private void write(StringBuilder sb) {
		sb.append('<').append(name);
		for (Map.Entry<String, String> e : attrs.entrySet()) {
			sb.append(' ').append(e.getKey()).append("=\"").append(escape(e.getValue())).append('"');
		}
		if (children.isEmpty()) {
			sb.append("/>");
			return;
		}
		sb.append('>');
		for (Object o : children) {
			if (o instanceof XmlNode) {
				((XmlNode) o).write(sb);
			} else {
				sb.append(escape((String) o));
			}
		}
		sb.append("</").append(name).append('>');
	}

	public static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	static String unescape(String s) {
		if (s.indexOf('&') < 0) {
			return s;
		}
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			int semi = c == '&' ? s.indexOf(';', i) : -1;
			if (semi < 0) {
				sb.append(c);
				i++;
				continue;
			}
			String ent = s.substring(i + 1, semi);
			if (ent.equals("lt")) sb.append('<');
			else if (ent.equals("gt")) sb.append('>');
			else if (ent.equals("amp")) sb.append('&');
			else if (ent.equals("quot")) sb.append('"');
			else if (ent.equals("apos")) sb.append('\'');
			else if (ent.startsWith("#x")) sb.appendCodePoint(Integer.parseInt(ent.substring(2), 16));
			else if (ent.startsWith("#")) sb.appendCodePoint(Integer.parseInt(ent.substring(1)));
			else sb.append('&').append(ent).append(';');
			i = semi + 1;
		}
		return sb.toString();
	}

	/**
	 * Reads an XMPP stream: next() returns the stream header (an XmlNode named "stream:stream"
	 * without children), each top-level stanza whole, or null when the stream or socket ends.
	 */
	public static class StreamReader {
		private final Reader in;
		private int peeked = -2;

		public StreamReader(Reader in) {
			this.in = in;
		}

		private int read() throws IOException {
			if (peeked != -2) {
				int c = peeked;
				peeked = -2;
				return c;
			}
			return in.read();
		}

		private int peek() throws IOException {
			if (peeked == -2) {
				peeked = in.read();
			}
			return peeked;
		}

		public XmlNode next() throws IOException {
			XmlNode current = null;
			List<XmlNode> stack = new ArrayList<XmlNode>();
			while (true) {
				int c = read();
				if (c < 0) {
					return null;
				}
				if (c != '<') {
					StringBuilder text = new StringBuilder().append((char) c);
					while (peek() >= 0 && peek() != '<') {
						text.append((char) read());
					}
					if (current != null) {
						current.add(unescape(text.toString()));
					}
					continue;
				}
				StringBuilder tag = new StringBuilder();
				char quote = 0;
				while (true) {
					int t = read();
					if (t < 0) {
						return null;
					}
					if (quote != 0) {
						if (t == quote) {
							quote = 0;
						}
					} else if (t == '"' || t == '\'') {
						quote = (char) t;
					} else if (t == '>') {
						break;
					}
					tag.append((char) t);
				}
				String body = tag.toString();
				if (body.startsWith("?") || body.startsWith("!")) {
					continue;
				}
				if (body.startsWith("/")) {
					String name = body.substring(1).trim();
					if (current == null) {
						if (name.equals("stream:stream")) {
							return null;
						}
						continue;
					}
					if (stack.isEmpty()) {
						return current;
					}
					current = stack.remove(stack.size() - 1);
					continue;
				}
				boolean selfClose = body.endsWith("/");
				if (selfClose) {
					body = body.substring(0, body.length() - 1);
				}
				XmlNode node = parseTag(body);
				if (current == null && node.name.equals("stream:stream")) {
					return node;
				}
				if (current == null) {
					if (selfClose) {
						return node;
					}
					current = node;
				} else {
					current.add(node);
					if (!selfClose) {
						stack.add(current);
						current = node;
					}
				}
			}
		}

		private static XmlNode parseTag(String body) {
			int i = 0;
			while (i < body.length() && !Character.isWhitespace(body.charAt(i))) {
				i++;
			}
			XmlNode n = new XmlNode(body.substring(0, i));
			while (i < body.length()) {
				while (i < body.length() && Character.isWhitespace(body.charAt(i))) {
					i++;
				}
				int eq = body.indexOf('=', i);
				if (eq < 0) {
					break;
				}
				String key = body.substring(i, eq).trim();
				int q = eq + 1;
				while (q < body.length() && Character.isWhitespace(body.charAt(q))) {
					q++;
				}
				if (q >= body.length()) {
					break;
				}
				char quote = body.charAt(q);
				int end = body.indexOf(quote, q + 1);
				if (end < 0) {
					break;
				}
				n.attrs.put(key, unescape(body.substring(q + 1, end)));
				i = end + 1;
			}
			return n;
		}
	}
}
