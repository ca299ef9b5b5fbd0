/*
 * Stand-in for the maker's HTTP API (http://api.*.example:8080/api/im/*.php) and the m.* pages it hands out,
 * which can't be had: a small server on 127.0.0.1 with its own member store (one properties file per member
 * under the data dir, seeded at the first start from stubs/api/members.tsv and ads.tsv). Each endpoint computes
 * its reply from the store in the format the client parses: fields split on the literal [$%^].
 * XMPP accounts and rosters are made on ejabberd through the project's script scripts/ejabberd.sh
 * ("register USER PASSWORD" and "ctl ARGS..."); a missing script is logged and skipped.
 *   java -cp target/test-classes chatstub.ApiServer [port (8080)] [data dir (target/api-data)]
 */
package chatstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import javax.imageio.ImageIO;

public final class ApiServer {
    static final String SEP = "[$%^]";
    static final int PAGE_SIZE = 3;
    static final String[] SEED_KEYS = {"nickname", "password", "msisdn", "gender", "dob", "relationship",
            "location", "language", "lookingFor", "emotion", "online", "friends"};
    static final String[] LOOKING_FOR = {"", "Friendship", "Casual Dating", "Relationship", "Marriage"};
    static final String[] IMAGE_EXT = {"png", "jpg", "jpeg", "bmp", "gif"};

    private final HttpServer server;
    private final File dataDir;
    private final File memberDir;
    private final String ctl = "scripts/ejabberd.sh";
    private final String domain = "chatpal.example";
    private final Map<String, String[]> sessions = new HashMap<String, String[]>(); // id -> nickname, module
    private final SecureRandom random = new SecureRandom();
    private final ReentrantLock lock = new ReentrantLock(true); // fair: a request waits for one seeding call at most
    private int nextAd;
    private String ctlOutput = "";

    /** Parameters of one request: query string, form body or multipart fields, and the uploaded file. */
    private static final class Req {
        final Map<String, String> params = new HashMap<String, String>();
        String host, fileName;
        byte[] file;

        String get(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }
    }

    private ApiServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        this.memberDir = new File(dataDir, "members");
        if (!memberDir.isDirectory()) seed(new File(System.getProperty("api.seed", "stubs/api")));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        log("listening on 127.0.0.1:" + port + ", store " + dataDir.getAbsolutePath() + ", xmpp " + ctl);
    }

    public static ApiServer start(int port, File dataDir) throws IOException {
        return new ApiServer(port, dataDir);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, new File(args.length > 1 ? args[1] : "target/api-data"));
    }

    static void log(String s) {
        System.out.println("[api] " + s);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] out;
        String type = "text/plain; charset=UTF-8";
        int status = 200;
        try {
            Req r = parse(ex);
            String reply;
            lock.lock();
            try {
                if (path.startsWith("/api/im/photo/") && name.endsWith(".png")) {
                    Properties m = member(URLDecoder.decode(name.substring(0, name.length() - 4), "UTF-8"));
                    if (m == null) {
                        status = 404;
                        reply = "Not found";
                    } else {
                        send(ex, 200, "image/png", placeholderPng(m.getProperty("nickname")));
                        return;
                    }
                } else if (name.equals("photo.php") || name.equals("video.php") || name.equals("purchase_credit.php")) {
                    type = "text/html; charset=UTF-8";
                    reply = page(name, r);
                    if (reply == null) {
                        status = 403;
                        reply = "<html><body><p>Your session has expired. Please log in again.</p></body></html>";
                    }
                } else {
                    reply = api(name, r);
                    if (reply == null) {
                        status = 404;
                        reply = "Not found";
                    }
                }
            } finally {
                lock.unlock();
            }
            log(ex.getRequestMethod() + " " + path + " " + r.params.keySet() + " -> " + status + " " + cut(reply));
            out = reply.getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            log(path + " failed: " + e);
            out = "102".getBytes(StandardCharsets.US_ASCII); // the client's "server busy" code
        }
        send(ex, status, type, out);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.host = ex.getRequestHeaders().getFirst("Host");
        form(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = readAll(ex.getRequestBody());
        String ctype = ex.getRequestHeaders().getFirst("Content-Type");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        if (ctype != null && ctype.toLowerCase().startsWith("multipart/form-data")) {
            String boundary = "--" + ctype.substring(ctype.indexOf("boundary=") + 9).replace("\"", "").trim();
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                if (head < 0) continue;
                String headers = part.substring(0, head);
                String content = part.substring(head + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                String field = attr(headers, "name");
                String fileName = attr(headers, "filename");
                if (fileName != null) {
                    r.fileName = fileName;
                    r.file = content.getBytes(StandardCharsets.ISO_8859_1);
                } else if (field != null) {
                    r.params.put(field, decode(content));
                }
            }
        } else {
            form(text, r.params);
        }
        return r;
    }

    private static String attr(String headers, String name) {
        int i = headers.indexOf(" " + name + "=\"");
        if (i < 0) i = headers.indexOf(";" + name + "=\"");
        if (i < 0) return null;
        int start = i + name.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(pair.substring(0, eq).trim(), decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    /** Hex of bytes (the client's HexEncoder) back to text; null when it is no hex. */
    static String unhex(String s) {
        if (s.length() % 2 != 0) return null;
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            int hi = Character.digit(s.charAt(2 * i), 16), lo = Character.digit(s.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) return null;
            b[i] = (byte) (hi * 16 + lo);
        }
        return new String(b, StandardCharsets.UTF_8);
    }

    /** A nickname parameter; with its ENC flag 1 the client sent it as hex of its UTF-8 bytes. */
    private static String nick(Req r, String key, String encKey) {
        String v = r.get(key);
        if (r.get(encKey).equals("1")) {
            String t = unhex(v);
            if (t != null) v = t;
        }
        return v;
    }

    private static String join(List<String> fields) {
        StringBuilder sb = new StringBuilder(fields.get(0));
        for (int i = 1; i < fields.size(); i++) sb.append(SEP).append(fields.get(i));
        return sb.toString();
    }

    private static String cut(String s) {
        return s.length() > 100 ? s.substring(0, 100) + "..." : s;
    }

    // ---- endpoints ----

    private String api(String name, Req r) throws IOException {
        if (name.equals("ver_check.php")) return verCheck(r);
        if (name.equals("register.php")) return register(r);
        if (name.equals("member_profile.php")) return memberProfile(r);
        if (name.equals("member_photo.php")) return memberPhoto(r);
        if (name.equals("match_list.php")) return matchList(r);
        if (name.equals("search.php")) return search(r);
        if (name.equals("add_friend.php")) return addFriend(r);
        if (name.equals("get_buddy_request.php")) return buddyRequests(r);
        if (name.equals("update_buddy_request.php")) return updateBuddyRequest(r);
        if (name.equals("remove_friend.php")) return removeFriend(r);
        if (name.equals("report_abuse.php")) return reportAbuse(r);
        if (name.equals("authenticate.php")) return authenticate(r);
        if (name.equals("adv.php")) return adv();
        if (name.equals("mms_upload.php")) return upload(r);
        return null;
    }

    /** Login check: 1, no update URL, flag 1, ten profile fields, picture URL, pending request count. */
    private String verCheck(Req r) throws IOException {
        Properties m = login(nick(r, "USERNAME", "ENC"), r.get("PASSWORD"));
        if (m == null) return "Please check your nickname and password and try again.";
        m.setProperty("online", "1");
        save(m);
        List<String> f = new ArrayList<String>(Arrays.asList("1", "", "1"));
        f.addAll(profile(m));
        f.add(photoUrl(r, m));
        f.add(String.valueOf(list(m, "requests").size()));
        return join(f);
    }

    /** The codes of RegisterForm.getResponseMessage; on success the member is stored and made on ejabberd. */
    private String register(Req r) throws IOException {
        String msisdn = r.get("MSISDN");
        if (msisdn.startsWith("+")) msisdn = msisdn.substring(1);
        if (msisdn.isEmpty()) return "212";
        if (!msisdn.matches("[0-9]+")) return "214";
        if (msisdn.length() < 9 || msisdn.length() > 13) return "213";
        String nickname = nick(r, "NICKNAME", "ENC");
        if (nickname.isEmpty()) return "222";
        if (nickname.indexOf(' ') >= 0) return "225";
        if (nickname.length() < 6 || nickname.length() > 12) return "223";
        for (char c : nickname.toCharArray()) {
            if (c < 0x80 && !Character.isLetterOrDigit(c)) return "224";
        }
        if (member(nickname) != null) return "228";
        String pw = r.get("PASSWORD");
        if (pw.isEmpty()) return "232";
        pw = unhex(pw);
        if (pw == null || pw.isEmpty()) return "231";
        if (pw.indexOf(' ') >= 0) return "234";
        if (pw.length() < 6 || pw.length() > 12) return "233";
        String gender = r.get("GENDER");
        if (gender.isEmpty()) return "242";
        if (!gender.equals("M") && !gender.equals("F")) return "241";
        int rc = xmpp("register", nickname.toLowerCase(), pw);
        if (rc > 0) return ctlOutput.contains("already registered") ? "228" : "290";
        Properties m = new Properties();
        for (String k : SEED_KEYS) m.setProperty(k, "");
        m.setProperty("nickname", nickname);
        m.setProperty("password", pw);
        m.setProperty("msisdn", msisdn);
        m.setProperty("gender", gender);
        m.setProperty("dob", r.get("DOB"));
        m.setProperty("online", "0");
        save(m);
        return "200";
    }

    private String memberProfile(Req r) {
        Properties m = member(nick(r, "NICKNAME", "ENC"));
        if (m == null) return "401";
        List<String> f = new ArrayList<String>();
        f.add("400");
        f.addAll(profile(m));
        f.add(photoUrl(r, m));
        return join(f);
    }

    private String memberPhoto(Req r) {
        Properties m = member(nick(r, "NICKNAME", "ENC"));
        return m == null ? "402" : "400" + SEP + photoUrl(r, m);
    }

    /** POPULAR: the others by number of friends; NEARBY: the others of the user's location. */
    private String matchList(Req r) {
        Properties me = member(nick(r, "NICKNAME", "ENC"));
        String kind = r.get("MATCHES");
        if (me == null || !(kind.equals("POPULAR") || kind.equals("NEARBY"))) return "402";
        List<Properties> found = new ArrayList<Properties>();
        for (Properties m : others(me)) {
            if (kind.equals("POPULAR") || (!me.getProperty("location").isEmpty()
                    && m.getProperty("location").equalsIgnoreCase(me.getProperty("location")))) found.add(m);
        }
        if (kind.equals("POPULAR")) {
            Collections.sort(found, (a, b) -> list(b, "friends").size() - list(a, "friends").size());
        }
        return pageOf(found, r.get("CURRENT_PACKET"));
    }

    /** Filters of the search form: GENDER All/M/F, AGE 1 all, 2 18-22, 3 23-26, 4 26 up, LOOKING_FOR 1-4, ONLINE 1. */
    private String search(Req r) {
        Properties me = member(nick(r, "NICKNAME", "ENC"));
        if (me == null) return "402";
        String gender = r.get("GENDER"), age = r.get("AGE"), lookingFor = r.get("LOOKING_FOR");
        List<Properties> found = new ArrayList<Properties>();
        for (Properties m : others(me)) {
            int a = age(m);
            if ((gender.equals("M") || gender.equals("F")) && !m.getProperty("gender").equals(gender)) continue;
            if (age.equals("2") && (a < 18 || a > 22) || age.equals("3") && (a < 23 || a > 26)
                    || age.equals("4") && a < 26) continue;
            int lf = lookingFor.matches("[1-4]") ? Integer.parseInt(lookingFor) : 0;
            if (lf > 0 && !m.getProperty("lookingFor").equalsIgnoreCase(LOOKING_FOR[lf])) continue;
            if (r.get("ONLINE").equals("1") && !m.getProperty("online").equals("1")) continue;
            found.add(m);
        }
        return pageOf(found, r.get("CURRENT_PACKET"));
    }

    /** 400, total, names on this page, page, last page, names; a page past the last one is 402. */
    private static String pageOf(List<Properties> found, String packet) {
        int total = found.size();
        if (total == 0) return join(Arrays.asList("400", "0", "0", "0", "0"));
        int pages = (total + PAGE_SIZE - 1) / PAGE_SIZE;
        int page = packet.matches("[0-9]+") ? Math.max(1, Integer.parseInt(packet)) : 1;
        if (page > pages) return "402";
        List<Properties> slice = found.subList((page - 1) * PAGE_SIZE, Math.min(total, page * PAGE_SIZE));
        List<String> f = new ArrayList<String>(Arrays.asList("400", String.valueOf(total),
                String.valueOf(slice.size()), String.valueOf(page), String.valueOf(pages)));
        for (Properties m : slice) f.add(m.getProperty("nickname"));
        return join(f);
    }

    /** Stores the user's request with the friend: 500 sent, 501 self, 502 already friends, 503/504 unknown. */
    private String addFriend(Req r) throws IOException {
        Properties me = member(nick(r, "USER_NICKNAME", "USER_NICK_ENC"));
        Properties friend = member(nick(r, "FRIEND_NICKNAME", "FRIEND_NICK_ENC"));
        if (me == null) return "504";
        if (friend == null) return "503";
        String mine = me.getProperty("nickname");
        if (mine.equals(friend.getProperty("nickname"))) return "501";
        if (list(me, "friends").contains(friend.getProperty("nickname"))) return "502";
        List<String> requests = list(friend, "requests");
        if (!requests.contains(mine)) requests.add(mine);
        setList(friend, "requests", requests);
        save(friend);
        return "500";
    }

    /** All requests waiting for the user, in one packet: 400, n, n, 1, 1, names. */
    private String buddyRequests(Req r) {
        Properties me = member(nick(r, "USER_NICKNAME", "USER_NICK_ENC"));
        if (me == null) return "402";
        List<String> names = list(me, "requests");
        if (names.isEmpty()) return join(Arrays.asList("400", "0", "0", "0", "0"));
        String n = String.valueOf(names.size());
        List<String> f = new ArrayList<String>(Arrays.asList("400", n, n, "1", "1"));
        f.addAll(names);
        return join(f);
    }

    /** ACCEPT: both become each other's friends and XMPP contacts (subscription both); REJECT drops the request. */
    private String updateBuddyRequest(Req r) throws IOException {
        Properties me = member(nick(r, "USER_NICKNAME", "USER_NICK_ENC"));
        Properties other = member(nick(r, "MEMBER_NICKNAME", "MEMBER_NICK_ENC"));
        if (me == null) return "502";
        if (other == null) return "503";
        String mine = me.getProperty("nickname"), theirs = other.getProperty("nickname");
        if (mine.equals(theirs)) return "501";
        List<String> requests = list(me, "requests");
        if (!requests.contains(theirs)) return "503";
        String action = r.get("ACTION");
        if (action.equals("ACCEPT")) {
            if (!befriend(mine, theirs)) return "504";
            List<String> f = list(me, "friends");
            if (!f.contains(theirs)) f.add(theirs);
            setList(me, "friends", f);
            f = list(other, "friends");
            if (!f.contains(mine)) f.add(mine);
            setList(other, "friends", f);
            List<String> back = list(other, "requests");
            back.remove(mine);
            setList(other, "requests", back);
            save(other);
        } else if (!action.equals("REJECT")) {
            return "504";
        }
        requests.remove(theirs);
        setList(me, "requests", requests);
        save(me);
        return "500";
    }

    /** Drops the friendship and both roster items: 500 removed, 501 self, 502 not friends, 503/504 unknown, 505 failed. */
    private String removeFriend(Req r) throws IOException {
        Properties me = member(nick(r, "USER_NICKNAME", "USER_NICK_ENC"));
        Properties friend = member(nick(r, "FRIEND_NICKNAME", "FRIEND_NICK_ENC"));
        if (me == null) return "504";
        if (friend == null) return "503";
        String mine = me.getProperty("nickname"), theirs = friend.getProperty("nickname");
        if (mine.equals(theirs)) return "501";
        String a = mine.toLowerCase(), b = theirs.toLowerCase();
        int rc = xmpp("ctl", "delete_rosteritem", a, domain, b, domain);
        if (rc == 0) rc = xmpp("ctl", "delete_rosteritem", b, domain, a, domain);
        if (rc > 0) return "505";
        List<String> mf = list(me, "friends"), ff = list(friend, "friends");
        boolean wasFriend = mf.remove(theirs) | ff.remove(mine);
        if (!wasFriend && rc < 0) return "502"; // neither the store nor (missing) ejabberd had them as contacts
        setList(me, "friends", mf);
        setList(friend, "friends", ff);
        save(me);
        save(friend);
        return "500";
    }

    /** Appends the report to reports.tsv: 500 stored, 503 unknown abuser, 504 unknown user. */
    private String reportAbuse(Req r) throws IOException {
        Properties me = member(nick(r, "USER_NICKNAME", "USER_NICK_ENC"));
        Properties abuser = member(nick(r, "ABUSER_NICKNAME", "ABUSER_NICK_ENC"));
        if (me == null) return "504";
        if (abuser == null) return "503";
        String line = new Date() + "\t" + me.getProperty("nickname") + "\t" + abuser.getProperty("nickname") + "\t"
                + nick(r, "MESSAGE", "MESSAGE_ENC").replaceAll("[\t\r\n]+", " ") + "\n";
        Writer w = Files.newBufferedWriter(new File(dataDir, "reports.tsv").toPath(), StandardCharsets.UTF_8,
                java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
        w.write(line);
        w.close();
        return "500";
    }

    /** A session id (with a dot, as AuthController expects) for the module's page; 301/302/303 on failure. */
    private String authenticate(Req r) {
        String nickname = nick(r, "NICKNAME", "ENC");
        if (nickname.isEmpty()) return "301";
        if (r.get("PASSWORD").isEmpty()) return "302";
        Properties m = login(nickname, r.get("PASSWORD"));
        if (m == null) return "303";
        String id = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + "." + System.currentTimeMillis();
        sessions.put(id, new String[] {m.getProperty("nickname"), r.get("MODULECODE")});
        return id;
    }

    /** The pages the client opens with a session id; null when the session is not one issued for that page. */
    private String page(String name, Req r) {
        String[] s = sessions.get(r.get("session_id"));
        String module = name.equals("photo.php") ? "PHOTO_VIEW" : name.equals("video.php") ? "VIDEO_VIEW" : "TOP_UP";
        if (s == null || !s[1].equals(module)) return null;
        StringBuilder sb = new StringBuilder("<html><body>");
        if (module.equals("TOP_UP")) {
            // billing stand-in: no payment is ever taken, so the top-up stays unpaid
            return sb.append("<h3>Topup credit</h3><p>").append(s[0])
                    .append(": payment not completed (unpaid). No credit was added.</p></body></html>").toString();
        }
        boolean photos = module.equals("PHOTO_VIEW");
        sb.append("<h3>").append(photos ? "Photos" : "Videos").append(" of ").append(s[0]).append("</h3><ul>");
        File[] files = new File(new File(dataDir, "uploads"), s[0].toLowerCase()).listFiles();
        int n = 0;
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                String ext = f.getName().substring(f.getName().lastIndexOf('.') + 1).toLowerCase();
                if (Arrays.asList(IMAGE_EXT).contains(ext) == photos) {
                    sb.append("<li>").append(f.getName()).append(" (").append(f.length()).append(" bytes)</li>");
                    n++;
                }
            }
        }
        if (n == 0) sb.append("<li>No uploads yet.</li>");
        return sb.append("</ul></body></html>").toString();
    }

    /** Ad service: the next URL and text of ads.tsv. */
    private String adv() throws IOException {
        List<String> ads = new ArrayList<String>();
        File f = new File(dataDir, "ads.tsv");
        if (f.isFile()) {
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                if (line.indexOf('\t') > 0 && !line.startsWith("#")) ads.add(line);
            }
        }
        if (ads.isEmpty()) return "";
        String[] ad = ads.get(nextAd++ % ads.size()).split("\t", 2);
        return ad[0] + SEP + ad[1];
    }

    /** Stores the file under the member: 100 stored, 303 bad login, 102 no file. */
    private String upload(Req r) throws IOException {
        Properties m = login(nick(r, "NICKNAME", "ENC"), r.get("PASSWORD"));
        if (m == null) return "303";
        if (r.file == null || r.fileName == null) return "102";
        File dir = new File(new File(dataDir, "uploads"), m.getProperty("nickname").toLowerCase());
        dir.mkdirs();
        String fileName = new File(r.fileName.replace('\\', '/')).getName();
        if (fileName.isEmpty() || fileName.startsWith(".")) fileName = "upload" + fileName;
        Files.write(new File(dir, fileName).toPath(), r.file);
        return "100";
    }

    // ---- store ----

    private File fileOf(String nickname) {
        return new File(memberDir, nickname.toLowerCase() + ".properties");
    }

    /** The member of that nickname, any case (XMPP lower-cases the names it hands back). */
    private Properties member(String nickname) {
        if (nickname.isEmpty() || !nickname.matches("[^/\\\\.]+")) return null;
        File f = fileOf(nickname);
        if (!f.isFile()) return null;
        Properties m = new Properties();
        try (InputStream in = new FileInputStream(f)) {
            m.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            return null;
        }
        return m;
    }

    private void save(Properties m) throws IOException {
        memberDir.mkdirs();
        try (OutputStream out = new FileOutputStream(fileOf(m.getProperty("nickname")))) {
            m.store(new java.io.OutputStreamWriter(out, StandardCharsets.UTF_8), "member of the API stand-in");
        }
    }

    private List<Properties> others(Properties me) {
        List<Properties> all = new ArrayList<Properties>();
        String[] names = memberDir.list();
        if (names == null) return all;
        Arrays.sort(names);
        for (String n : names) {
            Properties m = n.endsWith(".properties") ? member(n.substring(0, n.length() - 11)) : null;
            if (m != null && !m.getProperty("nickname").equals(me.getProperty("nickname"))) all.add(m);
        }
        return all;
    }

    private Properties login(String nickname, String hexPassword) {
        Properties m = member(nickname);
        String pw = unhex(hexPassword);
        return m != null && pw != null && pw.equals(m.getProperty("password")) ? m : null;
    }

    static List<String> list(Properties m, String key) {
        List<String> l = new ArrayList<String>();
        for (String s : m.getProperty(key, "").split(",")) if (!s.trim().isEmpty()) l.add(s.trim());
        return l;
    }

    static void setList(Properties m, String key, List<String> l) {
        m.setProperty(key, String.join(",", l));
    }

    /** Name, Gender, Age, Relationship, DOB, Zodiac, Location, Language, Looking For, Emotion (the profile screens' order). */
    static List<String> profile(Properties m) {
        int age = age(m);
        String g = m.getProperty("gender");
        return Arrays.asList(m.getProperty("nickname"), g.equals("F") ? "Female" : g.equals("M") ? "Male" : g,
                age < 0 ? "" : String.valueOf(age), m.getProperty("relationship", ""), m.getProperty("dob", ""),
                zodiac(m), m.getProperty("location", ""), m.getProperty("language", ""),
                m.getProperty("lookingFor", ""), m.getProperty("emotion", ""));
    }

    /** Age from dob d-m-yyyy, -1 when it is not stored. */
    static int age(Properties m) {
        int[] d = dob(m);
        if (d == null) return -1;
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - d[2];
        int month = now.get(Calendar.MONTH) + 1;
        if (month < d[1] || month == d[1] && now.get(Calendar.DAY_OF_MONTH) < d[0]) age--;
        return age;
    }

    static String zodiac(Properties m) {
        int[] d = dob(m);
        if (d == null) return "";
        String[] signs = {"Capricorn", "Aquarius", "Pisces", "Aries", "Taurus", "Gemini", "Cancer", "Leo", "Virgo",
                "Libra", "Scorpio", "Sagittarius", "Capricorn"};
        int[] firstDay = {20, 19, 21, 20, 21, 21, 23, 23, 23, 23, 22, 22}; // first day of the next sign, per month
        return signs[d[0] >= firstDay[d[1] - 1] ? d[1] : d[1] - 1];
    }

    private static int[] dob(Properties m) {
        String[] p = m.getProperty("dob", "").split("-");
        if (p.length != 3 || !(p[0] + p[1] + p[2]).matches("[0-9]+")) return null;
        int[] d = {Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])};
        return d[1] >= 1 && d[1] <= 12 ? d : null;
    }

    private static String photoUrl(Req r, Properties m) {
        try {
            return "http://" + r.host + "/api/im/photo/"
                    + URLEncoder.encode(m.getProperty("nickname").toLowerCase(), "UTF-8") + ".png";
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A blank 96x96 PNG in a colour of the member's own, the stand-in's profile picture. */
    static byte[] placeholderPng(String nickname) throws IOException {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((nickname.toLowerCase().hashCode() & 0xff) / 255f, 0.25f, 0.95f);
        for (int y = 0; y < 96; y++) for (int x = 0; x < 96; x++) img.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bos);
        return bos.toByteArray();
    }

    /** First start: members.tsv and ads.tsv of the seed dir into the store; their XMPP accounts and rosters follow in the background. */
    private void seed(File seedDir) throws IOException {
        memberDir.mkdirs();
        File tsv = new File(seedDir, "members.tsv"), ads = new File(seedDir, "ads.tsv");
        if (ads.isFile()) Files.copy(ads.toPath(), new File(dataDir, "ads.tsv").toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        if (!tsv.isFile()) {
            log("no seed at " + tsv + ": the store starts empty");
            return;
        }
        final List<Properties> seeded = new ArrayList<Properties>();
        for (String line : Files.readAllLines(tsv.toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.trim().isEmpty()) continue;
            String[] v = line.split("\t", -1);
            Properties m = new Properties();
            for (int i = 0; i < SEED_KEYS.length; i++) m.setProperty(SEED_KEYS[i], i < v.length ? v[i].trim() : "");
            seeded.add(m);
        }
        for (Properties m : seeded) { // friends are mutual
            for (String f : list(m, "friends")) {
                for (Properties o : seeded) {
                    List<String> back = list(o, "friends");
                    if (o.getProperty("nickname").equals(f) && !back.contains(m.getProperty("nickname"))) {
                        back.add(m.getProperty("nickname"));
                        setList(o, "friends", back);
                    }
                }
            }
        }
        for (Properties m : seeded) save(m);
        log("seeded " + seeded.size() + " members from " + tsv);
        Thread t = new Thread(() -> {
            for (Properties m : seeded) {
                seedXmpp("register", m.getProperty("nickname").toLowerCase(), m.getProperty("password"));
            }
            for (Properties m : seeded) {
                for (String f : list(m, "friends")) {
                    seedXmpp("ctl", "add_rosteritem", m.getProperty("nickname").toLowerCase(), domain,
                            f.toLowerCase(), domain, f, "General", "both");
                }
            }
        }, "api-seed-xmpp");
        t.setDaemon(true);
        t.start();
    }

    // ---- ejabberd ----

    /** One seeding call under the requests' lock, taken in turn with them: a request waits for this call, not the seeding. */
    private void seedXmpp(String... args) {
        lock.lock();
        try {
            xmpp(args);
        } finally {
            lock.unlock();
        }
    }

    /** ACCEPT on ejabberd: each in the other's roster, group General, subscription both. */
    private boolean befriend(String a, String b) {
        return xmpp("ctl", "add_rosteritem", a.toLowerCase(), domain, b.toLowerCase(), domain, b, "General", "both") <= 0
                && xmpp("ctl", "add_rosteritem", b.toLowerCase(), domain, a.toLowerCase(), domain, a, "General", "both") <= 0;
    }

    /** Runs the ejabberd script: its exit code (output in ctlOutput), or -1 when the script is missing. */
    private int xmpp(String... args) {
        ctlOutput = "";
        if (!new File(ctl).isFile()) {
            log(ctl + " missing: skipped " + Arrays.toString(args));
            return -1;
        }
        List<String> cmd = new ArrayList<String>(Arrays.asList(args));
        cmd.add(0, ctl);
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            ctlOutput = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8).trim();
            if (!p.waitFor(60, TimeUnit.SECONDS)) p.destroy();
            int rc = p.exitValue();
            log(cmd + " -> " + rc + (ctlOutput.isEmpty() ? "" : ": " + cut(ctlOutput)));
            return rc == 0 ? 0 : Math.max(1, rc);
        } catch (Exception e) {
            log(cmd + " failed: " + e);
            return 1;
        }
    }
}
