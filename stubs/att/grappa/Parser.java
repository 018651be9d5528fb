/*
 * Stand-in for Grappa's att.grappa.Parser, not Grappa itself: reads the dot text that dot prints
 * without a -T option (graph, node and edge defaults, subgraphs, node and edge statements,
 * attribute lists, quoted strings) into a Graph. It lays nothing out.
 */
package att.grappa;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;

public class Parser {
	private final Reader in;
	private final PrintWriter err;
	private String text;
	private int position;
	private Graph graph;

	public Parser(Reader in, PrintWriter err) {
		this.in = in;
		this.err = err;
	}

	public Graph getGraph() {
		return graph;
	}

	/**
	 * Reads one graph; text that is no dot graph throws an Exception, also reported on err.
	 */
	public void parse() throws Exception {
		StringBuffer buffer = new StringBuffer();
		char[] chunk = new char[8192];
		for (int read; (read = in.read(chunk)) != -1;) {
			buffer.append(chunk, 0, read);
		}
		text = buffer.toString();
		position = 0;
		try {
			String keyword = next();
			if ("strict".equals(keyword)) {
				keyword = next();
			}
			if (!"digraph".equals(keyword) && !"graph".equals(keyword)) {
				throw error("graph expected");
			}
			String name = next();
			if (!"{".equals(name)) {
				expect("{");
			}
			graph = new Graph("{".equals(name) ? "G" : name);
			statements(graph, new HashMap(), new HashMap());
		} catch (IOException e) {
			graph = null;
			err.println(e.getMessage());
			err.flush();
			throw e;
		}
	}

	/**
	 * Reads statements up to the closing brace. The defaults are copies, so that those set inside a
	 * subgraph stay there.
	 */
	private void statements(Subgraph subgraph, HashMap nodeDefaults, HashMap edgeDefaults) throws IOException {
		for (String token = next(); !"}".equals(token); token = next()) {
			if (";".equals(token)) {
				continue;
			} else if ("graph".equals(token)) {
				attributes(subgraph.attributes);
			} else if ("node".equals(token)) {
				attributes(nodeDefaults);
			} else if ("edge".equals(token)) {
				attributes(edgeDefaults);
			} else if ("subgraph".equals(token) || "{".equals(token)) {
				String name = "{".equals(token) ? null : next();
				if (!"{".equals(name)) {
					expect("{");
				}
				Subgraph child = new Subgraph(name == null || "{".equals(name) ? "" : name);
				subgraph.subgraphs.add(child);
				statements(child, new HashMap(nodeDefaults), new HashMap(edgeDefaults));
			} else if ("=".equals(peek())) {
				next();
				subgraph.attributes.put(token, value());
			} else {
				Node tail = node(token, nodeDefaults);
				if ("->".equals(peek()) || "--".equals(peek())) {
					HashMap edgeAttributes = new HashMap(edgeDefaults);
					ArrayList edges = new ArrayList();
					while ("->".equals(peek()) || "--".equals(peek())) {
						next();
						Node head = node(value(), nodeDefaults);
						edges.add(new Edge(tail, head));
						tail = head;
					}
					attributes(edgeAttributes);
					for (int i = 0; i < edges.size(); i++) {
						((Edge) edges.get(i)).attributes.putAll(edgeAttributes);
					}
					graph.edges.addAll(edges);
				} else {
					attributes(tail.attributes);
				}
			}
		}
	}

	/**
	 * The node of that name; a new one takes the node defaults in force.
	 */
	private Node node(String name, HashMap nodeDefaults) {
		Node node = (Node) graph.nodes.get(name);
		if (node == null) {
			node = new Node(name);
			node.attributes.putAll(nodeDefaults);
			graph.nodes.put(name, node);
		}
		return node;
	}

	/**
	 * Reads any number of attribute lists, [a=b, c=d; e], into the map.
	 */
	private void attributes(HashMap into) throws IOException {
		while ("[".equals(peek())) {
			next();
			for (String key = next(); !"]".equals(key); key = next()) {
				if (",".equals(key) || ";".equals(key)) {
					continue;
				}
				if ("=".equals(peek())) {
					next();
					into.put(key, value());
				} else {
					into.put(key, "true");
				}
			}
		}
	}

	private String value() throws IOException {
		String value = next();
		if (value.length() == 1 && "{}[]=;,".indexOf(value) >= 0) {
			throw error("value expected, found " + value);
		}
		return value;
	}

	private void expect(String token) throws IOException {
		if (!token.equals(next())) {
			throw error(token + " expected");
		}
	}

	private String peek() throws IOException {
		int start = position;
		String token = next();
		position = start;
		return token;
	}

	/**
	 * The next token: punctuation, an edge operator, a quoted string without its quotes, or a
	 * word or number.
	 */
	private String next() throws IOException {
		while (position < text.length() && Character.isWhitespace(text.charAt(position))) {
			position++;
		}
		if (position >= text.length()) {
			throw error("unexpected end of graph");
		}
		char c = text.charAt(position);
		if ("{}[]=;,".indexOf(c) >= 0) {
			position++;
			return String.valueOf(c);
		}
		if (text.startsWith("->", position) || text.startsWith("--", position)) {
			position += 2;
			return text.substring(position - 2, position);
		}
		if (c == '"') {
			StringBuffer value = new StringBuffer();
			for (position++; position < text.length() && text.charAt(position) != '"'; position++) {
				char d = text.charAt(position);
				if (d == '\\' && position + 1 < text.length()) {
					char escaped = text.charAt(++position);
					if (escaped == '\n') {
						continue;
					} else if (escaped == '\r' && text.startsWith("\n", position + 1)) {
						position++;
						continue;
					} else if (escaped != '"') {
						value.append(d);
					}
					value.append(escaped);
				} else {
					value.append(d);
				}
			}
			if (position++ >= text.length()) {
				throw error("unterminated string");
			}
			return value.toString();
		}
		int start = position;
		while (position < text.length() && (Character.isLetterOrDigit(text.charAt(position))
			|| "_.-".indexOf(text.charAt(position)) >= 0) && !text.startsWith("->", position)
			&& !text.startsWith("--", position)) {
			position++;
		}
		if (position == start) {
			throw error("unexpected character '" + c + "'");
		}
		return text.substring(start, position);
	}

	private IOException error(String message) {
		int line = 1;
		for (int i = 0; i < position && i < text.length(); i++) {
			if (text.charAt(i) == '\n') {
				line++;
			}
		}
		return new IOException("dot syntax error in line " + line + ": " + message);
	}
}
