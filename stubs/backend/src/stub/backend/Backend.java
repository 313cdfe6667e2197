/*
 * Stand-in for the app's servers (the *.example hosts and the mSIS server at 203.0.113.10:8081),
 * which can't be had here. It is not part of the app: the tests and the start example run it.
 *
 * Two MockWebServers on 127.0.0.1 act as the JVM's proxies: one gets plain http requests in
 * absolute form, the other gets https as CONNECT and then speaks TLS with a certificate for the
 * app's https hosts. Both answer by the last segment of the request path, whatever the host. Each
 * area of the app has a class here that registers its endpoints, keeps what it is sent and
 * computes its answers from its data files (stubs/backend/data) and the requests.
 */
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

public class Backend {

	/** The hosts the app reaches over https; the certificate names each of them. */
	public static final String[] HTTPS_HOSTS = {"www.exam-portal.example", "www.app-backend.example",
			"www.notices.example", "api.coaching.example", "www.examprep.example", "www.exam-prep.example",
			"merchant.example", "www.testprep.example", "www.quizportal.example", "203.0.113.10", "usage-tracker.example",
			"www.institute.example", "www.feedback-server.example", "www.content-host.example", "downloads.example",
			"www.bookstore.example"};

	private static final Gson GSON = new Gson();

	/** An endpoint's answer to one request. */
	public interface Route {
		MockResponse answer(Call call) throws Exception;
	}

	/** One request as an endpoint sees it: its url and its form or query parameters. */
	public static class Call {
		public final RecordedRequest request;
		public final HttpUrl url;
		public final Map<String, String> params = new LinkedHashMap<String, String>();

		Call(RecordedRequest request, HttpUrl url) {
			this.request = request;
			this.url = url;
			for (String name : url.queryParameterNames()) {
				params.put(name, url.queryParameter(name));
			}
			String type = request.getHeader("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				HttpUrl form = HttpUrl.parse("http://form/?" + request.getBody().clone().readUtf8());
				for (String name : form.queryParameterNames()) {
					params.put(name, form.queryParameter(name));
				}
			}
		}

		public String name() {
			List<String> segments = url.pathSegments();
			return segments.get(segments.size() - 1);
		}

		public String param(String name) {
			return params.get(name);
		}
	}

	private final MockWebServer http = new MockWebServer();
	private final MockWebServer https = new MockWebServer();
	private final HeldCertificate certificate;
	private final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
	/** Every request the app made, in order. */
	public final List<Call> received = new CopyOnWriteArrayList<Call>();

	public Accounts accounts;
	public Catalog catalog;
	public Attempts attempts;
	public Ebooks ebooks;
	public IdCards idCards;
	public Diagnostics diagnostics;
	public Vocab vocab;
	public ClassesAndNotices classes;
	public Practice practice;
	public Orders orders;

	public Backend() {
		HeldCertificate.Builder builder = new HeldCertificate.Builder().commonName("backend stand-in");
		for (String host : HTTPS_HOSTS) {
			builder.addSubjectAlternativeName(host);
		}
		certificate = builder.build();
		reset();
	}

	/** Forgets all that was sent and loads the data files again. */
	public void reset() {
		routes.clear();
		received.clear();
		accounts = new Accounts(this);
		catalog = new Catalog(this);
		attempts = new Attempts(this);
		ebooks = new Ebooks(this);
		idCards = new IdCards(this);
		diagnostics = new Diagnostics(this);
		vocab = new Vocab(this);
		classes = new ClassesAndNotices(this);
		practice = new Practice(this);
		orders = new Orders(this);
	}

	public void route(String name, Route route) {
		routes.put(name, route);
	}

	/** Serves a placeholder picture (png) in the given colour at the url's last segment. */
	public void picture(String url, final int rgb) {
		route(url.substring(url.lastIndexOf('/') + 1), new Route() {
			@Override
			public MockResponse answer(Call call) throws IOException {
				return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png(rgb)));
			}
		});
	}

	/** A small placeholder picture: a png of one solid rectangle in the given colour. */
	public static byte[] png(int rgb) throws IOException {
		BufferedImage picture = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 40; x++) {
			for (int y = 0; y < 20; y++) {
				picture.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(picture, "png", png);
		return png.toByteArray();
	}

	public void start() throws IOException {
		http.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				// A proxy is asked for the whole url (getPath() keeps only "/" of it).
				String target = request.getRequestLine().split(" ")[1];
				return answer(request, HttpUrl.parse(target.startsWith("/") ? "http://" + request.getHeader("Host") + target : target));
			}
		});
		https.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), true);
		https.setProtocolNegotiationEnabled(false);
		https.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				if (request.getMethod().equals("CONNECT")) {
					return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
				}
				return answer(request, HttpUrl.parse("https://" + request.getHeader("Host") + request.getPath()));
			}

			@Override
			public MockResponse peek() {
				// Every connection begins with a CONNECT that turns into TLS.
				return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
			}
		});
		http.start();
		https.start();
	}

	public int httpPort() {
		return http.getPort();
	}

	public int httpsPort() {
		return https.getPort();
	}

	public HeldCertificate certificate() {
		return certificate;
	}

	public void shutdown() throws IOException {
		http.shutdown();
		https.shutdown();
	}

	private MockResponse answer(RecordedRequest request, HttpUrl url) {
		Call call = new Call(request, url);
		received.add(call);
		Route route = routes.get(call.name());
		if (route == null) {
			return new MockResponse().setResponseCode(404).setBody("No such page: " + url);
		}
		try {
			return route.answer(call);
		} catch (Exception e) {
			e.printStackTrace();
			return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
		}
	}

	/** The requests made to one endpoint, in order. */
	public List<Call> calls(String name) {
		List<Call> calls = new CopyOnWriteArrayList<Call>();
		for (Call call : received) {
			if (call.name().equals(name)) {
				calls.add(call);
			}
		}
		return Collections.unmodifiableList(calls);
	}

	public static MockResponse json(Object body) {
		String text = body instanceof String ? (String) body : GSON.toJson(body);
		return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(text);
	}

	/** A data file of stubs/backend/data, parsed. */
	public static JsonElement data(String name) {
		InputStream in = Backend.class.getClassLoader().getResourceAsStream("backend/" + name);
		try {
			return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}
}
