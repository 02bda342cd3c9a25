/*
 * Seed data of the backend stand-in (StubServer): one artist who can log in, customers, news with
 * likes and comments, approved and pending gallery images (the approved ones are also the home
 * banners), the artist's jobs, open jobs and cancelled ones, chat messages, notifications of types
 * 1..8, service categories, availability days with time slots and the current app version. Seed
 * images are small PNGs made here; dates are set relative to the time the server starts.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class Seed {

    public static final String ARTIST_ID = "1";
    public static final String ARTIST_EMAIL = "artist@example.com";
    public static final String ARTIST_PASSWORD = "secret123";

    static void fill(StubServer s) {
        image(s, "uploads/artists/artist1.png", 0xC2185B, 0xF8BBD0);
        image(s, "uploads/customers/customer1.png", 0x1976D2, 0xBBDEFB);
        image(s, "uploads/customers/customer2.png", 0x388E3C, 0xC8E6C9);

        StubServer.Artist artist = new StubServer.Artist();
        artist.id = ARTIST_ID;
        artist.name = "Ava Brooks";
        artist.email = ARTIST_EMAIL;
        artist.password = ARTIST_PASSWORD;
        artist.mobile = "5550123456";
        artist.address = "12 Rose Street, Springfield";
        artist.image = "uploads/artists/artist1.png";
        s.artists.add(artist);

        customer(s, "1", "Mia Lopez", "uploads/customers/customer1.png");
        customer(s, "2", "Noah Patel", "uploads/customers/customer2.png");

        // News, oldest first. The video post's file is a placeholder, its thumbnail a real image.
        image(s, "uploads/news/news1.png", 0xAD1457, 0xFCE4EC);
        image(s, "uploads/news/news2-thumbnail.png", 0x6A1B9A, 0xE1BEE7);
        image(s, "uploads/news/news3.png", 0x00838F, 0xB2EBF2);
        s.files.put("uploads/news/news2.mp4", new StubServer.StoredFile("video/mp4",
                "placeholder video of the stub server".getBytes(StandardCharsets.UTF_8)));
        news(s, "1", ARTIST_ID, StubServer.USER_ARTIST, "Bridal look for this weekend's wedding",
                "uploads/news/news1.png", "1", "", dateTime(-3 * 24 * 60));
        news(s, "2", ARTIST_ID, StubServer.USER_ARTIST, "Quick party makeup in five minutes",
                "uploads/news/news2.mp4", "2", "uploads/news/news2-thumbnail.png", dateTime(-26 * 60));
        news(s, "3", "1", StubServer.USER_CUSTOMER, "Loved my new hair colour!",
                "uploads/news/news3.png", "1", "", dateTime(-3 * 60));

        like(s, "1", "1", "1", StubServer.USER_CUSTOMER, dateTime(-2 * 24 * 60));
        like(s, "2", "1", "2", StubServer.USER_CUSTOMER, dateTime(-2 * 24 * 60 + 30));
        like(s, "3", "2", "1", StubServer.USER_CUSTOMER, dateTime(-20 * 60));
        like(s, "4", "3", ARTIST_ID, StubServer.USER_ARTIST, dateTime(-2 * 60));
        comment(s, "1", "1", "1", StubServer.USER_CUSTOMER, "Absolutely stunning!", dateTime(-2 * 24 * 60));
        comment(s, "2", "1", ARTIST_ID, StubServer.USER_ARTIST, "Thank you Mia!", dateTime(-2 * 24 * 60 + 60));
        comment(s, "3", "1", "2", StubServer.USER_CUSTOMER, "Can I book this look for June?", dateTime(-24 * 60));
        comment(s, "4", "2", "2", StubServer.USER_CUSTOMER, "So quick, great tips", dateTime(-10 * 60));
        comment(s, "5", "3", ARTIST_ID, StubServer.USER_ARTIST, "The colour suits you", dateTime(-90));

        // Gallery: four approved images (also the home banners) and two waiting for approval.
        int[][] colours = {{0xE91E63, 0xF8BBD0}, {0x9C27B0, 0xE1BEE7}, {0x3F51B5, 0xC5CAE9},
                {0x009688, 0xB2DFDB}, {0xFF9800, 0xFFE0B2}, {0x795548, 0xD7CCC8}};
        for (int i = 1; i <= 6; i++) {
            String path = "uploads/gallery/gallery" + i + ".png";
            image(s, path, colours[i - 1][0], colours[i - 1][1]);
            StubServer.GalleryImage g = new StubServer.GalleryImage();
            g.id = String.valueOf(i);
            g.artistId = ARTIST_ID;
            g.image = path;
            g.status = i <= 4 ? "1" : "0";
            s.gallery.add(g);
        }

        // Service catalogue and the artist's choices.
        serviceCategory(s, "1", "Hair", "1", "Haircut", "2", "Blow Dry", "3", "Hair Colouring");
        serviceCategory(s, "2", "Makeup", "4", "Bridal Makeup", "5", "Party Makeup");
        serviceCategory(s, "3", "Nails", "6", "Manicure", "7", "Pedicure");
        artist.serviceIds.add("1");
        artist.serviceIds.add("4");
        artist.serviceIds.add("5");
        artist.serviceIds.add("6");

        // The artist's jobs, open jobs (artist "0") and cancelled ones.
        StubServer.Job j1 = job(s, "1", "BB1001", "1", ARTIST_ID, "45 Maple Avenue, Springfield", date(2), StubServer.JOB_BOOKED);
        addCategory(j1, "2", "Makeup", new Object[]{"4", "Bridal Makeup", 120, 1}, new Object[]{"101", "Lash Extensions", 15, 2});
        addCategory(j1, "1", "Hair", new Object[]{"2", "Blow Dry", 30, 1}, new Object[]{"102", "Hair Serum", 5, 1});
        StubServer.Job j2 = job(s, "2", "BB1002", "2", ARTIST_ID, "8 Oak Lane, Shelbyville", date(4), StubServer.JOB_BOOKED);
        addCategory(j2, "3", "Nails", new Object[]{"6", "Manicure", 25, 2}, null);
        StubServer.Job j3 = job(s, "3", "BB1003", "1", ARTIST_ID, "45 Maple Avenue, Springfield", date(5), StubServer.JOB_CANCELLED);
        j3.cancelType = "0";
        j3.cancelReason = "I will be travelling that week";
        addCategory(j3, "1", "Hair", new Object[]{"1", "Haircut", 20, 1}, null);
        StubServer.Job j4 = job(s, "4", "BB1004", "2", ARTIST_ID, "8 Oak Lane, Shelbyville", date(-6), StubServer.JOB_COMPLETED);
        addCategory(j4, "2", "Makeup", new Object[]{"5", "Party Makeup", 60, 1}, null);
        StubServer.Job j5 = job(s, "5", "BB1005", "2", "0", "19 Elm Court, Capital City", date(3), StubServer.JOB_BOOKED);
        addCategory(j5, "2", "Makeup", new Object[]{"5", "Party Makeup", 60, 1}, new Object[]{"101", "Lash Extensions", 15, 1});
        StubServer.Job j6 = job(s, "6", "BB1006", "1", "0", "3 Birch Road, Springfield", date(6), StubServer.JOB_BOOKED);
        addCategory(j6, "3", "Nails", new Object[]{"7", "Pedicure", 35, 1}, null);
        StubServer.Job j7 = job(s, "7", "BB1007", "1", "0", "3 Birch Road, Springfield", date(1), StubServer.JOB_CANCELLED);
        j7.cancelType = "1";
        j7.cancelReason = "Booked twice by mistake";
        addCategory(j7, "1", "Hair", new Object[]{"3", "Hair Colouring", 80, 1}, null);

        // Chat on job 1 and job 2, oldest first; sender type "1" artist, "2" customer.
        chat(s, "1", "1", "1", StubServer.USER_CUSTOMER, "Hi Ava, can you come half an hour earlier?", chatTime(-5 * 60));
        chat(s, "2", "1", ARTIST_ID, StubServer.USER_ARTIST, "Sure, I will be there at 9:30.", chatTime(-4 * 60));
        chat(s, "3", "1", "1", StubServer.USER_CUSTOMER, "Great, thank you!", chatTime(-4 * 60 + 5));
        chat(s, "4", "1", ARTIST_ID, StubServer.USER_ARTIST, "See you then.", chatTime(-4 * 60 + 10));
        chat(s, "5", "2", "2", StubServer.USER_CUSTOMER, "Is parking available near you?", chatTime(-60));

        // Notifications of every type, oldest first; the two newest are not yet seen.
        notification(s, "1", "1", "News liked", "Mia Lopez liked your post", dateTime(-2 * 24 * 60), "1", true);
        notification(s, "2", "2", "New comment", "Noah Patel commented on your post", dateTime(-24 * 60), "1", true);
        notification(s, "3", "3", "New job", "You have a new job BB1001", dateTime(-20 * 60), "1", true);
        notification(s, "4", "4", "Job cancelled", "Job BB1003 was cancelled by the customer", dateTime(-15 * 60), "3", true);
        notification(s, "5", "5", "Open job", "A new open job BB1005 is available", dateTime(-10 * 60), "5", true);
        notification(s, "6", "6", "Gallery approved", "Your gallery image has been approved", dateTime(-8 * 60), "1", true);
        notification(s, "7", "7", "Profile approved", "Your profile image has been approved", dateTime(-6 * 60), ARTIST_ID, false);
        notification(s, "8", "8", "New message", "Mia Lopez: Great, thank you!", dateTime(-4 * 60), "1", false);

        // Availability: today and tomorrow on with slots, the day after tomorrow switched off.
        StubServer.AvailabilityDate today = availability(s, "1", date(0), "1");
        slot(today, "1", "10:00 AM", "12:00 PM");
        slot(today, "2", "02:00 PM", "05:00 PM");
        StubServer.AvailabilityDate tomorrow = availability(s, "2", date(1), "1");
        slot(tomorrow, "3", "09:00 AM", "01:00 PM");
        availability(s, "3", date(2), "2");

        s.appVersion = "1.0";
    }

    // ---------------------------------------------------------------- dates

    /** "yyyy-MM-dd HH:mm:ss", minutes from now (negative: in the past). */
    static String dateTime(int minutesFromNow) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutesFromNow);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(c.getTime());
    }

    /** "yyyy-MM-dd", days from today. */
    static String date(int daysFromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, daysFromToday);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    /** The chat's "dd-MMM-yyyy hh:mm:ss AM" form. */
    static String chatTime(int minutesFromNow) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutesFromNow);
        return new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss aa", Locale.US).format(c.getTime());
    }

    // ---------------------------------------------------------------- builders

    private static void customer(StubServer s, String id, String name, String image) {
        StubServer.Customer c = new StubServer.Customer();
        c.id = id; c.name = name; c.image = image;
        s.customers.add(c);
    }

    private static void news(StubServer s, String id, String userId, String userStatus, String caption,
                             String file, String fileType, String thumbnail, String created) {
        StubServer.News n = new StubServer.News();
        n.id = id; n.userId = userId; n.userStatus = userStatus; n.caption = caption; n.file = file;
        n.fileType = fileType; n.thumbnail = thumbnail; n.created = created;
        n.slug = StubServer.slug(caption, id);
        s.news.add(n);
    }

    private static void like(StubServer s, String id, String newsId, String userId, String userStatus, String created) {
        StubServer.Like l = new StubServer.Like();
        l.id = id; l.newsId = newsId; l.userId = userId; l.userStatus = userStatus; l.created = created;
        s.likes.add(l);
    }

    private static void comment(StubServer s, String id, String newsId, String userId, String userStatus, String text, String created) {
        StubServer.Comment c = new StubServer.Comment();
        c.id = id; c.newsId = newsId; c.userId = userId; c.userStatus = userStatus; c.comment = text;
        c.created = created;
        s.comments.add(c);
    }

    /** Pairs of service id and name follow the category. */
    private static void serviceCategory(StubServer s, String id, String name, String... services) {
        StubServer.ServiceCategory cat = new StubServer.ServiceCategory();
        cat.id = id; cat.name = name;
        for (int i = 0; i + 1 < services.length; i += 2) {
            StubServer.Service service = new StubServer.Service();
            service.id = services[i]; service.name = services[i + 1];
            cat.services.add(service);
        }
        s.serviceCategories.add(cat);
    }

    private static StubServer.Job job(StubServer s, String id, String no, String customerId, String artistId,
                                      String address, String serviceDate, String status) {
        StubServer.Job j = new StubServer.Job();
        j.id = id; j.no = no; j.customerId = customerId; j.artistId = artistId; j.address = address;
        j.serviceDate = serviceDate; j.status = status;
        s.jobs.add(j);
        return j;
    }

    /** service and addon: {id, name, price, qty}; addon may be null. */
    private static void addCategory(StubServer.Job j, String id, String name, Object[] service, Object[] addon) {
        StubServer.JobCategory cat = new StubServer.JobCategory();
        cat.id = id; cat.name = name;
        cat.services.add(item(service));
        if (addon != null) {
            cat.addons.add(item(addon));
        }
        j.categories.add(cat);
    }

    private static StubServer.JobItem item(Object[] values) {
        StubServer.JobItem item = new StubServer.JobItem();
        item.id = (String) values[0]; item.name = (String) values[1]; item.price = (Integer) values[2];
        item.qty = (Integer) values[3];
        return item;
    }

    private static void chat(StubServer s, String id, String jobId, String userId, String senderType, String text, String created) {
        StubServer.ChatMessage m = new StubServer.ChatMessage();
        m.id = id; m.jobId = jobId; m.userId = userId; m.senderType = senderType; m.message = text;
        m.created = created;
        s.chat.add(m);
    }

    private static void notification(StubServer s, String id, String type, String title, String message,
                                     String created, String linkId, boolean seen) {
        StubServer.Notification n = new StubServer.Notification();
        n.id = id; n.userId = ARTIST_ID; n.userType = StubServer.USER_ARTIST; n.type = type; n.title = title; n.message = message;
        n.created = created; n.linkId = linkId; n.seen = seen;
        s.notifications.add(n);
    }

    private static StubServer.AvailabilityDate availability(StubServer s, String id, String date, String status) {
        StubServer.AvailabilityDate d = new StubServer.AvailabilityDate();
        d.id = id; d.artistId = ARTIST_ID; d.date = date; d.status = status;
        s.availability.add(d);
        return d;
    }

    private static void slot(StubServer.AvailabilityDate d, String id, String from, String to) {
        StubServer.AvailabilityTime t = new StubServer.AvailabilityTime();
        t.id = id; t.from = from; t.to = to;
        d.times.add(t);
    }

    // ---------------------------------------------------------------- images

    private static void image(StubServer s, String path, int colour, int background) {
        s.files.put(path, new StubServer.StoredFile("image/png", png(96, 96, colour, background)));
    }

    /** A small RGB PNG: a disc of one colour on a plain background. */
    static byte[] png(int width, int height, int colour, int background) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream deflate = new DeflaterOutputStream(raw);
            for (int y = 0; y < height; y++) {
                deflate.write(0);
                for (int x = 0; x < width; x++) {
                    int dx = x - width / 2, dy = y - height / 2;
                    int rgb = dx * dx + dy * dy < (width / 3) * (width / 3) ? colour : background;
                    deflate.write((rgb >> 16) & 0xFF);
                    deflate.write((rgb >> 8) & 0xFF);
                    deflate.write(rgb & 0xFF);
                }
            }
            deflate.close();

            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(width);
            h.writeInt(height);
            h.write(new byte[]{8, 2, 0, 0, 0});

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        d.writeInt(data.length);
        d.write(typeBytes);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
