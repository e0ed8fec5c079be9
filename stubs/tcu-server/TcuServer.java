/*
 * Stand-in for the shop's accounting server ("TCU", with its /TcuConversion service) and for the
 * barcode-description service, which the app reaches over HTTP and which can't be had. Written for
 * this project from the app's requests (export/TCUExchanger, export/BarcodeService); JDK only.
 *
 *     java stubs/tcu-server/TcuServer.java <port> <data.json>
 *
 * It keeps its data in memory, loaded from the JSON file (lists "UOM", "GoodsCategories",
 * "Goods", "ContractorGroups", "Contractors", "Documents", "Locations", "PrintDocuments"); what is
 * posted is stored there and served by the later requests. The app's HostingIP/HostingPort
 * settings point at it (http://<host>:<port>/TCU and /TcuConversion), and its
 * BarcodeServiceAddress setting at http://<host>:<port>/BarcodeService.asmx.
 */
package tcuserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class TcuServer {

	/** Fields the app reads that a posted item may lack. */
	private static final String DEFAULTS = "{"
			+ "\"GoodsCategories\":{\"Image1\":null},"
			+ "\"Goods\":{\"Comment\":\"\",\"Description\":\"\",\"QuantityInPack\":0,\"DefaultQuantity\":0,"
			+ "\"Quantity\":0,\"SKU\":\"\",\"Price1\":0,\"Price2\":0,\"Price3\":0,\"Price4\":0,\"Price5\":0,"
			+ "\"MostImportantGoodsItem\":0,\"Image1\":null,\"listBarcodes\":[]},"
			+ "\"Contractors\":{\"Address\":\"\",\"CountryState\":\"\",\"CreditCardNumber\":\"\","
			+ "\"DaysOfPendingPaymentMaxValue\":0,\"DebtLimitationMaxValue\":0,\"DiscountCardNumber\":\"\","
			+ "\"DiscountPercent\":0,\"DiscountType\":0,\"EMail\":\"\",\"Fax\":\"\",\"IsDebtLimitationSet\":false,"
			+ "\"IsPendingPaymentLimitationSet\":false,\"Saldo\":0,\"TaxId\":\"\",\"Telephone\":\"\","
			+ "\"listDeliveryPoints\":[]},"
			+ "\"Documents\":{\"PurchaseAmount\":0,\"DeliveryPointId\":0,\"detail\":[]},"
			+ "\"detail\":{\"QuantityAdd\":0}}";

	private static final String[] DICTIONARIES = {"UOM", "GoodsCategories", "Goods", "ContractorGroups", "Contractors"};

	private final Map<String, Object> data;
	private final Map<String, Object> defaults;
	private final HttpServer http;

	public static void main(String[] args) throws IOException {
		TcuServer server = new TcuServer(Integer.parseInt(args[0]),
				new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
		System.out.println("TCU stand-in listening on port " + server.getPort());
	}

	@SuppressWarnings("unchecked")
	public TcuServer(int port, String json) throws IOException {
		data = (Map<String, Object>) parse(json);
		defaults = (Map<String, Object>) parse(DEFAULTS);
		http = HttpServer.create(new InetSocketAddress(port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The stored items of one list, as they stand now. */
	@SuppressWarnings("unchecked")
	public synchronized List<Map<String, Object>> list(String name) {
		Object list = data.get(name);
		if (list == null)
			data.put(name, list = new ArrayList<Object>());
		return (List<Map<String, Object>>) list;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = new LinkedHashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					query.put(pair.substring(0, eq).toLowerCase(), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
		int status = 200;
		String type = "application/json; charset=utf-8";
		String answer;
		try {
			synchronized (this) {
				if (path.endsWith("/GetDescriptionByBarcode")) {
					type = "text/xml; charset=utf-8";
					answer = barcodes(query.get("barcode"), query.get("culture"));
				} else {
					answer = answer(path.substring(path.lastIndexOf('/') + 1), query, body);
				}
			}
		} catch (RuntimeException e) {
			status = 400;
			answer = String.valueOf(e);
		}
		if (answer == null) {
			status = 404;
			answer = "no such method: " + path;
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	@SuppressWarnings("unchecked")
	private String answer(String method, Map<String, String> q, String body) {
		Map<String, Object> posted = body.trim().isEmpty() ? null : (Map<String, Object>) parse(body);
		switch (method) {
		case "UOMCount":
			return Integer.toString(list("UOM").size());
		case "GetUOMPartialList":
			return write(page(list("UOM"), q));
		case "GoodsCategoryCount":
			return Integer.toString(list("GoodsCategories").size());
		case "GetGoodsCategoryPartialList":
			return write(page(list("GoodsCategories"), q));
		case "GoodCountOnTime":
			return Integer.toString(goods(q).size());
		case "GetGoodPartialListOnTime":
			return write(page(goods(q), q));
		case "ContractorGroupCount":
			return Integer.toString(list("ContractorGroups").size());
		case "GetContractorGroupPartialList":
			return write(page(list("ContractorGroups"), q));
		case "ContractorCountOnTime":
			return Integer.toString(changedSince(list("Contractors"), q).size());
		case "GetContractorPartialListOnTime":
			List<Object> contractors = new ArrayList<>();
			for (Object c : page(changedSince(list("Contractors"), q), q))
				contractors.add(withDocuments((Map<String, Object>) c, q));
			return write(contractors);
		case "IsBaseClear":
			for (String name : DICTIONARIES)
				if (!list(name).isEmpty())
					return "false";
			return "true";
		case "PostDocumentList":
			for (Object doc : (List<Object>) posted.get("PartialList"))
				postDocument((Map<String, Object>) doc);
			return "";
		case "PostContractorWithFullReturn":
			return write(single("PostContractorWithFullReturnResult", postContractor((Map<String, Object>) posted.get("Contractor"))));
		case "PostLocation":
			return write(single("PostLocationResult", add("Locations", (Map<String, Object>) posted.get("TCUMobileLocation")).get("Id")));
		case "PostLocationList":
			for (Object location : (List<Object>) posted.get("LocationList"))
				add("Locations", (Map<String, Object>) location);
			return "";
		case "PostHtmlDocumentForPrint":
			add("PrintDocuments", (Map<String, Object>) posted.get("HtmlPrintDocument"));
			return "";
		case "PostContractorGroupList":
			return putAll("ContractorGroups", posted);
		case "PostContractorList":
			return putAll("Contractors", posted);
		case "PostUomList":
			return putAll("UOM", posted);
		case "PostGoodsCategoryList":
			return putAll("GoodsCategories", posted);
		case "PostGoodsList":
			return putAll("Goods", posted);
		default:
			return null;
		}
	}

	// ---- the work on the data

	private static List<Object> page(List<?> list, Map<String, String> q) {
		int start = Math.max(0, Integer.parseInt(q.getOrDefault("startindex", "0")));
		int end = Math.min(list.size(), start + Integer.parseInt(q.getOrDefault("itemcount", "0")));
		return start >= end ? new ArrayList<>() : new ArrayList<Object>(list.subList(start, end));
	}

	/** Items whose ChangeTime is not before OnTime ("yyyy-MM-dd HH:mm:ss", UTC). */
	private static List<Map<String, Object>> changedSince(List<Map<String, Object>> list, Map<String, String> q) {
		String onTime = q.getOrDefault("ontime", "");
		List<Map<String, Object>> result = new ArrayList<>();
		for (Map<String, Object> item : list)
			if (String.valueOf(item.get("ChangeTime")).compareTo(onTime) >= 0)
				result.add(item);
		return result;
	}

	private List<Map<String, Object>> goods(Map<String, String> q) {
		List<Map<String, Object>> result = new ArrayList<>();
		boolean onlyExists = Boolean.parseBoolean(q.get("onlyexists"));
		for (Map<String, Object> good : changedSince(list("Goods"), q))
			if (!onlyExists || ((Number) good.get("Quantity")).doubleValue() > 0)
				result.add(good);
		return result;
	}

	/**
	 * A copy of the contractor with its documents of the last DocumentPeriod days (the agent's own
	 * when SettlementsByAgent), their detail only when LoadDocumentBody, purchase prices only when
	 * LoadPurchasePrices.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> withDocuments(Map<String, Object> contractor, Map<String, String> q) {
		long days = Long.parseLong(q.getOrDefault("documentperiod", "36500"));
		String since = utc(new Date(System.currentTimeMillis() - days * 86400000L));
		boolean byAgent = Boolean.parseBoolean(q.get("settlementsbyagent"));
		List<Object> documents = new ArrayList<>();
		for (Map<String, Object> doc : list("Documents")) {
			if (!same(doc.get("ContractorId"), contractor.get("Id"))
					|| String.valueOf(doc.get("DateOfCreate")).compareTo(since) < 0
					|| (byAgent && !String.valueOf(doc.get("AgentId")).equals(q.get("agentid"))))
				continue;
			Map<String, Object> copy = new LinkedHashMap<>(doc);
			List<Object> detail = new ArrayList<>();
			if (Boolean.parseBoolean(q.get("loaddocumentbody")) && doc.get("detail") != null)
				for (Object row : (List<Object>) doc.get("detail")) {
					Map<String, Object> line = new LinkedHashMap<>((Map<String, Object>) row);
					if (!Boolean.parseBoolean(q.get("loadpurchaseprices")))
						line.put("PurchasePrice", 0L);
					detail.add(line);
				}
			copy.put("detail", detail);
			documents.add(copy);
		}
		Map<String, Object> copy = new LinkedHashMap<>(contractor);
		copy.put("listDocuments", documents);
		return copy;
	}

	/** A document is known by its DocumentGuid; a new one gets the next server id. */
	@SuppressWarnings("unchecked")
	private void postDocument(Map<String, Object> doc) {
		List<Map<String, Object>> documents = list("Documents");
		Map<String, Object> known = find(documents, "DocumentGuid", doc.get("DocumentGuid"));
		withDefaults("Documents", doc);
		for (Object row : (List<Object>) doc.get("detail"))
			withDefaults("detail", (Map<String, Object>) row);
		if (known == null) {
			add("Documents", doc);
		} else {
			doc.put("Id", known.get("Id"));
			documents.set(documents.indexOf(known), doc);
		}
		Map<String, Object> contractor = find(list("Contractors"), "Id", doc.get("ContractorId"));
		if (contractor != null)
			contractor.put("ChangeTime", utc(new Date()));
	}

	/** A contractor unknown here gets the next server id, and so do its new delivery points. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> postContractor(Map<String, Object> contractor) {
		List<Map<String, Object>> contractors = list("Contractors");
		Map<String, Object> known = find(contractors, "Id", contractor.get("Id"));
		if (known == null)
			contractor.put("Id", nextId(contractors));
		List<Map<String, Object>> points = new ArrayList<>();
		for (Map<String, Object> c : contractors)
			points.addAll((List<Map<String, Object>>) c.get("listDeliveryPoints"));
		long nextPoint = nextId(points);
		for (Object o : (List<Object>) contractor.get("listDeliveryPoints")) {
			Map<String, Object> point = (Map<String, Object>) o;
			Map<String, Object> knownPoint = find(points, "Id", point.get("Id"));
			if (knownPoint == null || !same(knownPoint.get("ContractorId"), contractor.get("Id")))
				point.put("Id", nextPoint++);
			point.put("ContractorId", contractor.get("Id"));
		}
		put("Contractors", contractor);
		return contractor;
	}

	/** The conversion lists keep the app's ids: an item with a known id replaces the stored one. */
	@SuppressWarnings("unchecked")
	private String putAll(String name, Map<String, Object> posted) {
		for (Object item : (List<Object>) posted.get("PartialList"))
			put(name, (Map<String, Object>) item);
		return "";
	}

	private void put(String name, Map<String, Object> item) {
		List<Map<String, Object>> list = list(name);
		withDefaults(name, item);
		if ("".equals(item.get("Image1")))
			item.put("Image1", null);
		item.put("ChangeTime", utc(new Date()));
		Map<String, Object> known = find(list, "Id", item.get("Id"));
		if (known == null)
			list.add(item);
		else
			list.set(list.indexOf(known), item);
	}

	private Map<String, Object> add(String name, Map<String, Object> item) {
		List<Map<String, Object>> list = list(name);
		item.put("Id", nextId(list));
		list.add(item);
		return item;
	}

	@SuppressWarnings("unchecked")
	private void withDefaults(String name, Map<String, Object> item) {
		Map<String, Object> fields = (Map<String, Object>) defaults.get(name);
		if (fields != null)
			for (Map.Entry<String, Object> field : fields.entrySet())
				if (!item.containsKey(field.getKey()))
					item.put(field.getKey(), field.getValue() instanceof List ? new ArrayList<>() : field.getValue());
	}

	private static Map<String, Object> find(List<Map<String, Object>> list, String key, Object value) {
		for (Map<String, Object> item : list)
			if (value != null && same(value, item.get(key)))
				return item;
		return null;
	}

	private static boolean same(Object a, Object b) {
		return String.valueOf(a).equals(String.valueOf(b));
	}

	private static long nextId(List<Map<String, Object>> list) {
		long max = 0;
		for (Map<String, Object> item : list)
			max = Math.max(max, ((Number) item.get("Id")).longValue());
		return max + 1;
	}

	private static Map<String, Object> single(String key, Object value) {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put(key, value);
		return map;
	}

	/** The barcode service's answer: one BarcodeClass for each good that carries the barcode. */
	@SuppressWarnings("unchecked")
	private String barcodes(String barcode, String culture) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<ArrayOfBarcodeClass>\n");
		for (Map<String, Object> good : list("Goods"))
			for (Object o : (List<Object>) good.get("listBarcodes")) {
				Map<String, Object> code = (Map<String, Object>) o;
				if (!String.valueOf(code.get("Name")).equals(barcode))
					continue;
				xml.append("<BarcodeClass><BarcodeId>").append(code.get("Id"))
						.append("</BarcodeId><BarcodeText>").append(escape(barcode))
						.append("</BarcodeText><DescriptionId>").append(good.get("Id"))
						.append("</DescriptionId><DescriptionText>").append(escape(String.valueOf(good.get("Name"))))
						.append("</DescriptionText><Culture>").append(escape(String.valueOf(culture)))
						.append("</Culture><DateUpdated>").append(good.get("ChangeTime"))
						.append("</DateUpdated></BarcodeClass>\n");
			}
		return xml.append("</ArrayOfBarcodeClass>\n").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String utc(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; )
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	// ---- a small JSON reader and writer (objects as LinkedHashMap, arrays as ArrayList,
	// whole numbers as Long, other numbers as Double)

	static Object parse(String text) {
		int[] at = {0};
		Object value = read(text, at);
		skip(text, at);
		if (at[0] != text.length())
			throw new IllegalArgumentException("JSON: unexpected text at " + at[0]);
		return value;
	}

	private static void skip(String s, int[] at) {
		while (at[0] < s.length() && Character.isWhitespace(s.charAt(at[0])))
			at[0]++;
	}

	private static Object read(String s, int[] at) {
		skip(s, at);
		if (at[0] >= s.length())
			throw new IllegalArgumentException("JSON: unexpected end");
		char c = s.charAt(at[0]);
		if (c == '{') {
			Map<String, Object> map = new LinkedHashMap<>();
			at[0]++;
			skip(s, at);
			if (s.charAt(at[0]) == '}') {
				at[0]++;
				return map;
			}
			while (true) {
				skip(s, at);
				String key = (String) read(s, at);
				skip(s, at);
				expect(s, at, ':');
				map.put(key, read(s, at));
				skip(s, at);
				if (s.charAt(at[0]++) == '}')
					return map;
				if (s.charAt(at[0] - 1) != ',')
					throw new IllegalArgumentException("JSON: ',' or '}' expected at " + (at[0] - 1));
			}
		}
		if (c == '[') {
			List<Object> list = new ArrayList<>();
			at[0]++;
			skip(s, at);
			if (s.charAt(at[0]) == ']') {
				at[0]++;
				return list;
			}
			while (true) {
				list.add(read(s, at));
				skip(s, at);
				if (s.charAt(at[0]++) == ']')
					return list;
				if (s.charAt(at[0] - 1) != ',')
					throw new IllegalArgumentException("JSON: ',' or ']' expected at " + (at[0] - 1));
			}
		}
		if (c == '"') {
			StringBuilder text = new StringBuilder();
			at[0]++;
			while (true) {
				char ch = s.charAt(at[0]++);
				if (ch == '"')
					return text.toString();
				if (ch != '\\') {
					text.append(ch);
					continue;
				}
				char esc = s.charAt(at[0]++);
				switch (esc) {
				case 'n': text.append('\n'); break;
				case 'r': text.append('\r'); break;
				case 't': text.append('\t'); break;
				case 'b': text.append('\b'); break;
				case 'f': text.append('\f'); break;
				case 'u': text.append((char) Integer.parseInt(s.substring(at[0], at[0] += 4), 16)); break;
				default: text.append(esc);
				}
			}
		}
		for (String word : new String[] {"true", "false", "null"})
			if (s.startsWith(word, at[0])) {
				at[0] += word.length();
				return word.equals("null") ? null : Boolean.valueOf(word);
			}
		int start = at[0];
		while (at[0] < s.length() && "+-0123456789.eE".indexOf(s.charAt(at[0])) >= 0)
			at[0]++;
		String number = s.substring(start, at[0]);
		if (number.isEmpty())
			throw new IllegalArgumentException("JSON: unexpected '" + c + "' at " + start);
		if (number.matches("-?\\d+"))
			return Long.valueOf(number);
		return Double.valueOf(number);
	}

	private static void expect(String s, int[] at, char c) {
		if (s.charAt(at[0]++) != c)
			throw new IllegalArgumentException("JSON: '" + c + "' expected at " + (at[0] - 1));
	}

	@SuppressWarnings("unchecked")
	static String write(Object value) {
		if (value == null || value instanceof Boolean || value instanceof Number)
			return String.valueOf(value);
		StringBuilder out = new StringBuilder();
		if (value instanceof Map) {
			out.append('{');
			for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet())
				out.append(out.length() > 1 ? "," : "").append(write(e.getKey())).append(':').append(write(e.getValue()));
			return out.append('}').toString();
		}
		if (value instanceof List) {
			out.append('[');
			for (Object item : (List<Object>) value)
				out.append(out.length() > 1 ? "," : "").append(write(item));
			return out.append(']').toString();
		}
		out.append('"');
		for (char ch : value.toString().toCharArray()) {
			if (ch == '"' || ch == '\\')
				out.append('\\').append(ch);
			else if (ch < 0x20)
				out.append(String.format("\\u%04x", (int) ch));
			else
				out.append(ch);
		}
		return out.append('"').toString();
	}
}
