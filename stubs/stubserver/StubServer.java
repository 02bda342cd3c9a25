/*
 * Stand-in for the app's backend server (the one server behind Constants.BASE_URL, which cannot be
 * had here). A small working server on the JDK's HTTP server: every /api/<endpoint> the app calls,
 * with the form fields it sends and the JSON keys it reads, each answer computed from the state it
 * holds in memory. It also serves the files it stores (uploads and seed images) and the privacy and
 * terms pages. It starts from the seed data in Seed.java (login: artist@example.com / secret123).
 *
 * Run: java -cp <classes>:<android-all jar, for org.json> stubserver.StubServer [port]
 * Tests: StubServer s = StubServer.start(0); ... s.baseUrl() ... s.artists, s.news ... s.stop();
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    // ---------------------------------------------------------------- model (public for tests)

    /** User status codes the app sends: "1" an artist, "2" a customer. */
    public static final String USER_ARTIST = "1";
    public static final String USER_CUSTOMER = "2";
    /** Job status: "1" booked, "2" completed, "3" cancelled. Open jobs have artistId "0". */
    public static final String JOB_BOOKED = "1";
    public static final String JOB_COMPLETED = "2";
    public static final String JOB_CANCELLED = "3";
    public static final int PAGE_SIZE = 10;

    public static class Artist {
        public String id, name, email, password, mobile, address, image;
        public String deviceId = "";
        public List<String> serviceIds = new ArrayList<>();
    }

    public static class Customer {
        public String id, name, image;
    }

    /** fileType "1" image, "2" video (with a thumbnail image). */
    public static class News {
        public String id, userId, userStatus, caption, file, fileType, thumbnail = "", created, slug;
    }

    public static class Like {
        public String id, newsId, userId, userStatus, created;
    }

    public static class Comment {
        public String id, newsId, userId, userStatus, comment, created;
    }

    /** status "1" approved, "0" waiting for approval. */
    public static class GalleryImage {
        public String id, artistId, image, status;
    }

    /** cancelType "0" cancelled by the customer, "1" by the admin. */
    public static class Job {
        public String id, no, customerId, artistId, address, serviceDate, status = JOB_BOOKED;
        public String cancelType = "", cancelReason = "";
        public List<JobCategory> categories = new ArrayList<>();
    }

    public static class JobCategory {
        public String id, name;
        public List<JobItem> services = new ArrayList<>();
        public List<JobItem> addons = new ArrayList<>();
    }

    public static class JobItem {
        public String id, name;
        public int price, qty;
    }

    /** senderType "1" the artist, "2" the customer. */
    public static class ChatMessage {
        public String id, jobId, userId, senderType, message, created;
    }

    /** seen: listed by the notification endpoint since it was made (notification-count counts the rest). */
    public static class Notification {
        public String id, userId, userType, title, message, created, type, linkId;
        public boolean seen;
    }

    public static class ServiceCategory {
        public String id, name;
        public List<Service> services = new ArrayList<>();
    }

    public static class Service {
        public String id, name;
    }

    /** date "yyyy-MM-dd"; status "1" on, "2" off. */
    public static class AvailabilityDate {
        public String id, artistId, date, status;
        public List<AvailabilityTime> times = new ArrayList<>();
    }

    /** Times as "hh:mm AM". */
    public static class AvailabilityTime {
        public String id, from, to;
    }

    public static class StoredFile {
        public String contentType;
        public byte[] bytes;

        public StoredFile(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** One API request as received: endpoint (e.g. "artist-login"), form fields and file parts. */
    public static class Request {
        public String endpoint;
        public Map<String, String> params = new LinkedHashMap<>();
        public Map<String, StoredFile> files = new LinkedHashMap<>();
        public Map<String, String> fileNames = new LinkedHashMap<>();
    }

    // ---------------------------------------------------------------- state (public for tests)

    public final List<Artist> artists = new ArrayList<>();
    public final List<Customer> customers = new ArrayList<>();
    public final List<News> news = new ArrayList<>();
    public final List<Like> likes = new ArrayList<>();
    public final List<Comment> comments = new ArrayList<>();
    public final List<GalleryImage> gallery = new ArrayList<>();
    public final List<Job> jobs = new ArrayList<>();
    public final List<ChatMessage> chat = new ArrayList<>();
    public final List<Notification> notifications = new ArrayList<>();
    public final List<ServiceCategory> serviceCategories = new ArrayList<>();
    public final List<AvailabilityDate> availability = new ArrayList<>();
    /** Path without the leading "/" (e.g. "uploads/news/1003-photo.jpg") to its bytes. */
    public final Map<String, StoredFile> files = new LinkedHashMap<>();
    /** Registration token to the API token /api/token handed out for it. */
    public final Map<String, String> apiTokens = new LinkedHashMap<>();
    /** Emails a password recovery was asked for (no mail is sent). */
    public final List<String> passwordResetRequests = new ArrayList<>();
    /** Every API request received, oldest first. */
    public final List<Request> requests = new ArrayList<>();
    /** Endpoints that answer 500 (a server error), as a backend in trouble does; tests fill it. */
    public final List<String> failing = new ArrayList<>();
    public String appVersion = "1.0";

    private int lastId = 1000;
    private HttpServer http;
    private ExecutorService executor;

    interface Endpoint {
        JSONObject handle(Request r) throws Exception;
    }

    private final Map<String, Endpoint> endpoints = new HashMap<>();

    public StubServer() {
        endpoints.put("token", this::token);
        endpoints.put("artist-login", this::login);
        endpoints.put("artist-forgot-password", this::forgotPassword);
        endpoints.put("artist-change-password", this::changePassword);
        endpoints.put("artist-profile", this::profile);
        endpoints.put("artist-update-profile", this::updateProfile);
        endpoints.put("artist-update-device", this::updateDevice);
        endpoints.put("app-version", this::appVersion);
        endpoints.put("view-slider", this::viewSlider);
        endpoints.put("notification-count", this::notificationCount);
        endpoints.put("notification", this::notification);
        endpoints.put("view-availablty-dates", this::viewAvailabilityDates);
        endpoints.put("add-availabilty-dates", this::addAvailabilityDate);
        endpoints.put("edit-availabilty-dates", this::editAvailabilityDate);
        endpoints.put("add-availablty-times", this::addAvailabilityTime);
        endpoints.put("delete-availability-times", this::deleteAvailabilityTime);
        endpoints.put("view-job", this::viewJob);
        endpoints.put("view-job-status", this::viewJobStatus);
        endpoints.put("view-job-detail", this::viewJobDetail);
        endpoints.put("message", this::message);
        endpoints.put("chat", this::addChat);
        endpoints.put("view-news", this::viewNews);
        endpoints.put("view-news-detail", this::viewNewsDetail);
        endpoints.put("add-news", this::addNews);
        endpoints.put("add-news-like", this::addNewsLike);
        endpoints.put("view-likes", this::viewLikes);
        endpoints.put("view-comments", this::viewComments);
        endpoints.put("add-news-comment", this::addNewsComment);
        endpoints.put("view-gallery", this::viewGallery);
        endpoints.put("delete-gallery", this::deleteGallery);
        endpoints.put("add-gallery", this::addGallery);
        endpoints.put("artist-service-configuration", this::serviceConfiguration);
        endpoints.put("artist-update-services", this::updateServices);
        Seed.fill(this);
    }

    // ---------------------------------------------------------------- start / stop

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server = start(port);
        System.out.println("Stub backend at " + server.baseUrl() + " (login " + Seed.ARTIST_EMAIL + " / " + Seed.ARTIST_PASSWORD + ")");
    }

    /** Starts a freshly seeded server on 127.0.0.1; port 0 picks a free port. */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer();
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        server.http.setExecutor(server.executor);
        server.http.createContext("/", server::serve);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/")) {
                Request r = readRequest(ex, path.substring("/api/".length()));
                JSONObject answer;
                int code = 200;
                synchronized (this) {
                    requests.add(r);
                    Endpoint endpoint = endpoints.get(r.endpoint);
                    if (endpoint == null) {
                        code = 404;
                        answer = fail("Unknown endpoint " + r.endpoint);
                    } else if (failing.contains(r.endpoint)) {
                        code = 500;
                        answer = fail("Server error");
                    } else {
                        answer = endpoint.handle(r);
                    }
                }
                send(ex, code, "application/json; charset=utf-8", answer.toString());
            } else if (path.equals("/privacy-policy")) {
                send(ex, 200, "text/html; charset=utf-8", htmlPage("Privacy Policy",
                        "We keep your name, contact details and bookings only to run your appointments."));
            } else if (path.equals("/terms-condition")) {
                send(ex, 200, "text/html; charset=utf-8", htmlPage("Terms and Conditions",
                        "Artists keep their availability up to date and honour the jobs they accept."));
            } else {
                StoredFile file;
                synchronized (this) {
                    file = files.get(path.substring(1));
                }
                if (file == null) {
                    send(ex, 404, "text/plain", "Not found");
                } else {
                    send(ex, 200, file.contentType, file.bytes);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", "Server error: " + e);
        } finally {
            ex.close();
        }
    }

    private static String htmlPage(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
    }

    private static void send(HttpExchange ex, int code, String contentType, String body) throws IOException {
        send(ex, code, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static Request readRequest(HttpExchange ex, String endpoint) throws IOException {
        Request r = new Request();
        r.endpoint = endpoint;
        if (ex.getRequestURI().getRawQuery() != null) {
            parseForm(ex.getRequestURI().getRawQuery(), r.params);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type == null ? "" : type);
        if (type != null && type.toLowerCase().startsWith("multipart/form-data") && boundary.find()) {
            parseMultipart(bytes.toByteArray(), boundary.group(1), r);
        } else {
            parseForm(new String(bytes.toByteArray(), StandardCharsets.UTF_8), r.params);
        }
        return r;
    }

    /** application/x-www-form-urlencoded; a field sent twice keeps its first value. */
    static void parseForm(String text, Map<String, String> params) throws IOException {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!params.containsKey(key)) params.put(key, value);
        }
    }

    /** multipart/form-data: plain parts go to params, parts with a filename to files. */
    static void parseMultipart(byte[] body, String boundary, Request r) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            start += 2;
            int next = indexOf(body, delimiter, start);
            int split = indexOf(body, headerEnd, start);
            if (next < 0 || split < 0 || split > next) break;
            String headers = new String(body, start, split - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, split + 4, Math.max(split + 4, next - 2));
            String name = find(headers, "(?:^|[;\\s])name=\"([^\"]*)\"");
            String fileName = find(headers, "filename=\"([^\"]*)\"");
            if (name != null && fileName == null) {
                r.params.put(name, new String(content, StandardCharsets.UTF_8));
            } else if (name != null) {
                String type = contentTypeOf(fileName);
                String partType = find(headers, "(?im)^Content-Type:\\s*(\\S+)");
                r.files.put(name, new StoredFile(type.startsWith("application/") && partType != null ? partType : type, content));
                r.fileNames.put(name, fileName);
            }
            pos = next;
        }
    }

    private static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    static String contentTypeOf(String fileName) {
        String n = fileName.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".3gp")) return "video/3gpp";
        return "application/octet-stream";
    }

    /** Stores an uploaded part under uploads/<folder>/ and gives back its path. */
    private String storeUpload(Request r, String part, String folder) {
        String path = "uploads/" + folder + "/" + newId() + "-" + r.fileNames.get(part).replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(path, r.files.get(part));
        return path;
    }

    // ---------------------------------------------------------------- shared helpers

    String newId() {
        return String.valueOf(++lastId);
    }

    /** A JSONObject from key, value pairs. */
    static JSONObject json(Object... keyValues) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            o.put((String) keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    static JSONObject ok(String message) throws Exception {
        return json("status", true, "message", message);
    }

    static JSONObject fail(String message) throws Exception {
        return json("status", false, "message", message);
    }

    /** A form field, trimmed, "" when missing. */
    private static String param(Request r, String key) {
        String value = r.params.get(key);
        return value == null ? "" : value.trim();
    }

    private static String param(Request r, String key, String whenMissing) {
        return param(r, key).isEmpty() ? whenMissing : param(r, key);
    }

    private static int pageNo(Request r) {
        try {
            return Math.max(1, Integer.parseInt(param(r, "page")));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    static int lastPage(List<?> all) {
        return Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    static <T> List<T> pageOf(List<T> all, int page) {
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    /** Lists are kept oldest first; the screens show newest first. */
    static <T> List<T> newestFirst(List<T> list) {
        List<T> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        return copy;
    }

    public Artist artist(String id) {
        for (Artist a : artists) if (a.id.equals(id)) return a;
        return null;
    }

    public Customer customer(String id) {
        for (Customer c : customers) if (c.id.equals(id)) return c;
        return null;
    }

    public News newsItem(String id) {
        for (News n : news) if (n.id.equals(id)) return n;
        return null;
    }

    public Job job(String id) {
        for (Job j : jobs) if (j.id.equals(id)) return j;
        return null;
    }

    public AvailabilityDate availabilityDate(String id) {
        for (AvailabilityDate d : availability) if (d.id.equals(id)) return d;
        return null;
    }

    /** The name of an artist (status "1") or a customer; "null" as the app's lists expect for none. */
    String userName(String id, String status) {
        if (USER_ARTIST.equals(status)) return artist(id) == null ? "null" : artist(id).name;
        return customer(id) == null ? "null" : customer(id).name;
    }

    String userImage(String id, String status) {
        if (USER_ARTIST.equals(status)) return artist(id) == null ? "" : artist(id).image;
        return customer(id) == null ? "" : customer(id).image;
    }

    // ---------------------------------------------------------------- account

    /** token: the registration token; data: the API token for it (the same one on every ask). */
    private JSONObject token(Request r) throws Exception {
        String regToken = param(r, "token");
        if (regToken.isEmpty()) return fail("Token is required");
        if (!apiTokens.containsKey(regToken)) {
            apiTokens.put(regToken, UUID.randomUUID().toString().replace("-", ""));
        }
        return ok("Token generated").put("data", apiTokens.get(regToken));
    }

    private JSONObject login(Request r) throws Exception {
        for (Artist a : artists) {
            if (a.email.equalsIgnoreCase(param(r, "artist_email")) && a.password.equals(r.params.get("artist_password"))) {
                return ok("Login successful").put("artist_id", a.id);
            }
        }
        return fail("Email or password is incorrect");
    }

    /** status says whether the email is known; no mail is sent. */
    private JSONObject forgotPassword(Request r) throws Exception {
        for (Artist a : artists) {
            if (a.email.equalsIgnoreCase(param(r, "artist_email"))) {
                passwordResetRequests.add(a.email);
                return ok("A recovery link has been sent to " + a.email);
            }
        }
        return fail("No artist with this email");
    }

    private JSONObject changePassword(Request r) throws Exception {
        Artist a = artist(param(r, "artist_id"));
        if (a == null) return fail("Artist not found");
        if (!a.password.equals(r.params.get("current_password"))) return fail("Current password is incorrect");
        if (param(r, "new_password").isEmpty()) return fail("New password is required");
        a.password = param(r, "new_password");
        return ok("Password changed successfully");
    }

    private JSONObject profile(Request r) throws Exception {
        Artist a = artist(param(r, "artist_id"));
        if (a == null) return fail("Artist not found");
        return ok("Profile").put("data", json("artist_id", a.id, "artist_name", a.name, "artist_email", a.email,
                "artist_number", a.mobile, "artist_address", a.address, "artist_image", a.image));
    }

    /** Multipart: name, number, address and optionally a new "artist_image". */
    private JSONObject updateProfile(Request r) throws Exception {
        Artist a = artist(param(r, "artist_id"));
        if (a == null) return fail("Artist not found");
        a.name = param(r, "artist_name", a.name);
        a.mobile = param(r, "artist_number", a.mobile);
        a.address = param(r, "artist_address", a.address);
        if (r.files.containsKey("artist_image")) {
            a.image = storeUpload(r, "artist_image", "artists");
        }
        return ok("Profile updated successfully");
    }

    private JSONObject updateDevice(Request r) throws Exception {
        Artist a = artist(param(r, "artist_id"));
        if (a == null) return fail("Artist not found");
        a.deviceId = param(r, "artist_device_id");
        return ok("Device updated");
    }

    private JSONObject appVersion(Request r) throws Exception {
        return ok("App version").put("data", json("app_version", appVersion));
    }

    // ---------------------------------------------------------------- home and notifications

    /** The home banners: the artist's gallery images of the given status, in data.data; none is status false. */
    private JSONObject viewSlider(Request r) throws Exception {
        List<GalleryImage> list = galleryOf(param(r, "artist_id"), param(r, "status", "1"));
        if (list.isEmpty()) return fail("No images found");
        JSONArray data = new JSONArray();
        for (GalleryImage g : pageOf(list, pageNo(r))) {
            data.put(galleryJson(g));
        }
        return ok("Slider images").put("data", json("current_page", pageNo(r), "last_page", lastPage(list), "data", data));
    }

    private List<Notification> notificationsOf(Request r) {
        List<Notification> list = new ArrayList<>();
        for (Notification n : newestFirst(notifications)) {
            if (n.userId.equals(param(r, "notification_user_id")) && n.userType.equals(param(r, "notification_user_type"))) {
                list.add(n);
            }
        }
        return list;
    }

    /** data: how many of the user's notifications have not been listed yet. */
    private JSONObject notificationCount(Request r) throws Exception {
        int count = 0;
        for (Notification n : notificationsOf(r)) {
            if (!n.seen) count++;
        }
        return ok("Notification count").put("data", count);
    }

    /** Newest first, paged in data.data with data.last_page; listing marks them seen; none is status false. */
    private JSONObject notification(Request r) throws Exception {
        List<Notification> list = notificationsOf(r);
        List<Notification> shown = pageOf(list, pageNo(r));
        if (shown.isEmpty()) return fail("No notifications found");
        JSONArray data = new JSONArray();
        for (Notification n : shown) {
            n.seen = true;
            data.put(json("notification_id", n.id, "notification_title", n.title, "notification_message", n.message,
                    "notification_created", n.created, "notification_type", n.type, "notification_link_id", n.linkId));
        }
        return ok("Notifications").put("data", json("current_page", pageNo(r), "last_page", lastPage(list), "data", data));
    }

    // ---------------------------------------------------------------- availability

    private JSONObject viewAvailabilityDates(Request r) throws Exception {
        JSONArray data = new JSONArray();
        for (AvailabilityDate d : availability) {
            if (!d.artistId.equals(param(r, "artist_id"))) continue;
            JSONArray times = new JSONArray();
            for (AvailabilityTime t : d.times) {
                times.put(json("availability_time_id", t.id, "availability_time_form", t.from, "availability_time_to", t.to));
            }
            data.put(json("availability_date_id", d.id, "availability_date", d.date,
                    "availability_date_status", d.status, "availability_times", times));
        }
        return ok("Availability dates").put("data", data);
    }

    /** Adds the day switched on (or switches on the artist's day of that date) and gives its id. */
    private JSONObject addAvailabilityDate(Request r) throws Exception {
        String artistId = param(r, "artist_id");
        String date = param(r, "availability_date");
        if (artist(artistId) == null || date.isEmpty()) return fail("Artist and date are required");
        AvailabilityDate day = null;
        for (AvailabilityDate d : availability) {
            if (d.artistId.equals(artistId) && d.date.equals(date)) day = d;
        }
        if (day == null) {
            day = new AvailabilityDate();
            day.id = newId();
            day.artistId = artistId;
            day.date = date;
            availability.add(day);
        }
        day.status = "1";
        // AvailabilityListAdapter reads the id under both spellings.
        return ok("Availability date added").put("availability_date_id", day.id).put("Availability_date_id", day.id);
    }

    private JSONObject editAvailabilityDate(Request r) throws Exception {
        AvailabilityDate day = availabilityDate(param(r, "availability_date_id"));
        if (day == null || param(r, "availability_date_status").isEmpty()) return fail("Availability date not found");
        day.status = param(r, "availability_date_status");
        return ok("Availability date updated");
    }

    private JSONObject addAvailabilityTime(Request r) throws Exception {
        AvailabilityDate day = availabilityDate(param(r, "availability_date_id"));
        if (day == null) return fail("Availability date not found");
        if (param(r, "availability_time_form").isEmpty() || param(r, "availability_time_to").isEmpty()) {
            return fail("Times are required");
        }
        AvailabilityTime t = new AvailabilityTime();
        t.id = newId();
        t.from = param(r, "availability_time_form");
        t.to = param(r, "availability_time_to");
        day.times.add(t);
        return ok("Time slot added").put("availability_time_id", t.id);
    }

    private JSONObject deleteAvailabilityTime(Request r) throws Exception {
        for (AvailabilityDate d : availability) {
            for (Iterator<AvailabilityTime> it = d.times.iterator(); it.hasNext(); ) {
                if (it.next().id.equals(param(r, "availability_time_id"))) {
                    it.remove();
                    return ok("Time slot deleted");
                }
            }
        }
        return fail("Time slot not found");
    }

    // ---------------------------------------------------------------- jobs and chat

    /**
     * Jobs in "data" with "lastPage". The job list shows appointment_user_id as the customer's
     * name and appointment_address_id as the address, so those keys carry them.
     */
    private JSONObject jobPage(List<Job> list, Request r) throws Exception {
        JSONArray data = new JSONArray();
        for (Job j : pageOf(list, pageNo(r))) {
            Customer c = customer(j.customerId);
            data.put(json("appointment_id", j.id, "appointment_no", j.no,
                    "appointment_user_id", c == null ? "" : c.name, "appointment_address_id", j.address,
                    "appointment_service_date", j.serviceDate, "appointment_status", j.status,
                    "appointment_artist_id", j.artistId, "appointment_cancel_type", j.cancelType,
                    "appointment_cancel_reason", j.cancelReason));
        }
        return ok("Jobs").put("lastPage", lastPage(list)).put("data", data);
    }

    /** artist_id "0": the open jobs, cancelled ones left out; otherwise the artist's jobs not completed. */
    private JSONObject viewJob(Request r) throws Exception {
        String artistId = param(r, "artist_id");
        List<Job> list = new ArrayList<>();
        for (Job j : jobs) {
            if (j.artistId.equals(artistId) && !j.status.equals(artistId.equals("0") ? JOB_CANCELLED : JOB_COMPLETED)) {
                list.add(j);
            }
        }
        return jobPage(list, r);
    }

    /** The artist's completed jobs. */
    private JSONObject viewJobStatus(Request r) throws Exception {
        List<Job> list = new ArrayList<>();
        for (Job j : jobs) {
            if (j.artistId.equals(param(r, "artist_id")) && j.status.equals(JOB_COMPLETED)) list.add(j);
        }
        return jobPage(list, r);
    }

    /** The job with its categories, services, add-ons and totals. */
    private JSONObject viewJobDetail(Request r) throws Exception {
        Job j = job(param(r, "job_id"));
        if (j == null) return fail("Job not found");
        JSONArray categories = new JSONArray();
        for (JobCategory cat : j.categories) {
            JSONArray services = new JSONArray();
            int serviceTotal = 0;
            for (JobItem s : cat.services) {
                serviceTotal += s.price * s.qty;
                services.put(json("service_id", s.id, "service_name", s.name, "service_price", String.valueOf(s.price),
                        "service_qty", String.valueOf(s.qty), "service_total", String.valueOf(s.price * s.qty)));
            }
            JSONArray addons = new JSONArray();
            int addonTotal = 0;
            for (JobItem a : cat.addons) {
                addonTotal += a.price * a.qty;
                addons.put(json("addon_id", a.id, "addon_name", a.name, "addon_price", String.valueOf(a.price),
                        "addon_qty", String.valueOf(a.qty)));
            }
            categories.put(json("category_id", cat.id, "category_name", cat.name, "service_total", String.valueOf(serviceTotal),
                    "addon_total", String.valueOf(addonTotal), "services", services, "addons", addons));
        }
        Customer c = customer(j.customerId);
        return ok("Job detail").put("data", json("appointment_id", j.id, "appointment_no", j.no,
                "appointment_user_id", j.customerId, "user_name", c == null ? "" : c.name,
                "appointment_address", j.address, "appointment_service_date", j.serviceDate,
                "appointment_status", j.status, "appointment_artist_id", j.artistId, "categories", categories));
    }

    /** A job's messages, newest first, paged. */
    private JSONObject message(Request r) throws Exception {
        Job j = job(param(r, "job_id"));
        if (j == null) return fail("Job not found");
        List<ChatMessage> list = new ArrayList<>();
        for (ChatMessage m : newestFirst(chat)) {
            if (m.jobId.equals(j.id)) list.add(m);
        }
        JSONArray data = new JSONArray();
        for (ChatMessage m : pageOf(list, pageNo(r))) {
            data.put(json("message_id", m.id, "message_message", m.message, "user_id", m.userId,
                    "user_name", userName(m.userId, m.senderType), "message_created", m.created,
                    "message_sender_type", m.senderType));
        }
        return ok("Messages").put("lastPage", lastPage(list)).put("data", data);
    }

    /** Stores the message as sent (the app sends it Java-escaped and unescapes what it reads). */
    private JSONObject addChat(Request r) throws Exception {
        Job j = job(param(r, "job_id"));
        if (j == null) return fail("Job not found");
        if (param(r, "message").isEmpty()) return fail("Message is required");
        ChatMessage m = new ChatMessage();
        m.id = newId();
        m.jobId = j.id;
        m.userId = param(r, "user_id");
        m.senderType = param(r, "type", USER_ARTIST);
        m.message = r.params.get("message");
        m.created = param(r, "message_created", Seed.chatTime(0));
        chat.add(m);
        return ok("Message sent").put("message_id", m.id);
    }

    // ---------------------------------------------------------------- news

    private List<Like> likesOf(String newsId) {
        List<Like> list = new ArrayList<>();
        for (Like l : newestFirst(likes)) {
            if (l.newsId.equals(newsId)) list.add(l);
        }
        return list;
    }

    private List<Comment> commentsOf(String newsId) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : newestFirst(comments)) {
            if (c.newsId.equals(newsId)) list.add(c);
        }
        return list;
    }

    private Like likeOf(String newsId, String userId, String userStatus) {
        for (Like l : likesOf(newsId)) {
            if (l.userId.equals(userId) && l.userStatus.equals(userStatus)) return l;
        }
        return null;
    }

    /** The keys view-news and view-news-detail share; user_like is for the asking user. */
    private JSONObject newsJson(News n, Request r) throws Exception {
        boolean liked = likeOf(n.id, param(r, "user_id"), param(r, "user_status", USER_ARTIST)) != null;
        return json("news_id", n.id, "news_caption", n.caption, "news_image_video", n.file,
                "image_video_status", n.fileType, "news-thumbnial", n.thumbnail, "news_created", n.created,
                "news_slug", n.slug, "user_id", n.userId, "user_name", userName(n.userId, n.userStatus),
                "user_image", userImage(n.userId, n.userStatus), "user_like", liked ? "1" : "0");
    }

    private JSONObject likeJson(Like l) throws Exception {
        return json("news_like_id", l.id, "news_user_id", l.userId, "news_user_status", l.userStatus,
                "user_name_like", userName(l.userId, l.userStatus), "user_image_like", userImage(l.userId, l.userStatus));
    }

    private JSONObject commentJson(Comment c) throws Exception {
        return json("news_comment_id", c.id, "news_comment", c.comment, "news_user_id", c.userId,
                "news_user_status", c.userStatus, "news_comment_created", c.created,
                "user_name_comment", userName(c.userId, c.userStatus), "user_image_comment", userImage(c.userId, c.userStatus));
    }

    /** Newest first, paged; the like and comment counts come as text. */
    private JSONObject viewNews(Request r) throws Exception {
        List<News> list = newestFirst(news);
        JSONArray data = new JSONArray();
        for (News n : pageOf(list, pageNo(r))) {
            data.put(newsJson(n, r).put("total_like", String.valueOf(likesOf(n.id).size()))
                    .put("total_comment", String.valueOf(commentsOf(n.id).size())));
        }
        return ok("News").put("lastPage", lastPage(list)).put("data", data);
    }

    /** One post in a one-element data array; its likes and comments come as arrays. */
    private JSONObject viewNewsDetail(Request r) throws Exception {
        News n = newsItem(param(r, "news_id"));
        if (n == null) return fail("News not found");
        JSONArray likeArray = new JSONArray();
        for (Like l : likesOf(n.id)) {
            likeArray.put(likeJson(l));
        }
        JSONArray commentArray = new JSONArray();
        for (Comment c : commentsOf(n.id)) {
            commentArray.put(commentJson(c));
        }
        return ok("News detail").put("data", new JSONArray().put(
                newsJson(n, r).put("total_likes", likeArray).put("total_comment", commentArray)));
    }

    /** Multipart: caption, the file "news_image_video" (type "1" image, "2" video) and a video's "thumbnail". */
    private JSONObject addNews(Request r) throws Exception {
        News n = new News();
        n.userId = param(r, "news_insert_id");
        n.userStatus = param(r, "insert_status", USER_ARTIST);
        if (userName(n.userId, n.userStatus).equals("null")) return fail("User not found");
        if (!r.files.containsKey("news_image_video")) return fail("An image or video is required");
        n.id = newId();
        n.caption = r.params.containsKey("news_caption") ? r.params.get("news_caption") : "";
        n.fileType = param(r, "image_video_status").equals("2") ? "2" : "1";
        n.file = storeUpload(r, "news_image_video", "news");
        if (r.files.containsKey("thumbnail")) {
            n.thumbnail = storeUpload(r, "thumbnail", "news");
        }
        n.created = param(r, "news_created", Seed.dateTime(0));
        n.slug = slug(n.caption, n.id);
        news.add(n);
        return ok("News posted successfully").put("news_id", n.id);
    }

    static String slug(String caption, String id) {
        String s = caption.toLowerCase().replaceAll("[^a-z0-9]+", "-").replaceAll("^-+|-+$", "");
        if (s.length() > 40) s = s.substring(0, 40).replaceAll("-+$", "");
        return (s.isEmpty() ? "news" : s) + "-" + id;
    }

    /** Likes the post when the user has not liked it, unlikes it when they have. */
    private JSONObject addNewsLike(Request r) throws Exception {
        News n = newsItem(param(r, "news_id"));
        if (n == null) return fail("News not found");
        Like existing = likeOf(n.id, param(r, "news_user_id"), param(r, "news_user_status"));
        if (existing != null) {
            likes.remove(existing);
        } else {
            Like l = new Like();
            l.id = newId();
            l.newsId = n.id;
            l.userId = param(r, "news_user_id");
            l.userStatus = param(r, "news_user_status");
            l.created = param(r, "news_comment_created", Seed.dateTime(0));
            likes.add(l);
        }
        return ok(existing != null ? "News unliked" : "News liked").put("user_like", existing != null ? "0" : "1")
                .put("total_like", String.valueOf(likesOf(n.id).size()));
    }

    /** A post's likes, newest first, paged (last_Page_like). */
    private JSONObject viewLikes(Request r) throws Exception {
        News n = newsItem(param(r, "news_id"));
        if (n == null) return fail("News not found");
        List<Like> list = likesOf(n.id);
        JSONArray data = new JSONArray();
        for (Like l : pageOf(list, pageNo(r))) {
            data.put(likeJson(l));
        }
        return ok("Likes").put("last_Page_like", lastPage(list)).put("data", data);
    }

    /** A post's comments, newest first, paged (last_Page_comment). */
    private JSONObject viewComments(Request r) throws Exception {
        News n = newsItem(param(r, "news_id"));
        if (n == null) return fail("News not found");
        List<Comment> list = commentsOf(n.id);
        JSONArray data = new JSONArray();
        for (Comment c : pageOf(list, pageNo(r))) {
            data.put(commentJson(c));
        }
        return ok("Comments").put("last_Page_comment", lastPage(list)).put("data", data);
    }

    /** Stores the comment as sent (Java-escaped by the app, like chat messages). */
    private JSONObject addNewsComment(Request r) throws Exception {
        News n = newsItem(param(r, "news_id"));
        if (n == null) return fail("News not found");
        if (param(r, "news_comment").isEmpty()) return fail("Comment is required");
        Comment c = new Comment();
        c.id = newId();
        c.newsId = n.id;
        c.userId = param(r, "news_user_id");
        c.userStatus = param(r, "news_user_status", USER_ARTIST);
        c.comment = r.params.get("news_comment");
        c.created = param(r, "news_comment_created", Seed.dateTime(0));
        comments.add(c);
        return ok("Comment added").put("news_comment_id", c.id);
    }

    // ---------------------------------------------------------------- gallery

    private List<GalleryImage> galleryOf(String artistId, String status) {
        List<GalleryImage> list = new ArrayList<>();
        for (GalleryImage g : newestFirst(gallery)) {
            if (g.artistId.equals(artistId) && g.status.equals(status)) list.add(g);
        }
        return list;
    }

    private static JSONObject galleryJson(GalleryImage g) throws Exception {
        return json("gallery_id", g.id, "gallery_image", g.image, "gallery_status", g.status);
    }

    /** The artist's images of one status ("1" approved, "0" pending), newest first, paged; none is status false. */
    private JSONObject viewGallery(Request r) throws Exception {
        List<GalleryImage> list = galleryOf(param(r, "artist_id"), param(r, "status"));
        List<GalleryImage> shown = pageOf(list, pageNo(r));
        if (shown.isEmpty()) return fail("No gallery images found");
        JSONArray data = new JSONArray();
        for (GalleryImage g : shown) {
            data.put(galleryJson(g));
        }
        return ok("Gallery").put("lastPage", lastPage(list)).put("data", data);
    }

    private JSONObject deleteGallery(Request r) throws Exception {
        for (Iterator<GalleryImage> it = gallery.iterator(); it.hasNext(); ) {
            GalleryImage g = it.next();
            if (g.id.equals(param(r, "gallery_id"))) {
                it.remove();
                files.remove(g.image);
                return ok("Image deleted");
            }
        }
        return fail("Image not found");
    }

    /** Multipart "gallery_image"; the image waits for approval (status "0"). */
    private JSONObject addGallery(Request r) throws Exception {
        Artist a = artist(param(r, "artist_id"));
        if (a == null) return fail("Artist not found");
        if (!r.files.containsKey("gallery_image")) return fail("An image is required");
        GalleryImage g = new GalleryImage();
        g.id = newId();
        g.artistId = a.id;
        g.image = storeUpload(r, "gallery_image", "gallery");
        g.status = "0";
        gallery.add(g);
        return ok("Image uploaded successfully");
    }

    // ---------------------------------------------------------------- services

    private JSONObject serviceConfiguration(Request r) throws Exception {
        Artist a = artist(param(r, "artist_id"));
        if (a == null) return fail("Artist not found");
        JSONArray data = new JSONArray();
        for (ServiceCategory cat : serviceCategories) {
            JSONArray services = new JSONArray();
            for (Service s : cat.services) {
                services.put(json("service_id", s.id, "service_name", s.name,
                        "artist_services_status", a.serviceIds.contains(s.id) ? "1" : "0"));
            }
            data.put(json("service_category_id", cat.id, "service_category_name", cat.name, "service", services));
        }
        return ok("Service configuration").put("data", data);
    }

    /** artist_services: the chosen service ids joined by commas, "0" for none; unknown ids are dropped. */
    private JSONObject updateServices(Request r) throws Exception {
        Artist a = artist(param(r, "artist_id"));
        if (a == null) return fail("Artist not found");
        List<String> chosen = new ArrayList<>();
        for (String id : param(r, "artist_services").split(",")) {
            for (ServiceCategory cat : serviceCategories) {
                for (Service s : cat.services) {
                    if (s.id.equals(id.trim()) && !chosen.contains(s.id)) chosen.add(s.id);
                }
            }
        }
        a.serviceIds = chosen;
        return ok("Services updated successfully");
    }
}
