/*
 * Stand-in for the app's backend server (the one server behind Constants.BASE_URL, which cannot be
 * had here). A small working server on the JDK's HTTP server: every /api/<endpoint> the app calls,
 * with the form fields it sends and the JSON keys it reads, computed from state held in memory.
 * It also serves the files it stores (uploads and seed images) and the privacy and terms pages.
 * It starts from the seed data in Seed.java (login: artist@example.com / secret123).
 *
 * Run: java -cp <classes>:<android-all jar for org.json> stubserver.StubServer [port]
 * Tests: StubServer s = StubServer.start(0); ... s.baseUrl() ... s.artists ... s.stop();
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
import java.util.concurrent.ThreadFactory;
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

    public static class Job {
        public String id, no, customerId, artistId, address, serviceDate, status = JOB_BOOKED;
        /** "0" cancelled by the customer, "1" by the admin. */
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

    public static class ChatMessage {
        public String id, jobId, userId, senderType, message, created;
    }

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

    public static class AvailabilityDate {
        public String id, artistId, date, status;
        public List<AvailabilityTime> times = new ArrayList<>();
    }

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

    /** One request as the server received it: endpoint (e.g. "artist-login"), fields and file parts. */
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
    /** Path without the leading "/" (e.g. "uploads/news/12-photo.jpg") to its bytes. */
    public final Map<String, StoredFile> files = new LinkedHashMap<>();
    /** Registration token to the API token handed out for it by /api/token. */
    public final Map<String, String> apiTokens = new LinkedHashMap<>();
    /** Emails that asked for a password recovery (no mail is sent). */
    public final List<String> passwordResetRequests = new ArrayList<>();
    /** Every API request received, oldest first. */
    public final List<Request> requests = new ArrayList<>();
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
        endpoints.put("view-comments", this::viewComments);
        endpoints.put("add-news-comment", this::addNewsComment);
        endpoints.put("view-likes", this::viewLikes);
        endpoints.put("view-gallery", this::viewGallery);
        endpoints.put("delete-gallery", this::deleteGallery);
        endpoints.put("add-gallery", this::addGallery);
        endpoints.put("artist-service-configuration", this::serviceConfiguration);
        endpoints.put("artist-update-services", this::updateServices);
        endpoints.put("app-version", this::appVersion);
        Seed.fill(this);
    }

    // ---------------------------------------------------------------- start / stop

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server = start(port);
        System.out.println("Stub backend at " + server.baseUrl() + "  (login: " + Seed.ARTIST_EMAIL + " / " + Seed.ARTIST_PASSWORD + ")");
    }

    /** Starts a seeded server on 127.0.0.1; port 0 picks a free port. */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer();
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            }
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
                synchronized (this) {
                    requests.add(r);
                    Endpoint endpoint = endpoints.get(r.endpoint);
                    if (endpoint == null) {
                        send(ex, 404, "application/json; charset=utf-8", fail("Unknown endpoint " + r.endpoint).toString().getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    answer = endpoint.handle(r);
                }
                send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/privacy-policy")) {
                send(ex, 200, "text/html; charset=utf-8", page("Privacy Policy",
                        "We keep your name, contact details and bookings only to run your appointments.").getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/terms-condition")) {
                send(ex, 200, "text/html; charset=utf-8", page("Terms and Conditions",
                        "Artists keep their availability up to date and honour the jobs they accept.").getBytes(StandardCharsets.UTF_8));
            } else {
                StoredFile file;
                synchronized (this) {
                    file = files.get(path.substring(1));
                }
                if (file == null) {
                    send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, file.contentType, file.bytes);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", ("Server error: " + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static String page(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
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
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, r.params);
        }
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (m.find()) {
                parseMultipart(body, m.group(1), r);
            }
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), r.params);
        }
        return r;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** application/x-www-form-urlencoded; a field sent twice keeps its first value. */
    static void parseForm(String text, Map<String, String> params) throws IOException {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!params.containsKey(key)) {
                params.put(key, value);
            }
        }
    }

    /** multipart/form-data: plain parts go to params, parts with a filename to files. */
    static void parseMultipart(byte[] body, String boundary, Request r) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
                break;
            }
            start += 2;
            int next = indexOf(body, delimiter, start);
            int split = indexOf(body, headerEnd, start);
            if (next < 0 || split < 0 || split > next) {
                break;
            }
            String headers = new String(body, start, split - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, split + headerEnd.length, Math.max(split + headerEnd.length, next - 2));
            String name = headerValue(headers, "(?:^|[;\\s])name=\"([^\"]*)\"");
            String fileName = headerValue(headers, "filename=\"([^\"]*)\"");
            if (name != null) {
                if (fileName == null) {
                    r.params.put(name, new String(content, StandardCharsets.UTF_8));
                } else {
                    String type = headerValue(headers, "(?im)^Content-Type:\\s*(\\S+)");
                    r.files.put(name, new StoredFile(type != null ? type : contentTypeOf(fileName), content));
                    r.fileNames.put(name, fileName);
                }
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String regex) {
        Matcher m = Pattern.compile(regex).matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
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
        StoredFile file = r.files.get(part);
        String name = r.fileNames.get(part).replaceAll("[^A-Za-z0-9._-]", "_");
        String path = "uploads/" + folder + "/" + newId() + "-" + name;
        files.put(path, file);
        return path;
    }

    // ---------------------------------------------------------------- shared helpers

    String newId() {
        return String.valueOf(++lastId);
    }

    void setLastId(int id) {
        lastId = id;
    }

    static JSONObject ok(String message) throws Exception {
        return new JSONObject().put("status", true).put("message", message);
    }

    static JSONObject fail(String message) {
        try {
            return new JSONObject().put("status", false).put("message", message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String param(Request r, String key) {
        String value = r.params.get(key);
        return value == null ? "" : value.trim();
    }

    private static int pageNo(Request r) {
        try {
            return Math.max(1, Integer.parseInt(param(r, "page")));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    static int lastPage(int count) {
        return Math.max(1, (count + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    static <T> List<T> pageOf(List<T> all, int page) {
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    /** Lists are kept oldest first; screens show newest first. */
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

    String userName(String id, String status) {
        if (USER_ARTIST.equals(status)) {
            Artist a = artist(id);
            return a == null ? "null" : a.name;
        }
        Customer c = customer(id);
        return c == null ? "null" : c.name;
    }

    String userImage(String id, String status) {
        if (USER_ARTIST.equals(status)) {
            Artist a = artist(id);
            return a == null ? "" : a.image;
        }
        Customer c = customer(id);
        return c == null ? "" : c.image;
    }

    // ---------------------------------------------------------------- account

    /** token -> data: an API token for the registration token (the same one on every ask). */
    private JSONObject token(Request r) throws Exception {
        String regToken = param(r, "token");
        if (regToken.isEmpty()) {
            return fail("Token is required");
        }
        if (!apiTokens.containsKey(regToken)) {
            apiTokens.put(regToken, UUID.randomUUID().toString().replace("-", ""));
        }
        return ok("Token generated").put("data", apiTokens.get(regToken));
    }

    private JSONObject login(Request r) throws Exception {
        String email = param(r, "artist_email");
        for (Artist a : artists) {
            if (a.email.equalsIgnoreCase(email) && a.password.equals(r.params.get("artist_password"))) {
                return ok("Login successful").put("artist_id", a.id);
            }
        }
        return fail("Email or password is incorrect");
    }

    private JSONObject forgotPassword(Request r) throws Exception {
        String email = param(r, "artist_email");
        for (Artist a : artists) {
            if (a.email.equalsIgnoreCase(email)) {
                passwordResetRequests.add(a.email);
                return ok("A recovery link has been sent to " + a.email);
            }
        }
        return fail("No artist with this email");
    }

    private JSONObject changePassword(Request r) throws Exception {
        Artist a = artist(param(r, "artist_id"));
        if (a == null) {
            return fail("Artist not found");
        }
        if (!a.password.equals(r.params.get("current_password"))) {
            return fail("Current password is incorrect");
        }
        String newPassword = param(r, "new_password");
        if (newPassword.isEmpty()) {
            return fail("New password is required");
        }
        a.password = newPassword;
        return ok("Password changed successfully");
    }

    private JSONObject profile(Request r) throws Exception {
        Artist a = artist(param(r, "artist_id"));
        if (a == null) {
            return fail("Artist not found");
        }
        return ok("Profile").put("data", new JSONObject()
                .put("artist_id", a.id)
                .put("artist_name", a.name)
                .put("artist_email", a.email)
                .put("artist_number", a.mobile)
                .put("artist_address", a.address)
                .put("artist_image", a.image));
    }

    /** Multipart: name, number, address and an optional new "artist_image". */
    private JSONObject updateProfile(Request r) throws Exception {
        Artist a = artist(param(r, "artist_id"));
        if (a == null) {
            return fail("Artist not found");
        }
        if (r.params.containsKey("artist_name")) a.name = param(r, "artist_name");
        if (r.params.containsKey("artist_number")) a.mobile = param(r, "artist_number");
        if (r.params.containsKey("artist_address")) a.address = param(r, "artist_address");
        if (r.files.containsKey("artist_image")) {
            a.image = storeUpload(r, "artist_image", "artists");
        }
        return ok("Profile updated successfully");
    }

    private JSONObject updateDevice(Request r) throws Exception {
        Artist a = artist(param(r, "artist_id"));
        if (a == null) {
            return fail("Artist not found");
        }
        a.deviceId = param(r, "artist_device_id");
        return ok("Device updated");
    }

    private JSONObject appVersion(Request r) throws Exception {
        return ok("App version").put("data", new JSONObject().put("app_version", appVersion));
    }

    // ---------------------------------------------------------------- home and notifications

    /** The home banners: the artist's gallery images of the given status, in data.data. */
    private JSONObject viewSlider(Request r) throws Exception {
        List<GalleryImage> list = galleryOf(param(r, "artist_id"), r.params.containsKey("status") ? param(r, "status") : "1");
        if (list.isEmpty()) {
            return fail("No images found");
        }
        int page = pageNo(r);
        JSONArray data = new JSONArray();
        for (GalleryImage g : pageOf(list, page)) {
            data.put(galleryJson(g));
        }
        return ok("Slider images").put("data", new JSONObject()
                .put("current_page", page).put("last_page", lastPage(list.size())).put("data", data));
    }

    private List<Notification> notificationsOf(Request r) {
        List<Notification> list = new ArrayList<>();
        for (Notification n : notifications) {
            if (n.userId.equals(param(r, "notification_user_id")) && n.userType.equals(param(r, "notification_user_type"))) {
                list.add(n);
            }
        }
        return newestFirst(list);
    }

    /** data: the number of notifications the user has not yet listed. */
    private JSONObject notificationCount(Request r) throws Exception {
        int count = 0;
        for (Notification n : notificationsOf(r)) {
            if (!n.seen) count++;
        }
        return ok("Notification count").put("data", count);
    }

    /** Paged in data.data with data.last_page; listing a page marks its notifications seen. */
    private JSONObject notification(Request r) throws Exception {
        List<Notification> list = notificationsOf(r);
        int page = pageNo(r);
        List<Notification> shown = pageOf(list, page);
        if (shown.isEmpty()) {
            return fail("No notifications found");
        }
        JSONArray data = new JSONArray();
        for (Notification n : shown) {
            n.seen = true;
            data.put(new JSONObject()
                    .put("notification_id", n.id)
                    .put("notification_title", n.title)
                    .put("notification_message", n.message)
                    .put("notification_created", n.created)
                    .put("notification_type", n.type)
                    .put("notification_link_id", n.linkId));
        }
        return ok("Notifications").put("data", new JSONObject()
                .put("current_page", page).put("last_page", lastPage(list.size())).put("data", data));
    }

    // ---------------------------------------------------------------- availability

    private JSONObject viewAvailabilityDates(Request r) throws Exception {
        JSONArray data = new JSONArray();
        for (AvailabilityDate d : availability) {
            if (!d.artistId.equals(param(r, "artist_id"))) {
                continue;
            }
            JSONArray times = new JSONArray();
            for (AvailabilityTime t : d.times) {
                times.put(new JSONObject()
                        .put("availability_time_id", t.id)
                        .put("availability_time_form", t.from)
                        .put("availability_time_to", t.to));
            }
            data.put(new JSONObject()
                    .put("availability_date_id", d.id)
                    .put("availability_date", d.date)
                    .put("availability_date_status", d.status)
                    .put("availability_times", times));
        }
        return ok("Availability dates").put("data", data);
    }

    /** Creates the day switched on (or switches on the artist's existing one) and gives its id. */
    private JSONObject addAvailabilityDate(Request r) throws Exception {
        String artistId = param(r, "artist_id");
        String date = param(r, "availability_date");
        if (artist(artistId) == null || date.isEmpty()) {
            return fail("Artist and date are required");
        }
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
        String status = param(r, "availability_date_status");
        if (day == null || status.isEmpty()) {
            return fail("Availability date not found");
        }
        day.status = status;
        return ok("Availability date updated");
    }

    private JSONObject addAvailabilityTime(Request r) throws Exception {
        AvailabilityDate day = availabilityDate(param(r, "availability_date_id"));
        if (day == null) {
            return fail("Availability date not found");
        }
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
        String id = param(r, "availability_time_id");
        for (AvailabilityDate d : availability) {
            for (Iterator<AvailabilityTime> it = d.times.iterator(); it.hasNext(); ) {
                if (it.next().id.equals(id)) {
                    it.remove();
                    return ok("Time slot deleted");
                }
            }
        }
        return fail("Time slot not found");
    }

    // ---------------------------------------------------------------- jobs and chat

    /**
     * One job row of view-job / view-job-status. The list shows appointment_user_id as the
     * customer's name and appointment_address_id as the address, so those keys carry them.
     */
    private JSONObject jobRow(Job j) throws Exception {
        Customer c = customer(j.customerId);
        return new JSONObject()
                .put("appointment_id", j.id)
                .put("appointment_no", j.no)
                .put("appointment_user_id", c == null ? "" : c.name)
                .put("appointment_address_id", j.address)
                .put("appointment_service_date", j.serviceDate)
                .put("appointment_status", j.status)
                .put("appointment_artist_id", j.artistId)
                .put("appointment_cancel_type", j.cancelType)
                .put("appointment_cancel_reason", j.cancelReason);
    }

    private JSONObject jobPage(List<Job> list, Request r) throws Exception {
        JSONArray data = new JSONArray();
        for (Job j : pageOf(list, pageNo(r))) {
            data.put(jobRow(j));
        }
        return ok("Jobs").put("lastPage", lastPage(list.size())).put("data", data);
    }

    /** artist_id "0": open jobs, cancelled ones left out; otherwise the artist's jobs not completed. */
    private JSONObject viewJob(Request r) throws Exception {
        String artistId = param(r, "artist_id");
        List<Job> list = new ArrayList<>();
        for (Job j : jobs) {
            if (!j.artistId.equals(artistId)) continue;
            if (artistId.equals("0") ? !j.status.equals(JOB_CANCELLED) : !j.status.equals(JOB_COMPLETED)) {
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

    private JSONObject viewJobDetail(Request r) throws Exception {
        Job j = job(param(r, "job_id"));
        if (j == null) {
            return fail("Job not found");
        }
        Customer c = customer(j.customerId);
        JSONArray categories = new JSONArray();
        for (JobCategory cat : j.categories) {
            JSONArray services = new JSONArray();
            int serviceTotal = 0;
            for (JobItem s : cat.services) {
                serviceTotal += s.price * s.qty;
                services.put(new JSONObject()
                        .put("service_id", s.id)
                        .put("service_name", s.name)
                        .put("service_price", String.valueOf(s.price))
                        .put("service_qty", String.valueOf(s.qty))
                        .put("service_total", String.valueOf(s.price * s.qty)));
            }
            JSONArray addons = new JSONArray();
            int addonTotal = 0;
            for (JobItem a : cat.addons) {
                addonTotal += a.price * a.qty;
                addons.put(new JSONObject()
                        .put("addon_id", a.id)
                        .put("addon_name", a.name)
                        .put("addon_price", String.valueOf(a.price))
                        .put("addon_qty", String.valueOf(a.qty)));
            }
            categories.put(new JSONObject()
                    .put("category_id", cat.id)
                    .put("category_name", cat.name)
                    .put("service_total", String.valueOf(serviceTotal))
                    .put("addon_total", String.valueOf(addonTotal))
                    .put("services", services)
                    .put("addons", addons));
        }
        return ok("Job detail").put("data", new JSONObject()
                .put("appointment_id", j.id)
                .put("appointment_no", j.no)
                .put("appointment_user_id", j.customerId)
                .put("user_name", c == null ? "" : c.name)
                .put("appointment_address", j.address)
                .put("appointment_service_date", j.serviceDate)
                .put("appointment_status", j.status)
                .put("appointment_artist_id", j.artistId)
                .put("categories", categories));
    }

    /** A job's messages, newest first, paged. */
    private JSONObject message(Request r) throws Exception {
        Job j = job(param(r, "job_id"));
        if (j == null) {
            return fail("Job not found");
        }
        List<ChatMessage> list = new ArrayList<>();
        for (ChatMessage m : chat) {
            if (m.jobId.equals(j.id)) list.add(m);
        }
        list = newestFirst(list);
        JSONArray data = new JSONArray();
        for (ChatMessage m : pageOf(list, pageNo(r))) {
            data.put(new JSONObject()
                    .put("message_id", m.id)
                    .put("message_message", m.message)
                    .put("user_id", m.userId)
                    .put("user_name", userName(m.userId, m.senderType))
                    .put("message_created", m.created)
                    .put("message_sender_type", m.senderType));
        }
        return ok("Messages").put("lastPage", lastPage(list.size())).put("data", data);
    }

    private JSONObject addChat(Request r) throws Exception {
        Job j = job(param(r, "job_id"));
        if (j == null) {
            return fail("Job not found");
        }
        if (param(r, "message").isEmpty()) {
            return fail("Message is required");
        }
        ChatMessage m = new ChatMessage();
        m.id = newId();
        m.jobId = j.id;
        m.userId = param(r, "user_id");
        m.senderType = param(r, "type");
        m.message = r.params.get("message");
        m.created = param(r, "message_created");
        chat.add(m);
        return ok("Message sent").put("message_id", m.id);
    }

    // ---------------------------------------------------------------- news

    private int likeCount(String newsId) {
        int n = 0;
        for (Like l : likes) if (l.newsId.equals(newsId)) n++;
        return n;
    }

    private int commentCount(String newsId) {
        int n = 0;
        for (Comment c : comments) if (c.newsId.equals(newsId)) n++;
        return n;
    }

    private Like likeOf(String newsId, String userId, String userStatus) {
        for (Like l : likes) {
            if (l.newsId.equals(newsId) && l.userId.equals(userId) && l.userStatus.equals(userStatus)) return l;
        }
        return null;
    }

    /** The keys common to view-news and view-news-detail; user_like is for the asking user. */
    private JSONObject newsJson(News n, Request r) throws Exception {
        boolean liked = likeOf(n.id, param(r, "user_id"), r.params.containsKey("user_status") ? param(r, "user_status") : USER_ARTIST) != null;
        return new JSONObject()
                .put("news_id", n.id)
                .put("news_caption", n.caption)
                .put("news_image_video", n.file)
                .put("image_video_status", n.fileType)
                .put("news-thumbnial", n.thumbnail)
                .put("news_created", n.created)
                .put("news_slug", n.slug)
                .put("user_id", n.userId)
                .put("user_name", userName(n.userId, n.userStatus))
                .put("user_image", userImage(n.userId, n.userStatus))
                .put("user_like", liked ? "1" : "0");
    }

    /** Paged, newest first; the counts come as text. */
    private JSONObject viewNews(Request r) throws Exception {
        List<News> list = newestFirst(news);
        JSONArray data = new JSONArray();
        for (News n : pageOf(list, pageNo(r))) {
            data.put(newsJson(n, r)
                    .put("total_like", String.valueOf(likeCount(n.id)))
                    .put("total_comment", String.valueOf(commentCount(n.id))));
        }
        return ok("News").put("lastPage", lastPage(list.size())).put("data", data);
    }

    /** One post in a one-element data array; likes and comments come as arrays. */
    private JSONObject viewNewsDetail(Request r) throws Exception {
        News n = newsItem(param(r, "news_id"));
        if (n == null) {
            return fail("News not found");
        }
        JSONArray likeArray = new JSONArray();
        for (Like l : newestFirst(likes)) {
            if (l.newsId.equals(n.id)) likeArray.put(likeJson(l));
        }
        JSONArray commentArray = new JSONArray();
        for (Comment c : newestFirst(comments)) {
            if (c.newsId.equals(n.id)) commentArray.put(commentJson(c));
        }
        JSONObject item = newsJson(n, r).put("total_likes", likeArray).put("total_comment", commentArray);
        return ok("News detail").put("data", new JSONArray().put(item));
    }

    /** Multipart: caption, the file "news_image_video" (type 1 image, 2 video) and a video's "thumbnail". */
    private JSONObject addNews(Request r) throws Exception {
        String userId = param(r, "news_insert_id");
        String userStatus = r.params.containsKey("insert_status") ? param(r, "insert_status") : USER_ARTIST;
        if (userName(userId, userStatus).equals("null")) {
            return fail("User not found");
        }
        if (!r.files.containsKey("news_image_video")) {
            return fail("An image or video is required");
        }
        News n = new News();
        n.id = newId();
        n.userId = userId;
        n.userStatus = userStatus;
        n.caption = r.params.containsKey("news_caption") ? r.params.get("news_caption") : "";
        n.fileType = param(r, "image_video_status").equals("2") ? "2" : "1";
        n.file = storeUpload(r, "news_image_video", "news");
        if (r.files.containsKey("thumbnail")) {
            n.thumbnail = storeUpload(r, "thumbnail", "news");
        }
        n.created = param(r, "news_created").isEmpty() ? Seed.dateTime(0) : param(r, "news_created");
        n.slug = slug(n.caption, n.id);
        news.add(n);
        return ok("News posted successfully").put("news_id", n.id);
    }

    static String slug(String caption, String id) {
        String s = caption.toLowerCase().replaceAll("[^a-z0-9]+", "-").replaceAll("^-+|-+$", "");
        if (s.length() > 40) s = s.substring(0, 40).replaceAll("-+$", "");
        return s.isEmpty() ? "news-" + id : s + "-" + id;
    }

    /** Likes when the user has not liked the post, unlikes when they have. */
    private JSONObject addNewsLike(Request r) throws Exception {
        News n = newsItem(param(r, "news_id"));
        if (n == null) {
            return fail("News not found");
        }
        String userId = param(r, "news_user_id");
        String userStatus = param(r, "news_user_status");
        Like existing = likeOf(n.id, userId, userStatus);
        if (existing != null) {
            likes.remove(existing);
        } else {
            Like l = new Like();
            l.id = newId();
            l.newsId = n.id;
            l.userId = userId;
            l.userStatus = userStatus;
            l.created = param(r, "news_comment_created").isEmpty() ? Seed.dateTime(0) : param(r, "news_comment_created");
            likes.add(l);
        }
        return ok(existing != null ? "News unliked" : "News liked")
                .put("user_like", existing != null ? "0" : "1")
                .put("total_like", String.valueOf(likeCount(n.id)));
    }

    private JSONObject likeJson(Like l) throws Exception {
        return new JSONObject()
                .put("news_like_id", l.id)
                .put("news_user_id", l.userId)
                .put("news_user_status", l.userStatus)
                .put("user_name_like", userName(l.userId, l.userStatus))
                .put("user_image_like", userImage(l.userId, l.userStatus));
    }

    private JSONObject commentJson(Comment c) throws Exception {
        return new JSONObject()
                .put("news_comment_id", c.id)
                .put("news_comment", c.comment)
                .put("news_user_id", c.userId)
                .put("news_user_status", c.userStatus)
                .put("news_comment_created", c.created)
                .put("user_name_comment", userName(c.userId, c.userStatus))
                .put("user_image_comment", userImage(c.userId, c.userStatus));
    }

    /** A post's likes, newest first, paged (last_Page_like). */
    private JSONObject viewLikes(Request r) throws Exception {
        News n = newsItem(param(r, "news_id"));
        if (n == null) {
            return fail("News not found");
        }
        List<Like> list = new ArrayList<>();
        for (Like l : newestFirst(likes)) {
            if (l.newsId.equals(n.id)) list.add(l);
        }
        JSONArray data = new JSONArray();
        for (Like l : pageOf(list, pageNo(r))) {
            data.put(likeJson(l));
        }
        return ok("Likes").put("last_Page_like", lastPage(list.size())).put("data", data);
    }

    /** A post's comments, newest first, paged (last_Page_comment). */
    private JSONObject viewComments(Request r) throws Exception {
        News n = newsItem(param(r, "news_id"));
        if (n == null) {
            return fail("News not found");
        }
        List<Comment> list = new ArrayList<>();
        for (Comment c : newestFirst(comments)) {
            if (c.newsId.equals(n.id)) list.add(c);
        }
        JSONArray data = new JSONArray();
        for (Comment c : pageOf(list, pageNo(r))) {
            data.put(commentJson(c));
        }
        return ok("Comments").put("last_Page_comment", lastPage(list.size())).put("data", data);
    }

    private JSONObject addNewsComment(Request r) throws Exception {
        News n = newsItem(param(r, "news_id"));
        if (n == null) {
            return fail("News not found");
        }
        if (param(r, "news_comment").isEmpty()) {
            return fail("Comment is required");
        }
        Comment c = new Comment();
        c.id = newId();
        c.newsId = n.id;
        c.userId = param(r, "news_user_id");
        c.userStatus = param(r, "news_user_status");
        c.comment = r.params.get("news_comment");
        c.created = param(r, "news_comment_created").isEmpty() ? Seed.dateTime(0) : param(r, "news_comment_created");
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
        return new JSONObject().put("gallery_id", g.id).put("gallery_image", g.image).put("gallery_status", g.status);
    }

    /** The artist's images of one status ("1" approved, "0" pending), paged; none is status false. */
    private JSONObject viewGallery(Request r) throws Exception {
        List<GalleryImage> list = galleryOf(param(r, "artist_id"), param(r, "status"));
        List<GalleryImage> shown = pageOf(list, pageNo(r));
        if (shown.isEmpty()) {
            return fail("No gallery images found");
        }
        JSONArray data = new JSONArray();
        for (GalleryImage g : shown) {
            data.put(galleryJson(g));
        }
        return ok("Gallery").put("lastPage", lastPage(list.size())).put("data", data);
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
        if (a == null) {
            return fail("Artist not found");
        }
        if (!r.files.containsKey("gallery_image")) {
            return fail("An image is required");
        }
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
        if (a == null) {
            return fail("Artist not found");
        }
        JSONArray data = new JSONArray();
        for (ServiceCategory cat : serviceCategories) {
            JSONArray services = new JSONArray();
            for (Service s : cat.services) {
                services.put(new JSONObject()
                        .put("service_id", s.id)
                        .put("service_name", s.name)
                        .put("artist_services_status", a.serviceIds.contains(s.id) ? "1" : "0"));
            }
            data.put(new JSONObject()
                    .put("service_category_id", cat.id)
                    .put("service_category_name", cat.name)
                    .put("service", services));
        }
        return ok("Service configuration").put("data", data);
    }

    /** artist_services: the chosen service ids joined by commas, "0" for none. */
    private JSONObject updateServices(Request r) throws Exception {
        Artist a = artist(param(r, "artist_id"));
        if (a == null) {
            return fail("Artist not found");
        }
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
