/*
 * Each request passes through handle, which splits off the company segment and a trailing .xml,
 * serves avatar and file downloads without credentials, checks Basic credentials for everything
 * else, and passes the path segments to route while holding the instance lock. route dispatches on
 * the method and the segment count. It looks records up with find and all, builds new ones with
 * create, and fills them from the parsed body through update and copy. Replies are XML built by
 * list, render and value, which work out names, counts and URLs from the shared records map when
 * they render. A body that does not parse gives 400 and any other exception gives 500.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A stand-in for the remote project-management service, for the tests and README's start. It was
 * written from the app's callers and parsers (the Tasks, the Parsers, util/Api, util/ApiRequester
 * and the beans' TAGS), not from the real service. It listens on 127.0.0.1 at an ephemeral port
 * and serves http://127.0.0.1:PORT/{company}/{path}, the form util/Api builds from the system
 * property api.url (see urlTemplate()). It keeps its state in memory, seeded from
 * /stubs/seed.xml; what the app creates, edits, completes or deletes changes that state, and
 * counts, flags and names are computed from it. A request without credentials gets 401 with a
 * Basic challenge; only USER and PASSWORD on COMPANY pass. Avatars and attachment downloads are
 * served without credentials, as the app opens them by plain URL.
 */
public class ServiceStub {
	public static final String COMPANY = "acme";
	public static final String USER = "ann";
	public static final String PASSWORD = "secret";

	private static final String XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	private static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);

	// Elements of each record, in the order the app's parsers read them; project adds <company>.
	private static final Map<String, String[]> FIELDS = new HashMap<>();
	// Root element of a list of each kind, the kind a path segment names, and the lists under a project.
	private static final Map<String, String> ROOTS = new HashMap<>();
	private static final Map<String, String> KINDS = new HashMap<>();
	private static final Map<String, String> PROJECT_LISTS = new HashMap<>();
	// Fields that tie a record to its parent: deleting the parent deletes the record.
	private static final String[] LINKS = { "commentable-id", "owner-id", "todo-list-id", "todo-item-id" };

	static {
		FIELDS.put("person", new String[] { "id", "first-name", "last-name", "title", "email-address", "phone-number-mobile", "avatar-url" });
		FIELDS.put("project", new String[] { "id", "name", "status", "created-on", "last-changed-on" });
		FIELDS.put("company", new String[] { "id", "name", "address-one", "address-two", "city", "state", "country", "web-address" });
		FIELDS.put("category", new String[] { "id", "name", "project-id" });
		FIELDS.put("post", new String[] { "id", "title", "display-body", "posted-on", "author-id", "author-name", "category-id",
				"comments-count", "attachments-count", "private" });
		FIELDS.put("comment", new String[] { "id", "body", "commentable-type", "created-at", "author-id", "author-name", "attachments-count" });
		FIELDS.put("milestone", new String[] { "id", "title", "project-id", "deadline", "start-at", "created-on", "completed", "creator-id",
				"creator-name", "responsible-party-id", "responsible-party-name", "comments-count" });
		FIELDS.put("todo-list", new String[] { "id", "project-id", "name", "description", "milestone-id", "private", "completed-count",
				"uncompleted-count", "complete" });
		FIELDS.put("todo-item", new String[] { "id", "todo-list-id", "content", "completed", "created-at", "updated-at", "due-at", "creator-id",
				"creator-name", "responsible-party-id", "responsible-party-name", "comments-count" });
		FIELDS.put("time-entry", new String[] { "id", "project-id", "person-id", "date", "hours", "description", "todo-item-id" });
		FIELDS.put("attachment", new String[] { "id", "project-id", "owner-id", "person-id", "name", "description", "byte-size", "version",
				"created-on", "private", "download-url" });
		String[][] roots = { { "person", "people" }, { "project", "projects" }, { "company", "companies" }, { "category", "categories" },
				{ "post", "posts" }, { "comment", "comments" }, { "milestone", "milestones" }, { "todo-list", "todo-lists" },
				{ "todo-item", "todo-items" }, { "time-entry", "time-entries" }, { "attachment", "attachments" } };
		for (String[] root : roots) {
			ROOTS.put(root[0], root[1]);
		}
		String[][] kinds = { { "posts", "post" }, { "todo_lists", "todo-list" }, { "todo_items", "todo-item" },
				{ "time_entries", "time-entry" }, { "milestones", "milestone" } };
		for (String[] kind : kinds) {
			KINDS.put(kind[0], kind[1]);
		}
		String[][] lists = { { "posts", "post" }, { "categories", "category" }, { "todo_lists", "todo-list" },
				{ "milestones/list", "milestone" }, { "time_entries", "time-entry" }, { "attachments", "attachment" } };
		for (String[] list : lists) {
			PROJECT_LISTS.put(list[0], list[1]);
		}
	}

	private static ServiceStub instance;

	private final HttpServer server;
	// Every record by id; ids are unique across kinds. Each record maps "kind" and its fields to text.
	private final Map<Integer, Map<String, String>> records = new TreeMap<>();
	private String accountName;
	private int nextId;

	/**
	 * Starts the stub once per JVM, on daemon threads, and returns it.
	 */
	public static synchronized ServiceStub get() {
		if (instance == null) {
			instance = new ServiceStub();
		}
		return instance;
	}

	private ServiceStub() {
		reset();
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool(task -> {
			Thread thread = new Thread(task, "service-stub");
			thread.setDaemon(true);
			return thread;
		}));
		// The dispatcher thread takes its daemon flag from the thread that starts the server.
		Thread starter = new Thread(server::start);
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * The value for the system property api.url: company and path fill the two %s.
	 */
	public String urlTemplate() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/%s/%s";
	}

	/**
	 * Drops every change and reloads the seed state.
	 */
	public synchronized void reset() {
		records.clear();
		try (InputStream in = ServiceStub.class.getResourceAsStream("/stubs/seed.xml")) {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			accountName = root.getAttribute("name");
			int max = 0;
			for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node instanceof Element) {
					Element element = (Element) node;
					Map<String, String> record = new HashMap<>();
					record.put("kind", element.getTagName());
					NamedNodeMap attributes = element.getAttributes();
					for (int i = 0; i < attributes.getLength(); i++) {
						record.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
					}
					record.put("body", element.getTextContent().trim());
					int id = Integer.parseInt(record.get("id"));
					records.put(id, record);
					max = Math.max(max, id);
				}
			}
			nextId = Math.max(max + 1, 100);
		} catch (Exception e) {
			throw new IllegalStateException("cannot read /stubs/seed.xml", e);
		}
	}

	/**
	 * A field of a stored record (null when there is no such record), for the tests to see what no
	 * reply carries, such as the people notified of a post.
	 */
	public synchronized String field(String id, String field) {
		Map<String, String> record = records.get(Integer.valueOf(id));
		return record == null ? null : record.get(field);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String host = exchange.getRequestHeaders().getFirst("Host");
			if (host == null) {
				host = "127.0.0.1:" + server.getAddress().getPort();
			}
			String[] parts = exchange.getRequestURI().getPath().substring(1).split("/", 2);
			String company = parts[0];
			String path = parts.length > 1 ? parts[1] : "";
			if (path.endsWith(".xml")) {
				path = path.substring(0, path.length() - 4);
			}
			String[] segments = path.split("/");
			String method = exchange.getRequestMethod();
			if (segments[0].equals("avatars") || segments[0].equals("files")) {
				synchronized (this) {
					reply = COMPANY.equals(company) && method.equals("GET") ? download(segments) : Reply.status(404);
				}
			} else if (!authorized(exchange.getRequestHeaders().getFirst("Authorization"), company)) {
				reply = Reply.status(401);
			} else {
				synchronized (this) {
					reply = route(method, segments, body, "http://" + host + "/" + company + "/");
				}
			}
		} catch (SAXException e) {
			reply = Reply.status(400);
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.status(500);
		}
		if (reply.status == 401) {
			exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"Application\"");
		}
		if (reply.location != null) {
			exchange.getResponseHeaders().set("Location", reply.location);
		}
		if (reply.type != null) {
			exchange.getResponseHeaders().set("Content-Type", reply.type);
		}
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		if (reply.body.length > 0) {
			exchange.getResponseBody().write(reply.body);
		}
		exchange.close();
	}

	private static boolean authorized(String authorization, String company) {
		if (authorization == null || !authorization.regionMatches(true, 0, "Basic ", 0, 6)) {
			return false;
		}
		try {
			String credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.ISO_8859_1);
			return COMPANY.equals(company) && credentials.equals(USER + ":" + PASSWORD);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/**
	 * The calls of the app, by method and path (company and a trailing .xml already taken off).
	 */
	private Reply route(String method, String[] segments, String body, String base) throws Exception {
		boolean get = method.equals("GET"), post = method.equals("POST"), put = method.equals("PUT"), delete = method.equals("DELETE");
		int n = segments.length;
		// Parsed before anything changes, so a body that does not parse changes nothing.
		Document request = (post || put) && !body.isBlank() ? parse(body) : null;
		if (n == 1 && get) {
			switch (segments[0]) {
			case "account":
				return Reply.xml(200, "<account><name>" + escape(accountName) + "</name><subdomain>" + COMPANY + "</subdomain></account>");
			case "me":
				return Reply.xml(200, render(me(), base));
			case "projects":
				return Reply.xml(200, list("project", all("project", null, null), base));
			case "people":
				return Reply.xml(200, list("person", all("person", null, null), base));
			case "companies":
				return Reply.xml(200, list("company", all("company", null, null), base));
			}
		} else if (segments[0].equals("projects") && n >= 3) {
			Map<String, String> project = find("project", segments[1]);
			if (project == null) {
				return Reply.status(404);
			}
			String pid = project.get("id");
			String what = n == 3 ? segments[2] : segments[2] + "/" + segments[3] + (n == 5 ? "/" + segments[4] : "");
			if (get && PROJECT_LISTS.containsKey(what)) {
				String kind = PROJECT_LISTS.get(what);
				List<Map<String, String>> found = all(kind, "project-id", pid);
				if (kind.equals("post")) {
					found.sort((a, b) -> b.get("posted-on").compareTo(a.get("posted-on")));
				}
				return Reply.xml(200, list(kind, found, base));
			} else if (get && what.equals("people")) {
				return Reply.xml(200, list("person", projectPeople(project), base));
			} else if (get && what.equals("companies")) {
				TreeSet<Integer> ids = new TreeSet<>();
				ids.add(Integer.valueOf(project.get("company-id")));
				for (Map<String, String> person : projectPeople(project)) {
					ids.add(Integer.valueOf(person.get("company-id")));
				}
				List<Map<String, String>> companies = new ArrayList<>();
				for (Integer id : ids) {
					companies.add(records.get(id));
				}
				return Reply.xml(200, list("company", companies, base));
			} else if (post && what.equals("posts")) {
				Map<String, String> record = create("post", "project-id", pid, "author-id", me().get("id"), "posted-on", now(), "private", "false");
				update(record, request);
				return Reply.created("/posts/" + record.get("id") + ".xml");
			} else if (post && what.equals("todo_lists")) {
				Map<String, String> record = create("todo-list", "project-id", pid, "milestone-id", "", "private", "false");
				update(record, request);
				return Reply.created(base + "todo_lists/" + record.get("id"));
			} else if (post && what.equals("time_entries")) {
				return createTimeEntry(pid, "", request, base);
			} else if (post && what.equals("milestones/create")) {
				Map<String, String> record = create("milestone", "project-id", pid, "created-on", now(), "completed", "false",
						"creator-id", me().get("id"), "responsible-party-id", "");
				update(record, request);
				return Reply.xml(201, list("milestone", List.of(record), base));
			} else if (put && n == 5 && segments[2].equals("calendar_entries") && (segments[4].equals("complete") || segments[4].equals("uncomplete"))) {
				Map<String, String> milestone = find("milestone", segments[3]);
				if (milestone == null || !pid.equals(milestone.get("project-id"))) {
					return Reply.status(404);
				}
				milestone.put("completed", String.valueOf(segments[4].equals("complete")));
				return Reply.status(200);
			}
		} else if (n == 2 && KINDS.containsKey(segments[0])) {
			Map<String, String> record = find(KINDS.get(segments[0]), segments[1]);
			if (record == null) {
				return Reply.status(404);
			}
			if (get) {
				return Reply.xml(200, render(record, base));
			} else if (delete) {
				delete(record.get("id"));
				return Reply.status(200);
			} else if (put && !segments[0].equals("milestones")) {
				update(record, request);
				return Reply.status(200);
			}
		} else if (n == 3 && post && segments[0].equals("milestones") && segments[1].equals("update")) {
			Map<String, String> record = find("milestone", segments[2]);
			if (record == null) {
				return Reply.status(404);
			}
			update(record, request);
			return Reply.xml(200, render(record, base));
		} else if (n == 3 && KINDS.containsKey(segments[0])) {
			Map<String, String> record = find(KINDS.get(segments[0]), segments[1]);
			if (record == null) {
				return Reply.status(404);
			}
			String id = record.get("id");
			String kind = record.get("kind");
			if (segments[2].equals("comments") && (kind.equals("post") || kind.equals("todo-item") || kind.equals("milestone"))) {
				if (get) {
					return Reply.xml(200, list("comment", all("comment", "commentable-id", id), base));
				} else if (post) {
					String text = text(request, "body");
					create("comment", "commentable-type", kind.replace('-', '_'), "commentable-id", id, "created-at", now(),
							"author-id", me().get("id"), "body", text == null ? "" : text);
					return Reply.status(201);
				}
			} else if (kind.equals("todo-list") && segments[2].equals("todo_items")) {
				if (get) {
					return Reply.xml(200, list("todo-item", all("todo-item", "todo-list-id", id), base));
				} else if (post) {
					String now = now();
					Map<String, String> item = create("todo-item", "todo-list-id", id, "completed", "false", "created-at", now, "updated-at", now,
							"due-at", "", "creator-id", me().get("id"), "responsible-party-id", "");
					update(item, request);
					return Reply.created(base + "todo_items/" + item.get("id"));
				}
			} else if (kind.equals("todo-item") && put && (segments[2].equals("complete") || segments[2].equals("uncomplete"))) {
				record.put("completed", String.valueOf(segments[2].equals("complete")));
				record.put("updated-at", now());
				return Reply.status(200);
			} else if (kind.equals("todo-item") && segments[2].equals("time_entries")) {
				if (get) {
					return Reply.xml(200, list("time-entry", all("time-entry", "todo-item-id", id), base));
				} else if (post) {
					String pid = find("todo-list", record.get("todo-list-id")).get("project-id");
					return createTimeEntry(pid, id, request, base);
				}
			}
		}
		return Reply.status(404);
	}

	private Reply createTimeEntry(String projectId, String todoItemId, Document request, String base) {
		Map<String, String> record = create("time-entry", "project-id", projectId, "todo-item-id", todoItemId, "person-id", me().get("id"));
		update(record, request);
		return Reply.created(base + "time_entries/" + record.get("id"));
	}

	/**
	 * Takes the fields a create or edit request carries into the record. A to-do list without
	 * milestone-id and a to-do item without responsible-party lose it ("None", "Anyone").
	 */
	private static void update(Map<String, String> record, Document request) {
		switch (record.get("kind")) {
		case "post":
			copy(record, request, "category-id", "category-id");
			copy(record, request, "title", "title");
			copy(record, request, "body", "body");
			copy(record, request, "private", "private");
			// the people to notify, kept for the tests: no reply carries them
			StringBuilder notify = new StringBuilder();
			NodeList people = request == null ? null : request.getElementsByTagName("notify");
			for (int i = 0; people != null && i < people.getLength(); i++) {
				notify.append(i == 0 ? "" : " ").append(people.item(i).getTextContent().trim());
			}
			record.put("notify", notify.toString());
			break;
		case "todo-list":
			copy(record, request, "name", "name");
			copy(record, request, "description", "description");
			record.put("milestone-id", "");
			copy(record, request, "milestone-id", "milestone-id");
			copy(record, request, "private", "private");
			copy(record, request, "tracked", "tracked");
			break;
		case "todo-item":
			copy(record, request, "content", "content");
			record.put("responsible-party-id", "");
			copy(record, request, "responsible-party", "responsible-party-id");
			record.put("updated-at", now());
			break;
		case "milestone":
			copy(record, request, "title", "title");
			copy(record, request, "deadline", "deadline");
			copy(record, request, "responsible-party", "responsible-party-id");
			break;
		case "time-entry":
			copy(record, request, "person-id", "person-id");
			copy(record, request, "date", "date");
			copy(record, request, "hours", "hours");
			copy(record, request, "description", "description");
			copy(record, request, "todo-item-id", "todo-item-id");
			break;
		}
	}

	/**
	 * Copies the text of the request's first element named tag, when there is one. Flags sent as
	 * 1/0 become true/false and dates sent as dd-MM-yyyy become yyyy-MM-dd.
	 */
	private static void copy(Map<String, String> record, Document request, String tag, String field) {
		String value = text(request, tag);
		if (value == null) {
			return;
		}
		if (field.equals("private") || field.equals("tracked")) {
			value = String.valueOf(value.equalsIgnoreCase("true") || value.equals("1"));
		} else if ((field.equals("date") || field.equals("deadline")) && value.matches("\\d\\d-\\d\\d-\\d{4}")) {
			value = value.substring(6) + "-" + value.substring(3, 5) + "-" + value.substring(0, 2);
		}
		record.put(field, value);
	}

	private static String text(Document request, String tag) {
		if (request == null) {
			return null;
		}
		NodeList nodes = request.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
	}

	/**
	 * Reads a request body leniently: XML declarations anywhere are dropped, and if that does not
	 * parse, a bare & is taken as text.
	 */
	private static Document parse(String body) throws Exception {
		String xml = body.replaceAll("<\\?xml.*?\\?>", "").trim();
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		builder.setErrorHandler(new DefaultHandler());
		try {
			return builder.parse(new InputSource(new StringReader(xml)));
		} catch (SAXException e) {
			xml = xml.replaceAll("&(?!(amp|lt|gt|quot|apos|#\\d+|#x\\p{XDigit}+);)", "&amp;");
			return builder.parse(new InputSource(new StringReader(xml)));
		}
	}

	private Reply download(String[] segments) throws IOException {
		if (segments.length == 2 && segments[1].endsWith(".png")) {
			Map<String, String> person = find("person", segments[1].substring(0, segments[1].length() - 4));
			if (person != null) {
				return new Reply(200, null, "image/png", avatar(Integer.parseInt(person.get("id"))));
			}
		} else if (segments.length == 3) {
			Map<String, String> attachment = find("attachment", segments[1]);
			if (attachment != null && attachment.get("name").equals(segments[2])) {
				String type = URLConnection.guessContentTypeFromName(segments[2]);
				return new Reply(200, null, type == null ? "application/octet-stream" : type,
						attachment.get("body").getBytes(StandardCharsets.UTF_8));
			}
		}
		return Reply.status(404);
	}

	/**
	 * A square of one colour per person.
	 */
	private static byte[] avatar(int id) throws IOException {
		int[] colours = { 0x3366aa, 0xaa6633, 0x33aa66, 0x9933aa };
		BufferedImage image = new BufferedImage(41, 41, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 41; x++) {
			for (int y = 0; y < 41; y++) {
				image.setRGB(x, y, colours[id % colours.length]);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private String render(Map<String, String> record, String base) {
		String kind = record.get("kind");
		StringBuilder xml = new StringBuilder("<").append(kind).append('>');
		for (String field : FIELDS.get(kind)) {
			leaf(xml, field, value(record, field, base));
		}
		if (kind.equals("project")) {
			Map<String, String> company = find("company", record.get("company-id"));
			xml.append("<company>");
			leaf(xml, "id", company.get("id"));
			leaf(xml, "name", company.get("name"));
			xml.append("</company>");
		}
		return xml.append("</").append(kind).append('>').toString();
	}

	private String list(String kind, List<Map<String, String>> found, String base) {
		StringBuilder xml = new StringBuilder("<").append(ROOTS.get(kind)).append('>');
		for (Map<String, String> record : found) {
			xml.append(render(record, base));
		}
		return xml.append("</").append(ROOTS.get(kind)).append('>').toString();
	}

	/**
	 * A field's text: names, counts, flags, bodies and URLs are worked out from the state.
	 */
	private String value(Map<String, String> record, String field, String base) {
		String id = record.get("id");
		switch (field) {
		case "avatar-url":
			return base + "avatars/" + id + ".png";
		case "download-url":
			return base + "files/" + id + "/" + record.get("name");
		case "author-name":
			return name(record.get("author-id"));
		case "creator-name":
			return name(record.get("creator-id"));
		case "responsible-party-name":
			return name(record.get("responsible-party-id"));
		case "comments-count":
			return String.valueOf(all("comment", "commentable-id", id).size());
		case "attachments-count":
			return String.valueOf(all("attachment", "owner-id", id).size());
		case "completed-count":
		case "uncompleted-count":
		case "complete":
			int completed = 0, uncompleted = 0;
			for (Map<String, String> item : all("todo-item", "todo-list-id", id)) {
				if (item.get("completed").equals("true")) {
					completed++;
				} else {
					uncompleted++;
				}
			}
			return field.equals("complete") ? String.valueOf(completed > 0 && uncompleted == 0)
					: String.valueOf(field.equals("completed-count") ? completed : uncompleted);
		case "display-body":
		case "body":
			return html(record.get("body"));
		case "byte-size":
			return String.valueOf(record.get("body").getBytes(StandardCharsets.UTF_8).length);
		default:
			return record.getOrDefault(field, "");
		}
	}

	/**
	 * Plain text as HTML: escaped, paragraphs on blank lines, line breaks within them.
	 */
	private static String html(String text) {
		StringBuilder html = new StringBuilder();
		for (String paragraph : escape(text.trim()).replace("\"", "&quot;").split("\\r?\\n\\s*\\n")) {
			html.append("<p>").append(paragraph.trim().replaceAll("\\r?\\n", "<br />")).append("</p>");
		}
		return html.toString();
	}

	private static void leaf(StringBuilder xml, String name, String value) {
		xml.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private String name(String personId) {
		Map<String, String> person = find("person", personId);
		return person == null ? "" : person.get("first-name") + " " + person.get("last-name");
	}

	private Map<String, String> me() {
		return all("person", "user-name", USER).get(0);
	}

	private List<Map<String, String>> projectPeople(Map<String, String> project) {
		List<Map<String, String>> people = new ArrayList<>();
		for (String id : project.get("people").trim().split("[\\s,]+")) {
			people.add(find("person", id));
		}
		return people;
	}

	private Map<String, String> find(String kind, String id) {
		try {
			Map<String, String> record = records.get(Integer.valueOf(id));
			return record != null && record.get("kind").equals(kind) ? record : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private List<Map<String, String>> all(String kind, String field, String value) {
		List<Map<String, String>> found = new ArrayList<>();
		for (Map<String, String> record : records.values()) {
			if (record.get("kind").equals(kind) && (field == null || value.equals(record.get(field)))) {
				found.add(record);
			}
		}
		return found;
	}

	/**
	 * A new record with the next id and the given field/value pairs.
	 */
	private Map<String, String> create(String kind, String... fields) {
		Map<String, String> record = new HashMap<>();
		record.put("kind", kind);
		record.put("id", String.valueOf(nextId));
		record.put("body", "");
		for (int i = 0; i < fields.length; i += 2) {
			record.put(fields[i], fields[i + 1]);
		}
		records.put(nextId++, record);
		return record;
	}

	/**
	 * Removes the record and, in turn, the comments, attachments, items and time entries tied to it.
	 */
	private void delete(String id) {
		if (records.remove(Integer.valueOf(id)) == null) {
			return;
		}
		for (Map<String, String> record : new ArrayList<>(records.values())) {
			for (String link : LINKS) {
				if (id.equals(record.get(link))) {
					delete(record.get("id"));
					break;
				}
			}
		}
	}

	private static String now() {
		return TIMESTAMP.format(Instant.now());
	}

	private static final class Reply {
		final int status;
		final String location;
		final String type;
		final byte[] body;

		Reply(int status, String location, String type, byte[] body) {
			this.status = status;
			this.location = location;
			this.type = type;
			this.body = body;
		}

		static Reply status(int status) {
			return new Reply(status, null, null, new byte[0]);
		}

		static Reply xml(int status, String xml) {
			return new Reply(status, null, "application/xml; charset=utf-8", (XML_DECLARATION + xml).getBytes(StandardCharsets.UTF_8));
		}

		static Reply created(String location) {
			return new Reply(201, location, null, new byte[0]);
		}
	}
}
