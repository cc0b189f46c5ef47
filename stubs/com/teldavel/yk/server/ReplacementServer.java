// A stand-in for the cinema operator's web services (ws_showtime, ws_transactions, epayapp, mobilesvcs,
// EasiMemberInboxWs, misc/ and Mobile/ files), not the real servers: plain http on the JDK's com.sun.net.httpserver,
// routing on the path only, answering from its own data in data.json beside this file. Seats that
// initSalesTransactionEpay holds show as locked until cancelTransactions or the 8-minute expiry releases them. The
// payment page never approves a payment by itself: only approvePayments(true), called by a test, lets it.
package com.teldavel.yk.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.*;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Loads data.json once and expands each schedule entry into one Show per day offset and time, with
 * ids counting up from 50001. Requests pass one at a time through the synchronized handle. Before
 * answering, route marks any held booking past its deadline as E, then merges query and body
 * parameters, where a body key replaces a query key of the same name. Answers are XML or JSON
 * built as strings, with values escaped by esc. A declined payment turns a booking from P to F,
 * which still holds its seats, so it can be paid again or cancelled; success gives S, cancelling
 * gives C.
 */
public class ReplacementServer {

	static final String DATA_FILE = "stubs/com/teldavel/yk/server/data.json";
	/** How long an unpaid booking holds its seats: the app's FinalVar.TIMEOUT, 8 minutes. */
	static final long HOLD_MILLIS = 480000;
	static final String STATUS = "PSFCE";
	static final String[] STATUS_DESC = {"Pending", "Successful", "Failed", "Cancelled", "Expired"};
	static final String[] PROFILE = {"FullName", "NRIC", "Email", "MobileNo", "DOB", "Gender", "MaritalStatus", "Nationality",
			"Country", "Address", "State", "Postcode", "Occupation", "Mailer", "Passport", "ContactNo", "Password"};

	public static class Data {
		public String app_version, and_cc, merchant_id, booking_fee, terms;
		public Map<String, String> advertise;
		/** The app's picker lists: the profile stores a 1-based position and answers with its label. */
		public Map<String, List<String>> labels;
		public List<Map<String, String>> films, cinemas, halls, categories, tickets, combos, members, splash_and;
		public Map<String, List<String>> layouts;
		public List<Schedule> schedule;
		public List<Message> messages;
	}

	public static class Schedule {
		public String cinema, hall, film;
		public List<Integer> days;
		public List<String> times;
	}

	public static class Message {
		public String id, typ, ttl, txt;
		public int from, until;
		public Integer popup;
		public Map<String, String> btn, link;
	}

	/** A show: date is its operating day; a show before 03:00 plays on the next calendar day. */
	static class Show {
		String id, cinema, hall, film, date, time;

		String day() {
			return time.compareTo("0300") < 0 ? LocalDate.parse(date).plusDays(1).toString() : date;
		}
	}

	static class Seat {
		String name, type, row, number;
		int x, y;
	}

	static class Booking {
		String ref, trans;
		Show show;
		List<String> seats;
		double total;
		char status = 'P';
		long until;
	}

	final Data data;
	final LocalDate today = LocalDate.now();
	final List<Show> shows = new ArrayList<>();
	final Map<String, Booking> bookings = new LinkedHashMap<>();
	final Map<String, Set<String>> readMsgs = new HashMap<>();
	final Gson gson = new Gson();
	boolean approve;
	long clockOffset;
	int seq;
	HttpServer server;
	String baseUrl;

	public ReplacementServer() throws IOException {
		try (Reader r = Files.newBufferedReader(Paths.get(DATA_FILE), UTF_8)) {
			data = gson.fromJson(r, Data.class);
		}
		for (Schedule s : data.schedule)
			for (int d : s.days)
				for (String t : s.times) {
					Show sh = new Show();
					sh.id = String.valueOf(50001 + shows.size());
					sh.cinema = s.cinema;
					sh.hall = s.hall;
					sh.film = s.film;
					sh.date = today.plusDays(d).toString();
					sh.time = t;
					shows.add(sh);
				}
	}

	/** Starts on a free port of 127.0.0.1 and returns the base URL, e.g. http://127.0.0.1:41234. */
	public String start() throws IOException {
		return start(0);
	}

	public String start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
		return baseUrl;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void stop() {
		server.stop(0);
	}

	/** For tests only: lets the payment page approve (true) or decline (false, the default) payments. */
	public synchronized void approvePayments(boolean approve) {
		this.approve = approve;
	}

	/** For tests only: moves the server's clock on, e.g. past a booking's 8-minute hold. */
	public synchronized void advanceClock(long millis) {
		clockOffset += millis;
	}

	/** The data the server answers from; a test may change it (e.g. app_version) before the app calls. */
	public Data data() {
		return data;
	}

	public static void main(String[] args) throws IOException {
		String base = new ReplacementServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Replacement server at " + base + "; point the app at it with -Dgsc.server=" + base);
	}

	long now() {
		return System.currentTimeMillis() + clockOffset;
	}

	synchronized void handle(HttpExchange ex) throws IOException {
		try {
			route(ex);
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
		}
	}

	void route(HttpExchange ex) throws Exception {
		for (Booking b : bookings.values())
			if (held(b) && now() > b.until) b.status = 'E';
		Map<String, String> p = params(ex);
		String path = ex.getRequestURI().getPath(), host = "http://" + ex.getRequestHeaders().getFirst("Host");
		String xml = null, json = null;
		if (path.startsWith("/mobilesvcs/") && String.valueOf(ex.getRequestURI().getRawQuery()).toLowerCase().contains("password=")) {
			send(ex, 405, "text/plain", "The member service takes a password in a POST body only.".getBytes(UTF_8));
			return;
		}
		switch (path) {
			case "/ws_showtime/service.asmx/getEpaymentMovie": xml = movies(host); break;
			case "/ws_showtime/service.asmx/getEpaymentLocations": xml = locations(host); break;
			case "/ws_showtime/service.asmx/getShowTimesByMovie": xml = showtimesByMovie(host, p); break;
			case "/ws_showtime/service.asmx/getShowTimesByLocation": xml = showtimesByLocation(host, p); break;
			case "/ws_showtime/service.asmx/getEpaymentMovie_ParentChild": xml = moviesParentChild(host); break;
			case "/ws_showtime/service.asmx/getShowTimesByMovie_ParentChild": xml = showtimesByMovieParentChild(host, p); break;
			case "/ws_showtime/service.asmx/getMovieDetails": xml = movieDetails(p); break;
			case "/ws_showtime/service.asmx/getTicketPricingEpaySpecial": xml = pricing(host, p); break;
			case "/ws_showtime/service.asmx/getHallSeatStatus": xml = hallStatus(p); break;
			case "/ws_showtime/service.asmx/getTermsAndConditions": send(ex, 200, "text/html; charset=utf-8", data.terms.getBytes(UTF_8)); return;
			case "/ws_transactions/service.asmx/initSalesTransactionEpay": xml = initSales(p); break;
			case "/ws_transactions/service.asmx/getBookingStatus": xml = bookingStatus(p); break;
			case "/ws_transactions/service.asmx/cancelTransactions": xml = cancel(p); break;
			case "/epayapp/pub/emreq/andrpay.do": xml = rhbHash(p); break;
			case "/epayapp/pub/emreq/mbpay.do": pay(ex, host, p); return;
			case "/epayapp/pub/mb/page/mbstatusfail.jsp":
			case "/epayapp/pub/mb/page/mbstatussuccessful.jsp":
				send(ex, 200, "text/html; charset=utf-8", ("<html><body><p>Payment " + (path.contains("fail") ? "failed" : "successful")
						+ " for booking " + esc(p.get("BookingId")) + ".</p></body></html>").getBytes(UTF_8));
				return;
			case "/misc/app_version.xml": xml = "<app_versions><android" + attr("and_version", data.app_version) + "/></app_versions>"; break;
			case "/misc/core.txt": json = gson.toJson(Map.of("and_cc", data.and_cc)); break;
			case "/misc/startup.txt": json = gson.toJson(Map.of("splash_and", data.splash_and)); break;
			case "/Mobile/Advertise.xml": xml = "<advertise>" + element("email", data.advertise.get("email")) + element("phone", data.advertise.get("phone")) + "</advertise>"; break;
			case "/EasiMemberInboxWs/EasiMemberInboxWs.asmx/doGetMsg": xml = messages(host, p); break;
			case "/EasiMemberInboxWs/EasiMemberInboxWs.asmx/doTagReadMsg": xml = tagRead(p); break;
			case "/mobilesvcs/Mobile.asmx/GetLoginStatusJSON": json = login(p); break;
			case "/mobilesvcs/Mobile.asmx/GetProfileDetailsJSON": json = profile(p); break;
			case "/mobilesvcs/Mobile.asmx/UpdateProfileDetails": json = updateProfile(p); break;
			case "/mobilesvcs/Mobile.asmx/CreateProfileDetails": json = createProfile(p); break;
			case "/mobilesvcs/Mobile.asmx/ForgotPasswordJSON": json = forgotPassword(p); break;
			default:
				if (path.startsWith("/img/")) {
					send(ex, 200, "image/png", png(path.hashCode()));
					return;
				}
		}
		if (xml != null) send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(UTF_8));
		else if (json != null) send(ex, 200, "application/json; charset=utf-8", json.getBytes(UTF_8));
		else send(ex, 404, "text/plain", ("Not found: " + path).getBytes(UTF_8));
	}

	// ws_showtime

	String movies(String host) {
		StringBuilder b = new StringBuilder("<films>");
		for (Map<String, String> f : data.films) {
			b.append("<film").append(attrs(f, "code", "title", "rating", "lang", "duration", "freelist", "trailer_url"))
					.append(attr("thumb_big", host + "/img/film" + f.get("code") + ".png")).append('>');
			dates(b, s -> s.film.equals(f.get("code")));
			b.append("</film>");
		}
		return b.append("</films>").toString();
	}

	String locations(String host) {
		StringBuilder b = new StringBuilder("<locations>");
		for (Map<String, String> c : data.cinemas) {
			b.append("<location").append(attr("value", c.get("id"))).append(attrs(c, "name", "epayment_name", "address", "latitude", "longitude"))
					.append(attr("thumb", host + "/img/cinema" + c.get("id") + ".png")).append('>');
			dates(b, s -> s.cinema.equals(c.get("id")));
			b.append("</location>");
		}
		return b.append("</locations>").toString();
	}

	void dates(StringBuilder b, Predicate<Show> which) {
		shows.stream().filter(which).map(s -> s.date).distinct().sorted().forEach(d -> b.append("<show")
				.append(attr("display", LocalDate.parse(d).getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US))).append(attr("opsdate", d)).append("/>"));
	}

	String showtimesByMovie(String host, Map<String, String> p) {
		StringBuilder b = new StringBuilder("<locations>");
		Map<String, String> f = find(data.films, "code", p.get("movieid"));
		for (Map<String, String> c : data.cinemas) {
			String shown = showList(s -> s.cinema.equals(c.get("id")) && s.film.equals(p.get("movieid")) && s.date.equals(p.get("oprndate")));
			if (f == null || shown.isEmpty()) continue;
			b.append("<location").append(attr("id", c.get("id"))).append(attrs(c, "epayment_name", "address"))
					.append(attrs(f, "lang", "duration", "rating", "freelist", "film_type")).append(attr("thumb", host + "/img/cinema" + c.get("id") + ".png"))
					.append('>').append(shown).append("</location>");
		}
		return b.append("</locations>").toString();
	}

	String showtimesByLocation(String host, Map<String, String> p) {
		StringBuilder b = new StringBuilder("<films>");
		for (Map<String, String> f : data.films) {
			String shown = showList(s -> s.cinema.equals(p.get("locationid")) && s.film.equals(f.get("code")) && s.date.equals(p.get("oprndate")));
			if (shown.isEmpty()) continue;
			b.append("<film").append(attrs(f, "code", "title", "rating", "freelist", "lang", "duration", "trailer_url", "film_type"))
					.append(attr("thumb_big", host + "/img/film" + f.get("code") + ".png")).append('>').append(shown).append("</film>");
		}
		return b.append("</films>").toString();
	}

	/** Each film as a parent holding itself as its one child, with all its shows. */
	String moviesParentChild(String host) {
		StringBuilder b = new StringBuilder("<films>");
		for (Map<String, String> f : data.films)
			b.append("<parent").append(attrs(f, "code", "title")).append('>').append(child(host, f, s -> s.film.equals(f.get("code")))).append("</parent>");
		return b.append("</films>").toString();
	}

	/** The cinemas showing the parent (a film code) on oprndate, each a parent holding the film and its shows there. */
	String showtimesByMovieParentChild(String host, Map<String, String> p) {
		Map<String, String> f = find(data.films, "code", p.get("parentid"));
		StringBuilder b = new StringBuilder("<films").append(attr("parent_code", p.get("parentid"))).append(attr("parent_title", f == null ? "" : f.get("title"))).append('>');
		for (int i = 0; f != null && i < data.cinemas.size(); i++) {
			Map<String, String> c = data.cinemas.get(i);
			Predicate<Show> which = s -> s.cinema.equals(c.get("id")) && s.film.equals(f.get("code")) && s.date.equals(p.get("oprndate"));
			if (shows.stream().noneMatch(which)) continue;
			b.append("<parent").append(attrs(c, "id", "name", "address")).append(attr("thumb", host + "/img/cinema" + c.get("id") + ".png")).append(attr("sort", i + 1))
					.append(" is_epayment=\"Y\"").append(attrs(c, "epayment_name")).append(" barcode_enabled=\"N\">").append(child(host, f, which)).append("</parent>");
		}
		return b.append("</films>").toString();
	}

	/** A film as a child element of the ParentChild answers, with every attribute the app's SimpleXML models require. */
	String child(String host, Map<String, String> f, Predicate<Show> which) {
		StringBuilder b = new StringBuilder("<child").append(attrs(f, "code", "title", "lang", "rating", "film_type", "freelist", "trailer_url", "duration"))
				.append(attr("thumb_small", host + "/img/film" + f.get("code") + ".png")).append(attr("thumb_big", host + "/img/film" + f.get("code") + ".png")).append('>');
		for (Show s : shows)
			if (which.test(s)) {
				Map<String, String> h = find(data.halls, "id", s.hall);
				LocalDate d = LocalDate.parse(s.date);
				b.append("<show").append(attr("id", s.id)).append(attr("date", s.day())).append(attr("time", s.time)).append(attr("hid", s.hall)).append(attr("hname", h.get("name")))
						.append(attr("hallorder", data.halls.indexOf(h) + 1)).append(attr("hallfull", taken(s).size() >= seats(s).size() ? "Y" : "N"))
						.append(attr("opsdate", s.date)).append(attr("bkgfee", data.booking_fee)).append(" sound_system=\"\"")
						.append(attr("display", d.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US)))
						.append(attr("display_date", d.format(DateTimeFormatter.ofPattern("EEE MMM dd, yyyy", Locale.US))))
						.append(" epay_remark=\"\" has_gsc_privilege=\"N\" barcode_enabled=\"N\"/>");
			}
		return b.append("</child>").toString();
	}

	String showList(Predicate<Show> which) {
		StringBuilder b = new StringBuilder();
		for (Show s : shows)
			if (which.test(s))
				b.append("<show").append(attr("id", s.id)).append(attr("date", s.day())).append(attr("time", s.time)).append(attr("hid", s.hall))
						.append(attr("hname", find(data.halls, "id", s.hall).get("name"))).append("/>");
		return b.toString();
	}

	String movieDetails(Map<String, String> p) {
		Map<String, String> f = find(data.films, "code", p.get("movieid"));
		return "<films>" + (f == null ? "" : "<film" + attrs(f, "synopsis", "main_stars", "category") + "/>") + "</films>";
	}

	String pricing(String host, Map<String, String> p) {
		Show s = show(p.get("locationid"), p.get("hallid"), p.get("showdate"), p.get("showtime"));
		if (s == null || !s.film.equals(p.get("filmid")))
			return "<pricing><ticketdata code=\"-1\" msg=\"Not Found\" display_msg=\"This show is not available.\"/></pricing>";
		List<Seat> seats = seats(s);
		Map<String, String> taken = taken(s);
		if (taken.size() >= seats.size())
			return "<pricing><ticketdata code=\"-1\" msg=\"Sold Out\" display_msg=\"This show is sold out.\"/></pricing>";
		StringBuilder b = new StringBuilder("<pricing><ticketdata code=\"0\">");
		for (Map<String, String> tk : data.tickets) {
			String type = find(data.categories, "id", tk.get("seatcategory")).get("type");
			if (seats.stream().anyMatch(x -> x.type.equals(type)))
				b.append("<ticket").append(attrs(tk, tk.keySet().toArray(new String[0]))).append(attr("seats_taken", takenOfType(s, type))).append("/>");
		}
		b.append("</ticketdata><econdata><status_code>1</status_code><Product>");
		for (Map<String, String> c : data.combos)
			b.append("<item").append(attrs(c, c.keySet().toArray(new String[0]))).append(attr("ImageUrl", host + "/img/combo" + c.get("ID") + ".png")).append("/>");
		return b.append("</Product></econdata></pricing>").toString();
	}

	String hallStatus(Map<String, String> p) {
		Show s = show(p.get("locationid"), p.get("hallid"), p.get("showdate"), p.get("showtime"));
		if (s == null) return "<hall/>";
		Map<String, String> taken = taken(s);
		StringBuilder b = new StringBuilder("<hall><section>");
		int y = -1;
		for (Seat st : seats(s)) {
			if (st.y != y) {
				b.append(y < 0 ? "" : "</row>").append("<row").append(attr("y", st.y)).append(attr("value", st.row)).append('>');
				y = st.y;
			}
			b.append("<col").append(attr("x", st.x)).append(attr("status", taken.getOrDefault(st.name, "A"))).append(attr("type", st.type))
					.append(attr("value", st.number)).append("/>");
		}
		b.append("</row></section><mappings>");
		for (Map<String, String> c : data.categories)
			if (seats(s).stream().anyMatch(x -> x.type.equals(c.get("type"))))
				b.append("<category").append(attrs(c, "id", "name")).append(attr("seats_taken", takenOfType(s, c.get("type"))))
						.append("><seat").append(attr("type", c.get("type"))).append("/></category>");
		return b.append("</mappings></hall>").toString();
	}

	Show show(String cinema, String hall, String date, String time) {
		for (Show s : shows)
			if (s.cinema.equals(cinema) && s.hall.equals(hall) && s.day().equals(date) && s.time.equals(time)) return s;
		return null;
	}

	/** The hall's seats from its layout: one row a line from A, one column a character, '.' an aisle. */
	List<Seat> seats(Show s) {
		List<Seat> l = new ArrayList<>();
		List<String> rows = data.layouts.get(find(data.halls, "id", s.hall).get("layout"));
		for (int y = 0; y < rows.size(); y++)
			for (int x = 0, n = 0; x < rows.get(y).length(); x++) {
				if (rows.get(y).charAt(x) == '.') continue;
				Seat st = new Seat();
				st.row = String.valueOf((char) ('A' + y));
				st.number = String.valueOf(++n);
				st.name = st.row + st.number;
				st.type = String.valueOf(rows.get(y).charAt(x));
				st.x = x;
				st.y = y;
				l.add(st);
			}
		return l;
	}

	/** Seat name to status for the show: T for a held seat, B for a paid one. */
	Map<String, String> taken(Show s) {
		Map<String, String> m = new HashMap<>();
		for (Booking b : bookings.values())
			if (b.show == s && (held(b) || b.status == 'S'))
				for (String seat : b.seats) m.put(seat, b.status == 'S' ? "B" : "T");
		return m;
	}

	long takenOfType(Show s, String type) {
		Map<String, String> taken = taken(s);
		return seats(s).stream().filter(x -> x.type.equals(type) && taken.containsKey(x.name)).count();
	}

	// ws_transactions and epayapp

	String initSales(Map<String, String> p) {
		Show s = null;
		for (Show x : shows)
			if (x.id.equals(p.get("showid"))) s = x;
		List<String> want = Arrays.asList(p.getOrDefault("seats", "").split(",")), types = Arrays.asList(p.getOrDefault("tickettype", "").split(","));
		String err = null;
		if (s == null || !s.cinema.equals(p.get("locationid"))) err = "Invalid show";
		else if (!String.valueOf(want.size()).equals(p.get("numseats")) || types.size() != want.size()) err = "Seat and ticket counts do not match";
		double fee = Double.parseDouble(data.booking_fee), total = 0;
		if (err == null) {
			Map<String, String> taken = taken(s);
			List<Seat> seats = seats(s);
			for (String w : want)
				if (seats.stream().noneMatch(x -> x.name.equals(w)) || taken.containsKey(w) || want.indexOf(w) != want.lastIndexOf(w))
					err = "Seat " + w + " is not available";
			for (String t : types) {
				Map<String, String> tk = find(data.tickets, "type", t);
				if (tk == null) err = "Unknown ticket type " + t;
				else total += Double.parseDouble(tk.get("price")) + fee;
			}
		}
		if (err != null) return "<XmlData StatusCode=\"-1\"" + attr("StatusDesc", err) + "/>";
		Booking b = new Booking();
		seq++;
		b.ref = String.valueOf(70000000 + seq);
		b.trans = String.valueOf(90000000 + seq);
		b.show = s;
		b.seats = want;
		b.total = total;
		b.until = now() + HOLD_MILLIS;
		bookings.put(b.ref, b);
		StringBuilder x = new StringBuilder("<XmlData").append(attr("ReferenceNo", b.ref)).append(attr("TransactionNo", b.trans))
				.append(attr("TransTotalAmt", money(total))).append(attr("MerchantId", data.merchant_id)).append(" StatusCode=\"0\" StatusDesc=\"Seats reserved\"")
				.append(attr("tx_movie_date", s.day() + " " + s.time.substring(0, 2) + ":" + s.time.substring(2))).append("><TICKETS>");
		for (String t : types) x.append("<TICKET").append(attr("TX_TKT_RESV_FEE", money(fee))).append("/>");
		return x.append("</TICKETS></XmlData>").toString();
	}

	String bookingStatus(Map<String, String> p) {
		Booking b = bookings.get(p.get("BookingId"));
		if (b == null) return "<XmlData" + attr("ReferenceNo", p.get("BookingId")) + " StatusCode=\"-1\" StatusDesc=\"Booking not found\"/>";
		return "<XmlData" + attr("ReferenceNo", b.ref) + attr("TransactionNo", b.trans) + attr("TransTotalAmt", money(b.total)) + attr("StatusCode", b.status)
				+ attr("StatusDesc", STATUS_DESC[STATUS.indexOf(b.status)]) + attr("seats", String.join(",", b.seats)) + "/>";
	}

	String cancel(Map<String, String> p) {
		Booking b = bookings.get(p.get("BookingId"));
		String err = b == null ? "Booking not found" : held(b) ? null : "Booking is " + STATUS_DESC[STATUS.indexOf(b.status)];
		if (err == null) b.status = 'C';
		return "<XmlData" + attr("ReferenceNo", p.get("BookingId")) + attr("StatusCode", err == null ? "0" : "-1") + attr("StatusDesc", err == null ? "Cancelled" : err) + "/>";
	}

	boolean held(Booking b) {
		return b.status == 'P' || b.status == 'F';
	}

	/** A held booking whose total is the amount given, or null. */
	Booking payable(Map<String, String> p) {
		Booking b = bookings.get(p.get("BookingId"));
		try {
			return b != null && held(b) && Math.abs(Double.parseDouble(p.get("TrxAmt")) - b.total) < 0.005 ? b : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	String rhbHash(Map<String, String> p) throws Exception {
		Booking b = "getRHBDDHashTotal".equals(p.get("Function")) ? payable(p) : null;
		String hash = b == null ? "" : HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("SHA-256")
				.digest((data.merchant_id + b.ref + money(b.total)).getBytes(UTF_8)));
		return "<ResponseData><Payall" + attr("HashTotal", hash) + "/></ResponseData>";
	}

	/** The payment page: records the attempt on the booking and ends on the fail page unless a test approved payments. */
	void pay(HttpExchange ex, String host, Map<String, String> p) throws IOException {
		Booking b = "doPayment".equals(p.get("Function")) ? payable(p) : null;
		if (b != null) b.status = approve ? 'S' : 'F';
		ex.getResponseHeaders().set("Location", host + "/epayapp/pub/mb/page/"
				+ (b != null && approve ? "mbstatussuccessful.jsp" : "mbstatusfail.jsp") + "?BookingId=" + p.get("BookingId"));
		send(ex, 302, null, new byte[0]);
	}

	// EasiMemberInboxWs

	String messages(String host, Map<String, String> p) {
		Set<String> read = readMsgs.getOrDefault(p.getOrDefault("userid", "").toLowerCase(Locale.US), Set.of());
		String now = p.get("curdt");
		StringBuilder b = new StringBuilder("<msgs>"), pups = new StringBuilder();
		for (Message m : data.messages) {
			String sta = today.plusDays(m.from) + " 00:00:00", end = today.plusDays(m.until) + " 23:59:59";
			if (now != null && (now.compareTo(sta) < 0 || now.compareTo(end) > 0)) continue;
			b.append("<msg>").append(element("id", m.id)).append(element("sta", sta)).append(element("end", end)).append(element("read", read.contains(m.id) ? "Y" : "N"))
					.append(element("typ", m.typ)).append(element("img", host + "/img/msg" + m.id + ".png")).append(element("ttl", m.ttl)).append(element("txt", m.txt))
					.append(group("btn", m.btn)).append(group("link", m.link)).append("</msg>");
			if (m.popup != null) pups.append("<pup>").append(element("IBX_ROW_ID", m.id)).append(element("IBX_DISP_SEQ", m.popup)).append("</pup>");
		}
		if (pups.length() > 0) b.append("<popup>").append(pups).append("</popup>");
		return b.append("</msgs>").toString();
	}

	String tagRead(Map<String, String> p) {
		String user = p.getOrDefault("userid", "").toLowerCase(Locale.US);
		boolean ok = !user.isEmpty() && data.messages.stream().anyMatch(m -> m.id.equals(p.get("msgid")));
		if (ok) readMsgs.computeIfAbsent(user, k -> new HashSet<>()).add(p.get("msgid"));
		return "<msgs>" + element("rsp", ok ? "1" : "0") + "</msgs>";
	}

	// mobilesvcs

	Map<String, String> member(String email) {
		for (Map<String, String> m : data.members)
			if (m.get("Email").equalsIgnoreCase(email == null ? "" : email)) return m;
		return null;
	}

	Map<String, String> checked(Map<String, String> p) {
		Map<String, String> m = member(p.get("email"));
		return m != null && m.get("Password").equals(p.get("password")) ? m : null;
	}

	String login(Map<String, String> p) {
		Map<String, String> m = checked(p);
		if (m == null) return reply("Failed", "Invalid email or password.");
		return gson.toJson(Map.of("Status", "Successful", "Message", "Login successful.", "UserID", m.get("UserID"), "FullName", m.get("FullName"),
				"Email", m.get("Email"), "ContactNo1", m.get("ContactNo"), "VerifyStatus", m.get("VerifyStatus")));
	}

	/** The profile as the app reads it: the date as dd/MM/yyyy, marital status and mailer as labels. */
	String profile(Map<String, String> p) {
		Map<String, String> m = checked(p);
		if (m == null) return reply("Failed", "Invalid email or password.");
		Map<String, String> r = new LinkedHashMap<>(m);
		r.remove("Password");
		String[] dob = m.get("DOB").split("/");
		if (dob.length == 3) r.put("DOB", dob[1] + "/" + dob[0] + "/" + dob[2]);
		r.put("MaritalStatus", "2".equals(m.get("MaritalStatus")) ? "Married" : "1".equals(m.get("MaritalStatus")) ? "Single" : m.get("MaritalStatus"));
		r.put("Mailer", "1".equals(m.get("Mailer")) ? "True" : "0".equals(m.get("Mailer")) ? "False" : m.get("Mailer"));
		for (Map.Entry<String, List<String>> l : data.labels.entrySet()) {
			int i = m.get(l.getKey()) == null || !m.get(l.getKey()).matches("\\d+") ? 0 : Integer.parseInt(m.get(l.getKey()));
			if (i > 0 && i <= l.getValue().size()) r.put(l.getKey(), l.getValue().get(i - 1));
		}
		r.put("Fullname", m.get("FullName"));
		r.put("Status", "Successful");
		return gson.toJson(r);
	}

	/** Updates the member named by Email with every field given (names matched ignoring case; "NULL" leaves a field). */
	String updateProfile(Map<String, String> p) {
		Map<String, String> m = member(field(p, "Email"));
		if (m == null) return reply("Failed", "Member not found.");
		for (String k : PROFILE) {
			String v = field(p, k);
			if (v != null && !"NULL".equals(v) && !k.equals("Email")) m.put(k, v);
		}
		return reply("Successful", "Profile updated.");
	}

	String createProfile(Map<String, String> p) {
		String email = field(p, "Email"), password = field(p, "Password");
		if (email == null || email.isEmpty() || password == null || password.isEmpty()) return reply("Failed", "Email and password are required.");
		if (member(email) != null) return reply("Failed", "This email is already registered.");
		Map<String, String> m = new LinkedHashMap<>();
		m.put("UserID", String.valueOf(1001 + data.members.size()));
		for (String k : PROFILE) m.put(k, field(p, k) == null ? "" : field(p, k));
		m.put("VerifyStatus", "True");
		data.members.add(m);
		return reply("Successful", "Registration successful.");
	}

	String forgotPassword(Map<String, String> p) {
		Map<String, String> m = member(p.get("email"));
		return m == null ? reply("Failed", "This email is not registered.") : reply("Successful", "Password reset instructions were sent to " + m.get("Email") + ".");
	}

	String reply(String status, String message) {
		return gson.toJson(Map.of("Status", status, "Message", message));
	}

	static String field(Map<String, String> p, String name) {
		for (Map.Entry<String, String> e : p.entrySet())
			if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
		return null;
	}

	// helpers

	static Map<String, String> find(List<Map<String, String>> l, String key, String value) {
		for (Map<String, String> m : l)
			if (m.get(key).equals(value)) return m;
		return null;
	}

	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		String q = ex.getRequestURI().getRawQuery();
		for (String s : ((q == null ? "" : q) + "&" + new String(ex.getRequestBody().readAllBytes(), UTF_8)).split("&")) {
			int i = s.indexOf('=');
			if (i <= 0) continue;
			try {
				p.put(URLDecoder.decode(s.substring(0, i), UTF_8), URLDecoder.decode(s.substring(i + 1), UTF_8));
			} catch (IllegalArgumentException e) {
				p.put(s.substring(0, i), s.substring(i + 1));
			}
		}
		return p;
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		if (type != null) ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	static String money(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	static String esc(Object o) {
		return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String attr(String name, Object value) {
		return " " + name + "=\"" + esc(value) + "\"";
	}

	static String attrs(Map<String, String> m, String... names) {
		StringBuilder b = new StringBuilder();
		for (String n : names) b.append(attr(n, m.get(n)));
		return b.toString();
	}

	static String element(String name, Object value) {
		return "<" + name + ">" + esc(value) + "</" + name + ">";
	}

	static String group(String name, Map<String, String> m) {
		if (m == null) return "";
		StringBuilder b = new StringBuilder("<" + name + ">");
		m.forEach((k, v) -> b.append(element(k, v)));
		return b.append("</").append(name).append(">").toString();
	}

	/** An 8x8 PNG of one colour, for every image URL the data names. */
	static byte[] png(int rgb) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream(), z = new ByteArrayOutputStream();
		o.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(o, "IHDR", ByteBuffer.allocate(13).putInt(8).putInt(8).put(new byte[] {8, 2, 0, 0, 0}).array());
		byte[] raw = new byte[8 * 25];
		for (int i = 0; i < raw.length; i++)
			raw[i] = i % 25 == 0 ? 0 : (byte) (rgb >> (16 - 8 * ((i % 25 - 1) % 3)));
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			d.write(raw);
		}
		chunk(o, "IDAT", z.toByteArray());
		chunk(o, "IEND", new byte[0]);
		return o.toByteArray();
	}

	static void chunk(ByteArrayOutputStream o, String type, byte[] d) {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(UTF_8));
		crc.update(d);
		o.writeBytes(ByteBuffer.allocate(4).putInt(d.length).array());
		o.writeBytes(type.getBytes(UTF_8));
		o.writeBytes(d);
		o.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
