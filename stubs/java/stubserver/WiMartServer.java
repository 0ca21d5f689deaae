// Stand-in for the shop's web service, which can't be had here: an HTTP server on this machine
// answering the app's SOAP calls at /Admin/WiMartServer/Service/WiMartService.asmx, its form POSTs
// <asmx>/GetCode and <asmx>/Confirmation (the SMS code, printed on the console instead of sent),
// and GETs of the images and the APK under stubs/server/files. Data lives in an H2 in-memory
// database made at start from stubs/server/schema.sql and seed.sql.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

import org.h2.Driver;
import org.h2.tools.RunScript;

public final class WiMartServer {

	private static final String ASMX = "/Admin/WiMartServer/Service/WiMartService.asmx";
	private static final String NS = "http://tempuri.org/";
	private static final String COOKIE = "WiMartSession";
	private static final String GOODS = "SELECT id AS \"id\", product_name AS \"productName\", cover AS \"cover\","
			+ " market_price AS \"marketPrice\", sell_price AS \"sellPrice\", stock AS \"stock\","
			+ " add_date_time AS \"addDateTime\", brand_id AS \"brandId\"";
	private static final String AREA = "SELECT id AS \"id\", member_id AS \"memberId\", dis_id AS \"disId\","
			+ " (SELECT area FROM area_text WHERE area_text.id = dis_id) AS \"area\", consignee AS \"consignee\","
			+ " consignee_address AS \"consigneeAddress\", consignee_phone AS \"consigneePhone\" FROM order_address";
	private static final String USER = "SELECT 1 AS \"state\", id AS \"id\", username AS \"username\","
			+ " password AS \"password\", real_name AS \"realName\", gender AS \"gender\", age AS \"age\","
			+ " avatar AS \"avatar\" FROM member WHERE username = ?";

	private static HttpServer server;
	private static Connection db;
	private static Path files;

	private WiMartServer() {
	}

	public static void main(String[] args) throws Exception {
		ensureStarted();
		System.out.println("Web service stand-in at " + base() + ASMX.substring(1));
		Thread.currentThread().join();
	}

	/** Starts the server once per JVM on the port of system property wimart.server (default 18089). */
	public static synchronized void ensureStarted() {
		try {
			Class<?> home = home();
			if (home != WiMartServer.class) {
				home.getMethod("ensureStarted").invoke(null);
				return;
			}
			if (server != null) {
				return;
			}
			Path dir = Paths.get(System.getProperty("wimart.stubdir", "stubs/server")).toAbsolutePath();
			files = dir.resolve("files").normalize();
			db = new Driver().connect("jdbc:h2:mem:wimart", new Properties());
			for (String script : new String[] { "schema.sql", "seed.sql" }) {
				try (Reader reader = Files.newBufferedReader(dir.resolve(script), StandardCharsets.UTF_8)) {
					RunScript.execute(db, reader);
				}
			}
			URI uri = URI.create(base());
			server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
			server.createContext("/", WiMartServer::handle);
			server.start();
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(e.getCause());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs an update on the server's database (for tests). */
	public static void execute(String sql, Object... params) {
		try {
			Class<?> home = home();
			if (home != WiMartServer.class) {
				home.getMethod("execute", String.class, Object[].class).invoke(null, sql, params);
				return;
			}
			update(sql, params);
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(e.getCause());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The first column of the first row of a query on the server's database, or null (for tests). */
	public static String query(String sql, Object... params) {
		try {
			Class<?> home = home();
			if (home != WiMartServer.class) {
				return (String) home.getMethod("query", String.class, Object[].class).invoke(null, sql, params);
			}
			return value(sql, params);
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(e.getCause());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Robolectric loads this class again in each test sandbox; the one server of the JVM lives in
	 * the class as the JVM's own class loader holds it, when that loader has it.
	 */
	private static Class<?> home() {
		try {
			return Class.forName(WiMartServer.class.getName(), true, ClassLoader.getSystemClassLoader());
		} catch (ClassNotFoundException e) {
			return WiMartServer.class;
		}
	}

	private static String base() {
		return System.getProperty("wimart.server", "http://127.0.0.1:18089/");
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = ex.getRequestBody().readAllBytes();
		int status = HttpURLConnection.HTTP_OK;
		String type = "text/xml; charset=utf-8";
		byte[] reply;
		try {
			if (path.equals(ASMX) && "POST".equals(ex.getRequestMethod())) {
				Map<String, String> p = new HashMap<String, String>();
				String method = readRequest(body, p);
				String result = call(method, p);
				reply = envelope("<" + method + "Response xmlns=\"" + NS + "\">"
						+ (result == null ? "" : "<" + method + "Result>" + result + "</" + method + "Result>")
						+ "</" + method + "Response>");
			} else if (path.startsWith(ASMX + "/") && "POST".equals(ex.getRequestMethod())) {
				reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<string xmlns=\"" + NS + "\">"
						+ escape(form(ex, path.substring(ASMX.length() + 1), body)) + "</string>")
						.getBytes(StandardCharsets.UTF_8);
			} else {
				Path file = files.resolve(path.substring(1)).normalize();
				if (!file.startsWith(files) || !Files.isRegularFile(file)) {
					status = HttpURLConnection.HTTP_NOT_FOUND;
					type = "text/plain";
					reply = "not found".getBytes(StandardCharsets.UTF_8);
				} else {
					String name = file.getFileName().toString();
					type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
							: name.endsWith(".apk") ? "application/vnd.android.package-archive"
									: "application/octet-stream";
					reply = Files.readAllBytes(file);
				}
			}
		} catch (Exception e) {
			status = HttpURLConnection.HTTP_INTERNAL_ERROR;
			reply = envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(e.toString())
					+ "</faultstring></soap:Fault>");
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, reply.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply);
		}
	}

	private static byte[] envelope(String content) {
		return ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<soap:Envelope"
				+ " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>" + content
				+ "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
	}

	/** Puts the parameters of the SOAP request into p and returns the method's name. */
	private static String readRequest(byte[] body, Map<String, String> p) throws Exception {
		XMLStreamReader r = XMLInputFactory.newDefaultFactory().createXMLStreamReader(new ByteArrayInputStream(body));
		while (!(r.next() == XMLStreamConstants.START_ELEMENT && "Body".equals(r.getLocalName()))) {
		}
		r.nextTag();
		String method = r.getLocalName();
		while (r.nextTag() == XMLStreamConstants.START_ELEMENT) {
			p.put(r.getLocalName(), r.getElementText());
		}
		return method;
	}

	/** GetCode and Confirmation: the SMS code, kept under the session cookie. */
	private static String form(HttpExchange ex, String method, byte[] body) throws SQLException {
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String session = null;
		for (String cookies : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<String>())) {
			for (String cookie : cookies.split(";")) {
				if (cookie.trim().startsWith(COOKIE + "=")) {
					session = cookie.trim().substring(COOKIE.length() + 1);
				}
			}
		}
		if ("GetCode".equals(method)) {
			if (session == null) {
				session = UUID.randomUUID().toString();
				ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session + "; Path=/");
			}
			String tel = p.get("tel");
			String code = String.format("%06d", new SecureRandom().nextInt(1000000));
			update("MERGE INTO sms_code (session_id, tel, code, add_date_time) KEY (session_id)"
					+ " VALUES (?, ?, ?, LOCALTIMESTAMP)", session, tel, code);
			System.out.println("SMS code for " + tel + ": " + code);
			return value("SELECT COUNT(*) FROM member WHERE username = ?", tel).equals("0") ? "true" : "0";
		}
		if ("Confirmation".equals(method)) {
			String code = value("SELECT code FROM sms_code WHERE session_id = ?", session);
			return code != null && code.equals(p.get("code")) ? "true" : "false";
		}
		throw new IllegalArgumentException("no such method: " + method);
	}

	/** The product id of an SN: the id itself, or from a scanned QR code "P" and the id. */
	private static String sn(String sn) {
		return sn.startsWith("P") ? sn.substring(1) : sn;
	}

	/** Runs one SOAP method: the result element's content (rows or escaped text), or null for none. */
	private static String call(String method, Map<String, String> p) throws SQLException {
		switch (method) {
		case "GetType":
			return rows("SELECT id AS \"id\", category_name AS \"categoryName\", logo_path AS \"logoPath\","
					+ " add_date_time AS \"addDateTime\" FROM category WHERE parent_id = ? ORDER BY sort, id",
					p.get("sTid"));
		case "GetProductCategoriesForHOT":
			return rows("SELECT id AS \"id\", category_name AS \"categoryName\", add_date_time AS \"addDateTime\","
					+ " logo_path AS \"logoPath\" FROM category WHERE hot = 1 ORDER BY id LIMIT ?", top(p.get("sDisTop")));
		case "GetAdvertForWhere": {
			List<Object> args = new ArrayList<Object>();
			StringBuilder sql = new StringBuilder("SELECT id AS \"id\", ad_type AS \"adType\", title AS \"title\","
					+ " image_url AS \"imageUrl\", remark AS \"remark\", exe_sql AS \"exeSql\" FROM advert WHERE 1 = 1");
			if (!p.get("sType").isEmpty()) {
				sql.append(" AND ad_type = ?");
				args.add(p.get("sType"));
			}
			if (!p.get("sIdIn").isEmpty()) {
				String[] ids = p.get("sIdIn").split(",");
				sql.append(" AND id IN (").append("?,".repeat(ids.length - 1)).append("?)");
				for (String id : ids) {
					args.add(id.trim());
				}
			}
			args.add(top(p.get("sDisTop")));
			return rows(sql + " ORDER BY id LIMIT ?", args.toArray());
		}
		case "GetGoodBrandForSql":
			return rows("SELECT id AS \"id\", brand_name AS \"brandName\", add_date_time AS \"addDateTime\","
					+ " logo_path AS \"logoPath\" FROM brand WHERE id IN (SELECT brand_id FROM goods WHERE "
					+ p.get("sSqlWhere") + ") ORDER BY id");
		case "GetGoodsForSql":
			return rows("SELECT id AS \"id\", product_name AS \"productName\", cover AS \"cover\","
					+ " market_price AS \"marketPrice\", sell_price AS \"sellPrice\", stock AS \"stock\", brand_id AS \"brandId\","
					+ " add_date_time AS \"addDateTime\" FROM goods WHERE " + p.get("sSqlWhere"));
		case "GetGoodsListForCidAndBid": {
			List<Object> args = new ArrayList<Object>();
			StringBuilder where = new StringBuilder(" FROM goods WHERE 1 = 1");
			if (!p.get("sTid").isEmpty()) {
				where.append(" AND category_id IN (SELECT id FROM category WHERE id = ? OR parent_id = ?)");
				args.add(p.get("sTid"));
				args.add(p.get("sTid"));
			}
			if (!p.get("sBid").isEmpty()) {
				where.append(" AND brand_id = ?");
				args.add(p.get("sBid"));
			}
			if (!p.get("sWhere").isEmpty()) {
				where.append(" AND product_name LIKE ?");
				args.add("%" + p.get("sWhere") + "%");
			}
			int size = Integer.parseInt(p.get("sPageSize"));
			int total = Integer.parseInt(value("SELECT COUNT(*)" + where, args.toArray()));
			String order = switch (p.get("sOrderBy")) {
			case "1" -> "sales DESC";
			case "2" -> "sell_price DESC";
			case "3" -> "add_date_time DESC";
			case "4" -> "sell_price";
			default -> "id";
			};
			args.add(0, total);
			args.add(1, (total + size - 1) / size);
			args.add(size);
			args.add((Integer.parseInt(p.get("sPageIndex")) - 1) * size);
			return rows(GOODS + ", CAST(? AS INT) AS \"total\", CAST(? AS INT) AS \"totalPage\"" + where + " ORDER BY " + order
					+ ", id LIMIT ? OFFSET ?", args.toArray());
		}
		case "GetLikeGoods": {
			List<Object> args = new ArrayList<Object>();
			List<String> or = new ArrayList<String>();
			if (!p.get("sWhere").isEmpty()) {
				or.add("product_name LIKE ?");
				args.add("%" + p.get("sWhere") + "%");
			}
			if (!p.get("sBid").isEmpty()) {
				or.add("brand_id = ?");
				args.add(p.get("sBid"));
			}
			args.add(top(p.get("sDisTop")));
			return rows(GOODS + " FROM goods" + (or.isEmpty() ? "" : " WHERE " + String.join(" OR ", or))
					+ " ORDER BY sales DESC, id LIMIT ?", args.toArray());
		}
		case "GetGoodsForSN":
			return rows(GOODS + " FROM goods WHERE id = ?", sn(p.get("sSN")));
		case "GetProductStock":
			return escape(value("SELECT stock FROM goods WHERE id = ?", p.get("sProductId")));
		case "GetIdForBarCode":
			return escape(value("SELECT COALESCE(CAST(MAX(id) AS VARCHAR), '') FROM goods WHERE bar_code = ?", p.get("sBarCode")));
		case "GetGoodsImgForSN":
			return rows("SELECT id AS \"id\", file_name AS \"fileName\", product_id AS \"productId\","
					+ " add_date_time AS \"addDateTime\" FROM goods_image WHERE product_id = ? ORDER BY sort, id",
					sn(p.get("sSN")));
		case "GetGoodsDescribeForSN":
			return escape(value("SELECT COALESCE(MAX(description), '') FROM goods WHERE id = ?", sn(p.get("sSN"))));
		case "CheckUserLogin": {
			String user = rows(USER + " AND password = ?", p.get("sUid"), p.get("sPwd"));
			return user.isEmpty() ? state("0") : user;
		}
		case "RegUser":
			if (!value("SELECT COUNT(*) FROM member WHERE username = ?", p.get("sUid")).equals("0")) {
				return state("-1");
			}
			update("INSERT INTO member (username, password) VALUES (?, ?)", p.get("sUid"), p.get("sPwd"));
			return rows(USER, p.get("sUid"));
		case "RegPwd":
			if (update("UPDATE member SET password = ? WHERE username = ?", p.get("sPwd"), p.get("sUid")) == 0) {
				return state("0");
			}
			return rows(USER, p.get("sUid"));
		case "GetCollectionForUid":
			return rows("SELECT c.product_id AS \"productId\", g.product_name AS \"productName\","
					+ " g.cover AS \"fileName\", g.sell_price AS \"sellPrice\", g.add_date_time AS \"addDateTime\""
					+ " FROM collection c JOIN goods g ON g.id = c.product_id WHERE c.member_id = ?"
					+ " ORDER BY c.add_date_time DESC, c.id DESC", p.get("sMemberId"));
		case "SaveCollection":
			if (!value("SELECT COUNT(*) FROM collection WHERE member_id = ? AND product_id = ?", p.get("sMemberId"),
					sn(p.get("sProductId"))).equals("0")) {
				return "2";
			}
			// A product the shop no longer has is not saved: "0".
			return update("INSERT INTO collection (member_id, product_id) SELECT CAST(? AS INT), id FROM goods WHERE id = ?",
					p.get("sMemberId"), sn(p.get("sProductId"))) == 1 ? "1" : "0";
		case "DelCollection":
			if ("1".equals(p.get("sType"))) {
				update("DELETE FROM collection WHERE member_id = ?", p.get("sMemberId"));
				return "1";
			}
			return update("DELETE FROM collection WHERE member_id = ? AND product_id = ?", p.get("sMemberId"),
					p.get("sProductId")) > 0 ? "1" : "0";
		case "GetOrderAddressForUserID":
			return rows(AREA + " WHERE member_id = ? ORDER BY id", p.get("sUserID"));
		case "SaveOrderAddress":
			return String.valueOf(insert("INSERT INTO order_address (member_id, dis_id, consignee, consignee_address,"
					+ " consignee_phone) VALUES (?, ?, ?, ?, ?)", p.get("sUserId"), p.get("sDisId"), p.get("sName"),
					p.get("sAddress"), p.get("sTelPhone")));
		case "UpdOrderAddress":
			return update("UPDATE order_address SET dis_id = ?, consignee = ?, consignee_address = ?, consignee_phone = ?"
					+ " WHERE id = ? AND member_id = ?", p.get("sDisId"), p.get("sName"), p.get("sAddress"),
					p.get("sTelPhone"), p.get("sAddressId"), p.get("sUserId")) > 0 ? escape(p.get("sAddressId")) : null;
		case "DelAddress":
			return update("DELETE FROM order_address WHERE id = ? AND member_id = ?", p.get("sId"),
					p.get("sMemberId")) > 0 ? "1" : "0";
		case "GetAreaForId":
			return rows("SELECT id AS \"areaId\", area_name AS \"areaName\" FROM area WHERE parent_id = ? ORDER BY id",
					"0".equals(p.get("sType")) ? "0" : p.get("sId"));
		case "GetOrderForWhere":
			return rows("SELECT id AS \"id\", total_price + freight AS \"discountPrice\","
					+ " order_state_name AS \"orderStateName\", pay_type_name AS \"payTypeName\","
					+ " distribution AS \"distribution\", (SELECT area FROM area_text WHERE area_text.id = dis_id) AS \"area\","
					+ " consignee AS \"consignee\", consignee_phone AS \"consigneePhone\", address AS \"address\","
					+ " add_date_time AS \"addDateTime\" FROM orders WHERE member_id = ? AND "
					+ ("2".equals(p.get("sWhere")) ? "add_date_time < " : "add_date_time >= ")
					+ "DATEADD(MONTH, -1, LOCALTIMESTAMP) ORDER BY add_date_time DESC, id DESC", p.get("sUserID"));
		case "GetGoodsListForOid":
			return rows("SELECT d.product_id AS \"productId\", g.product_name AS \"productName\", g.cover AS \"cover\","
					+ " d.quantity AS \"quantity\", d.sell_price AS \"sellPrice\", g.add_date_time AS \"addDateTime\","
					+ " g.brand_id AS \"brandId\" FROM order_details d JOIN goods g ON g.id = d.product_id"
					+ " WHERE d.order_id = ? ORDER BY d.id", p.get("sOid"));
		case "SaveCartOrder":
			return String.valueOf(insert("INSERT INTO orders (total_price, freight, total_quantity, remark, member_id,"
					+ " dis_id, consignee, consignee_phone, address) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
					p.get("sTotalPrice"), p.get("sFreight"), p.get("sTotalQuantity"), p.get("sRemark"),
					p.get("sMemberId"), p.get("sDisId"), p.get("sConsignee"), p.get("sConsigneePhone"), p.get("sAddress")));
		case "SaveOrderDetails":
			// A line takes its goods from stock; without enough stock nothing is saved.
			if (update("UPDATE goods SET stock = stock - ?, sales = sales + ? WHERE id = ? AND stock >= ?",
					p.get("sQuantity"), p.get("sQuantity"), p.get("sProductId"), p.get("sQuantity")) == 0) {
				return "0";
			}
			update("INSERT INTO order_details (order_id, product_id, quantity, sell_price)"
					+ " SELECT ?, id, ?, sell_price FROM goods WHERE id = ?", p.get("sOrderId"), p.get("sQuantity"),
					p.get("sProductId"));
			return "1";
		case "DelFailCartOrder":
			update("UPDATE goods g SET stock = stock + (SELECT SUM(quantity) FROM order_details d WHERE d.order_id = ?"
					+ " AND d.product_id = g.id), sales = sales - (SELECT SUM(quantity) FROM order_details d"
					+ " WHERE d.order_id = ? AND d.product_id = g.id) WHERE id IN (SELECT product_id FROM order_details"
					+ " WHERE order_id = ?)", p.get("sOid"), p.get("sOid"), p.get("sOid"));
			update("DELETE FROM order_details WHERE order_id = ?", p.get("sOid"));
			return update("DELETE FROM orders WHERE id = ?", p.get("sOid")) > 0 ? "1" : "0";
		case "SaveFeedBack":
			return update("INSERT INTO feedback (content, member_id) VALUES (?, ?)", p.get("sContent"),
					p.get("sMemberId")) == 1 ? "1" : "0";
		case "GetSoftInfo":
			return rows("SELECT id AS \"id\", soft_name AS \"soft_name\", version_code AS \"version_code\","
					+ " soft_link AS \"soft_link\", file_size AS \"file_size\", remark AS \"remark\","
					+ " add_time AS \"add_time\", update_time AS \"update_time\" FROM software ORDER BY id");
		default:
			throw new IllegalArgumentException("no such method: " + method);
		}
	}

	/** The sDisTop count; empty means all. */
	private static int top(String disTop) {
		return disTop.isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(disTop);
	}

	private static String state(String state) {
		return "<Row><state>" + state + "</state></Row>";
	}

	private static PreparedStatement prepare(String sql, Object... params) throws SQLException {
		PreparedStatement ps = db.prepareStatement(sql, PreparedStatement.RETURN_GENERATED_KEYS);
		for (int i = 0; i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
		return ps;
	}

	private static int update(String sql, Object... params) throws SQLException {
		try (PreparedStatement ps = prepare(sql, params)) {
			return ps.executeUpdate();
		}
	}

	/** Runs an insert and returns the new row's id. */
	private static long insert(String sql, Object... params) throws SQLException {
		try (PreparedStatement ps = prepare(sql, params)) {
			ps.executeUpdate();
			ResultSet keys = ps.getGeneratedKeys();
			keys.next();
			return keys.getLong(1);
		}
	}

	/** The first column of the first row, or null when there is no row. */
	private static String value(String sql, Object... params) throws SQLException {
		try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** The query's rows as Row elements holding one element per column, named by the column's label. */
	private static String rows(String sql, Object... params) throws SQLException {
		StringBuilder sb = new StringBuilder();
		try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next()) {
				sb.append("<Row>");
				for (int i = 1; i <= md.getColumnCount(); i++) {
					String name = md.getColumnLabel(i);
					String v = rs.getString(i);
					sb.append('<').append(name).append('>').append(v == null ? "" : escape(v)).append("</").append(name)
							.append('>');
				}
				sb.append("</Row>");
			}
		}
		return sb.toString();
	}

	private static String escape(String s) {
		return s == null ? null : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
