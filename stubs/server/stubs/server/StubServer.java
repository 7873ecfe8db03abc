// Stands in for the app's backend (the server behind Contant.uri): JDK HttpServer on 127.0.0.1, state in memory.
package stubs.server;

/*
 * Routes (any HTTP method; parameters from the query string and url-encoded or multipart bodies).
 * Every answer is HTTP 200 {"errcode":200|code,"msg":...}; msg is a Chinese string on failure.
 * A missing/empty/unknown Authorization token gives errcode 401, except on the routes marked (open).
 * Account:  /loginUri username password loginType (open) -> msg{token,user}
 *           /thirdLogin username loginType(3 weixin,4 qq,5 weibo) nickname gender head (open) -> msg{token,user}
 *           /registerUri username password confirmPassword loginType(1 phone,2 email) (open) -> 200 | 10008 exists
 *           /sendEmailCheckWords client (open; code -> EMAIL_OUTBOX and a log line)  /verifyCode code client (open)
 *           /updateUserPassword password client queryType (open)  /changePassword oldPassword newPassword confirmPassword
 *           /bindingThirdpartyID telephone|email|qq|sina_weibo|weixin
 * Profile:  /updateMe <profile fields> -> msg{user}  /updateHead head(file) -> msg = URL
 *           /getYoursTa -> msg{ta}  /updateYoursTa ta_* -> msg{ta}  /getOther/<id> -> msg{user}  /queryUser queryKey -> msg{users}
 * Home:     /matchingPerson pageIndex pageSize  /nearbyPerson pageIndex pageSize lon lat [gender] -> msg{totalPage,totalRecoder,users}
 *           /getWeekGods -> msg{list_result[god|activity|job|bbs]} (picture paths relative to the server root)
 * Posts:    /addPost content location city log lat picture(files, repeated) video(file)
 *           /getPost pageIndex pageSize city  /getLastestDynamic dynamic_id  /getPreDynamic dynamic_id pageSize
 *           /getFriendPost pageIndex pageSize  /getFriendLastedDynamic post_id  /getFriendPreDynamic post_id pageSize
 *           /getNearPost log lat scope(km)  /getUserAllPosts user_id pageIndex pageSize -> msg{totalPage,totalRecoder,posts}
 *           /getPostDetail post_id -> msg{reply_post_detail,post_detail}  /replyPost post_id content -> msg{reply}
 *           /addFavour post_id (toggle) -> msg{favor_num,favor_state}  /deleteUserPost post_id
 * BBS:      /getTypes -> msg{list}  /getAllBBS pageIndex pageSize type  /getLastestBBS bbs_id type  /getPreBBS bbs_id pageSize type
 *           /searchBBSByKeyword pageIndex pageSize keyword -> msg{totalPage,totalRecoder,bbs}  /getBBSDetail bbs_id
 *           /addBBSFavor bbs_id (toggle)  /getCollectBBS -> msg{totalRecoder,collect_bbs}  /addBBSReply bbs_id content -> msg{reply}
 *           /getBBSReply bbs_id  /getLastestBBSReply bbs_id bbs_reply_id  /getPreBBSReply bbs_id bbs_reply_id -> msg{bbs_reply_list}
 *           threads are added from Java: addBbs(...)
 * Jobs:     /allJobs pageIndex pageSize  /getLatestJob job_id  /getPreJob job_id pageSize  /historyJob user_id
 *           /searchJob expect_job -> msg{totalPage,totalRecoder,jobs}  /addJob title highlight  /deleteJob job_id
 * Address:  /getUserAddress -> msg{userAddress}  /addUserAddress user_post_address post_name phone -> msg{address}
 *           /updateUserAddress user_address_id user_post_address post_name phone selected_flag  /selectUserAddress user_address_id
 *           /deleteUserAddress user_address_id
 * People:   /addFriend/<id> -> msg{user + t_friend_id,host_user_id,friend_user_id,alias}  /deleteFriend/<id>
 *           /modifyFriendalias t_friend_id alias  /getUserBlacklist -> msg{userBlacklist}
 *           /addUserBlacklist blacked_user_id -> msg{user_bl_id,user_id,blacked_user_id,nickname}  /deleteUserBlacklist user_bl_id
 * Places:   /getCountries  /getProvinces/<countryId>  /getCities/<provinceId> (open) -> msg{countries|provinces|cities}
 * Files:    GET /files/<name> serves what was uploaded (absolute URL http://127.0.0.1:<port>/files/<name>).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer implements HttpHandler {

	/** E-mail outbox: address -> last code sent by /sendEmailCheckWords. */
	public static final Map<String, String> EMAIL_OUTBOX = new ConcurrentHashMap<String, String>();

	private static StubServer instance;

	public final int port;
	public final String base;
	final Backend backend;
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private final AtomicInteger fileSeq = new AtomicInteger();
	private boolean listening;

	private StubServer(int port) {
		this.port = port;
		this.base = "http://127.0.0.1:" + port;
		this.backend = new Backend(base);
	}

	/** Starts the server once per class loader; a port already bound (another start in this JVM) is not an error. */
	public static synchronized StubServer start() {
		if (instance != null) {
			return instance;
		}
		StubServer s = new StubServer(8765); // the port Contant.uri names
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", s.port), 0);
			http.createContext("/", s);
			http.setExecutor(Executors.newFixedThreadPool(4, r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}));
			http.start();
			s.listening = true;
			System.out.println("[stub-server] listening on " + s.base);
		} catch (BindException e) {
			System.out.println("[stub-server] port " + s.port + " already bound, using the server there");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		instance = s;
		return s;
	}

	public static void main(String[] args) throws InterruptedException {
		if (!start().listening) {
			System.exit(1);
		}
		Thread.currentThread().join();
	}

	/** Adds a BBS thread (the app has no screen that creates one) and returns its bbs_id. */
	public int addBbs(int userId, String type, String subtypeName, String title, String content, String picUrl, String videoUrl) {
		return backend.addBbs(userId, type, subtypeName, title, content, picUrl, videoUrl);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		byte[] out;
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/files/")) {
				byte[] file = files.get(path.substring(7));
				String type = URLConnection.guessContentTypeFromName(path);
				ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
				ex.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
				if (file != null) {
					ex.getResponseBody().write(file);
				}
				ex.close();
				return;
			}
			Map<String, List<String>> p = new HashMap<String, List<String>>();
			form(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, p);
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] body = ex.getRequestBody().readAllBytes();
			if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) {
				multipart(body, attr(ct, "boundary"), p);
			} else if (body.length > 0 && (ct == null || ct.toLowerCase().contains("x-www-form-urlencoded"))) {
				Charset cs = charset(ct);
				form(new String(body, cs), cs, p);
			}
			String[] seg = path.substring(1).split("/", 2);
			out = json(backend.handle(seg[0], seg.length > 1 ? seg[1] : "", p,
					ex.getRequestHeaders().getFirst("Authorization"))).getBytes(StandardCharsets.UTF_8);
		} catch (RuntimeException e) {
			e.printStackTrace();
			out = json(Backend.err(500, "服务器错误")).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	/** k=v&k=v; a piece without '=' belongs to the value before it (raw '&' in user text such as 设计&产品). */
	private static void form(String q, Charset cs, Map<String, List<String>> p) {
		if (q == null || q.isEmpty()) {
			return;
		}
		List<String> last = null;
		for (String part : q.split("&")) {
			int eq = part.indexOf('=');
			if (eq < 0 && last != null && !part.isEmpty()) {
				last.set(last.size() - 1, last.get(last.size() - 1) + "&" + decode(part, cs));
			} else if (!part.isEmpty()) {
				last = p.computeIfAbsent(decode(eq < 0 ? part : part.substring(0, eq), cs), k -> new ArrayList<String>());
				last.add(eq < 0 ? "" : decode(part.substring(eq + 1), cs));
			}
		}
	}

	private static String decode(String s, Charset cs) {
		try {
			return URLDecoder.decode(s, cs);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** multipart/form-data: text parts become values, file parts are stored and become their absolute URLs. */
	private void multipart(byte[] body, String boundary, Map<String, List<String>> p) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2;
			int next = indexOf(body, delim, start);
			int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || head < 0 || head > next) {
				break;
			}
			String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, head + 4, next - 2);
			String name = attr(headers, "name");
			String file = attr(headers, "filename");
			String value = file == null ? new String(data, charset(headers)) : store(file, data);
			if (name != null) {
				p.computeIfAbsent(name, k -> new ArrayList<String>()).add(value);
			}
			pos = next;
		}
	}

	private String store(String fileName, byte[] data) {
		String name = fileSeq.incrementAndGet() + "_"
				+ fileName.substring(fileName.replace('\\', '/').lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
		files.put(name, data);
		return base + "/files/" + name;
	}

	private static String attr(String header, String key) {
		Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=(?:\"([^\"]*)\"|([^;\\s]+))", Pattern.CASE_INSENSITIVE).matcher(header);
		return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
	}

	private static Charset charset(String contentType) {
		String cs = contentType == null ? null : attr(contentType, "charset");
		try {
			return cs == null ? StandardCharsets.UTF_8 : Charset.forName(cs);
		} catch (RuntimeException e) {
			return StandardCharsets.UTF_8;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** Tiny JSON writer for maps, collections, strings, numbers, booleans and null. */
	static String json(Object o) {
		StringBuilder b = new StringBuilder();
		write(b, o);
		return b.toString();
	}

	private static void write(StringBuilder b, Object o) {
		if (o == null) {
			b.append("null");
		} else if (o instanceof Map) {
			b.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				b.append(sep);
				write(b, String.valueOf(e.getKey()));
				b.append(':');
				write(b, e.getValue());
				sep = ",";
			}
			b.append('}');
		} else if (o instanceof Collection) {
			b.append('[');
			String sep = "";
			for (Object e : (Collection<?>) o) {
				b.append(sep);
				write(b, e);
				sep = ",";
			}
			b.append(']');
		} else if (o instanceof Number || o instanceof Boolean) {
			b.append(o);
		} else {
			b.append('"');
			for (char c : o.toString().toCharArray()) {
				if (c == '"' || c == '\\') {
					b.append('\\').append(c);
				} else if (c < 0x20) {
					b.append(String.format("\\u%04x", (int) c));
				} else {
					b.append(c);
				}
			}
			b.append('"');
		}
	}
}
