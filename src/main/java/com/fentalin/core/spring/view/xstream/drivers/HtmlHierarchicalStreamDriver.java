/*
 * Only the writer side is implemented; both createReader methods throw. HtmlWriter keeps a stack
 * of open elements and writes each row lazily, at the first child, value or end of its element, so
 * that an href attribute added after startNode can still make the name a link. For example, note
 * with children id 1 and text hello becomes an outer table whose note row holds a nested table
 * with the rows id 1 and text hello.
 */
package com.fentalin.core.spring.view.xstream.drivers;

import com.fentalin.core.spring.view.xstream.marshallers.FentalinOxmHelperImpl;
import com.thoughtworks.xstream.io.AbstractDriver;
import com.thoughtworks.xstream.io.AbstractWriter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.io.StreamException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.Deque;

import org.springframework.web.util.HtmlUtils;

/**
 * Writes a marshalled resource as nested HTML tables: each element is a row holding its name and
 * either its escaped text or a table of its child elements. An href attribute turns the name into
 * a link. It only writes; HTML is never read back.
 */
public class HtmlHierarchicalStreamDriver extends AbstractDriver {

	public HierarchicalStreamWriter createWriter(Writer out) {
		return new HtmlWriter(out);
	}

	public HierarchicalStreamWriter createWriter(OutputStream out) {
		// OutputStreamWriter without a charset uses the platform default encoding.
		return createWriter(new OutputStreamWriter(out));
	}

	public HierarchicalStreamReader createReader(Reader in) {
		throw new UnsupportedOperationException("HTML is written, never read");
	}

	public HierarchicalStreamReader createReader(InputStream in) {
		throw new UnsupportedOperationException("HTML is written, never read");
	}

	/**
	 * rowStarted makes the name cell appear once per element, and hasChildren makes its nested
	 * table open once and close at its end.
	 */
	private static class Node {
		private final String name;
		private String href;
		private boolean rowStarted;
		private boolean hasChildren;

		Node(String name) {
			this.name = name;
		}
	}

	private static class HtmlWriter extends AbstractWriter {
		private final Writer out;
		/**
		 * The innermost open element is at the top; peek returns null when no element is open.
		 */
		private final Deque<Node> nodes = new ArrayDeque<Node>();

		HtmlWriter(Writer out) {
			this.out = out;
		}

		private void write(String s) {
			try {
				out.write(s);
			} catch (IOException e) {
				throw new StreamException(e);
			}
		}

		/**
		 * The name cell is written late, once the node's attributes are known.
		 */
		private void startRow(Node node) {
			// Called from startNode, setValue and endNode, so the guard keeps the row from being
			// written twice.
			if (node.rowStarted) {
				return;
			}
			node.rowStarted = true;
			write("<tr><td>");
			String name = HtmlUtils.htmlEscape(node.name);
			if (node.href == null) {
				write(name);
			} else {
				write("<a href=\"" + HtmlUtils.htmlEscape(node.href) + "\">" + name + "</a>");
			}
			write("</td><td>");
		}

		public void startNode(String name) {
			Node parent = nodes.peek();
			// The first element opens the outer table; a child first writes its parent's row and,
			// for the parent's first child only, opens the nested table.
			if (parent == null) {
				write("<table>\r\n");
			} else {
				startRow(parent);
				if (!parent.hasChildren) {
					parent.hasChildren = true;
					write("<table>\r\n");
				}
			}
			nodes.push(new Node(name));
		}

		public void addAttribute(String key, String value) {
			// Every attribute except href is dropped, and href only shows if it arrives before the
			// element's first child, value or end.
			if (FentalinOxmHelperImpl.HREF_KEY_NAME.equals(key)) {
				nodes.peek().href = value;
			}
		}

		public void setValue(String text) {
			startRow(nodes.peek());
			// Text is HTML-escaped, so markup in values shows as text.
			write(HtmlUtils.htmlEscape(text));
		}

		public void endNode() {
			Node node = nodes.pop();
			// An element with neither children nor text still gets a row, with an empty value
			// cell.
			startRow(node);
			if (node.hasChildren) {
				write("</table>");
			}
			write("</td></tr>\r\n");
			// Closing the root element also closes the outer table.
			if (nodes.isEmpty()) {
				write("</table>\r\n");
			}
		}

		public void flush() {
			try {
				out.flush();
			} catch (IOException e) {
				throw new StreamException(e);
			}
		}

		public void close() {
			try {
				out.close();
			} catch (IOException e) {
				throw new StreamException(e);
			}
		}
	}
}
