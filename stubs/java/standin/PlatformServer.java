// Stand-in for the push-to-talk platform's server, which cannot be had here. Our own code, written
// from what the app sends (request/*.java) and how it reads the replies (analytic/*.java): frames
// FA FB | body length (4 bytes, little-endian) | msgpack 0.6 body | 0D, strings as GBK raws. All data
// is kept in memory; the first administrator and the redirection come from the settings
// (stubs/platform-server.properties). Service end dates ("server") are written as yyyy-MM-dd.
package standin;

import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;
import org.msgpack.type.Value;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.LockSupport;

public class PlatformServer {

    public static final String DEFAULT_SETTINGS = "stubs/platform-server.properties";
    static final Charset GBK = Charset.forName("GBK");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Object[][] DEVICE_TYPES = {{1, "手持对讲机"}, {2, "车载台"}, {3, "调度台"}};
    // The app drops a frame that arrives in the same read as the one before it.
    static final long GAP_MS = 30;
    static final MessagePack MSGPACK = new MessagePack();
    static final Row NONE = new Row();

    /** A row of any table; each table uses the fields it needs. f/s/t: type 1/2/3 ancestors of an account. */
    static class Row {
        int id, type, owner, f, s, t, unitId, groupId, tape, callsPer, pri, muted;
        String name, pwd, sn, sim, numberIn, remark, limit = "", created, renew = "", server;
    }

    static class Table extends LinkedHashMap<Integer, Row> {
        int next = 1;

        Row add(Row r) {
            r.id = next++;
            put(r.id, r);
            return r;
        }
    }

    static class Session {
        int user;
        long lastWrite;
        OutputStream out;
    }

    static class Refused extends RuntimeException {
        final int code;

        Refused(int code, String text) {
            super(text);
            this.code = code;
        }
    }

    final String host;
    int port;
    final Table accounts = new Table(), units = new Table(), groups = new Table(), devices = new Table(), services = new Table();
    final Map<String, List<Integer>> snGroups = new HashMap<>();
    final Map<String, List<String>> snFriends = new HashMap<>();
    final Map<Integer, List<Integer>> accountUnits = new HashMap<>();
    /** Deleted accounts: their units, groups and devices stay, seen by the accounts that were above them. */
    final List<Row> gone = new ArrayList<>();
    volatile List<Object> redirect = new ArrayList<>();
    final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    ServerSocket serverSocket;

    public PlatformServer(String host, int port) throws IOException {
        this(host, port, load(DEFAULT_SETTINGS));
    }

    public PlatformServer(String host, int port, Properties settings) {
        this.host = host;
        this.port = port;
        Row admin = new Row();
        admin.type = 1;
        admin.name = settings.getProperty("admin.name", "admin");
        admin.pwd = settings.getProperty("admin.password", "123456");
        admin.remark = "";
        admin.created = LocalDateTime.now().format(TIME);
        accounts.add(admin);
        setRedirect(settings.getProperty("redirect", ""));
    }

    public static Properties load(String file) throws IOException {
        Properties p = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            p.load(in);
        }
        return p;
    }

    /** "host:port,host:port…": logins are answered with these addresses; empty: logins are served here. */
    public void setRedirect(String addresses) {
        List<Object> to = new ArrayList<>();
        for (String a : addresses.split(",")) {
            a = a.trim();
            if (!a.isEmpty()) {
                int c = a.lastIndexOf(':');
                to.add(list(a.substring(0, c), Integer.parseInt(a.substring(c + 1).trim())));
            }
        }
        redirect = to;
    }

    public void start() throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(host, port));
        port = serverSocket.getLocalPort();
        daemon(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        final Socket socket = serverSocket.accept();
                        sockets.add(socket);
                        daemon(new Runnable() {
                            public void run() {
                                serve(socket);
                            }
                        });
                    }
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
    }

    public void stop() throws IOException {
        serverSocket.close();
        for (Socket s : sockets) s.close();
    }

    public int getPort() {
        return port;
    }

    static void daemon(Runnable r) {
        Thread t = new Thread(r, "PlatformServer");
        t.setDaemon(true);
        t.start();
    }

    void serve(Socket socket) {
        Session ss = new Session();
        try {
            socket.setTcpNoDelay(true);
            ss.out = socket.getOutputStream();
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            while (true) {
                if (in.readUnsignedByte() != 0xFA || in.readUnsignedByte() != 0xFB) continue;
                int len = Integer.reverseBytes(in.readInt());
                if (len < 0 || len > 1 << 20) break;
                byte[] body = new byte[len];
                in.readFully(body);
                in.readUnsignedByte(); // 0x0D
                send(ss, handle(ss, body));
            }
        } catch (IOException e) {
            // connection closed
        } finally {
            sockets.remove(socket);
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    static void send(Session ss, List<Object> reply) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        pack(MSGPACK.createPacker(body), reply);
        ByteBuffer frame = ByteBuffer.allocate(body.size() + 7).order(ByteOrder.LITTLE_ENDIAN);
        frame.put((byte) 0xFA).put((byte) 0xFB).putInt(body.size()).put(body.toByteArray()).put((byte) 0x0D);
        long wait = ss.lastWrite + GAP_MS - System.currentTimeMillis();
        if (wait > 0) LockSupport.parkNanos(wait * 1000000);
        ss.out.write(frame.array());
        ss.out.flush();
        ss.lastWrite = System.currentTimeMillis();
    }

    /** Lists become arrays, Strings GBK raws, byte[] raws as they are, Integers ints. */
    static void pack(Packer p, Object o) throws IOException {
        if (o instanceof List) {
            List<?> l = (List<?>) o;
            p.writeArrayBegin(l.size());
            for (Object e : l) pack(p, e);
            p.writeArrayEnd();
        } else if (o instanceof String) {
            p.write(((String) o).getBytes(GBK));
        } else if (o instanceof byte[]) {
            p.write((byte[]) o);
        } else {
            p.write(((Integer) o).intValue());
        }
    }

    static List<Object> list(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    static int i(List<Value> r, int k) {
        return r.get(k).asIntegerValue().getInt();
    }

    static String s(List<Value> r, int k) {
        return new String(r.get(k).asRawValue().getByteArray(), GBK);
    }

    static void need(boolean ok, int code, String text) {
        if (!ok) throw new Refused(code, text);
    }

    List<Object> handle(Session ss, byte[] body) {
        try {
            List<Value> r = MSGPACK.createBufferUnpacker(body).readValue().asArrayValue();
            int type = i(r, 0);
            synchronized (this) {
                if (type == 0) return list(0);
                if (type == 1) return login(ss, r);
                Row me = accounts.get(ss.user);
                need(me != null, 3, "未登录");
                boolean sub = type != 19 && type != 21 && type != 250;
                return dispatch(me, owners(me), type * 10 + (sub ? i(r, 1) : 0), r);
            }
        } catch (Refused e) {
            return list(99, e.code, e.getMessage());
        } catch (IOException | RuntimeException e) {
            return list(99, 2, "请求格式错误");
        }
    }

    List<Object> login(Session ss, List<Value> r) {
        if (!redirect.isEmpty()) return list(1, 2, redirect);
        String name = s(r, 1), pwd = s(r, 2);
        ss.user = 0;
        for (Row a : accounts.values()) {
            if (a.name.equals(name) && a.pwd.equals(pwd)) {
                ss.user = a.id;
                return list(1, 0, a.id, a.type, a.f, a.s, a.t, a.limit, a.created, a.remark);
            }
        }
        return list(1, 1, 1, "用户名或密码错误");
    }

    /** The account's id and the ids of all accounts below it, deleted ones included. */
    Set<Integer> owners(Row me) {
        Set<Integer> ids = new HashSet<>();
        ids.add(me.id);
        List<Row> all = new ArrayList<>(accounts.values());
        all.addAll(gone);
        for (Row a : all) {
            if (a.f == me.id || a.s == me.id || a.t == me.id) ids.add(a.id);
        }
        return ids;
    }

    /** A row the session may see (an account below it, or a row owned by it or below it), else refused. */
    Row find(Table tb, int id, Set<Integer> mine, Row me) {
        Row x = tb.get(id);
        need(x != null && x != me && mine.contains(tb == accounts ? x.id : x.owner), 4, "记录不存在或无权操作");
        return x;
    }

    Row bySn(String sn, Set<Integer> mine) {
        for (Row d : devices.values()) {
            if (d.sn.equals(sn) && mine.contains(d.owner)) return d;
        }
        throw new Refused(4, "设备不存在或无权操作");
    }

    Row owner(Row x) {
        Row o = accounts.get(x.owner);
        return o == null ? NONE : o;
    }

    Table table(int type) {
        return type == 254 ? accounts : type == 253 ? units : type == 252 ? groups : type == 251 ? devices : services;
    }

    static void device(Row x, List<Value> r, int k) {
        x.name = s(r, k);
        x.sn = s(r, k + 1);
        x.type = i(r, k + 2);
        x.sim = s(r, k + 3);
        x.numberIn = s(r, k + 4);
        x.remark = s(r, k + 5);
        x.unitId = i(r, k + 6);
        x.groupId = i(r, k + 7);
    }

    static void service(Row x, List<Value> r, int k) {
        x.name = s(r, k);
        x.sn = s(r, k + 1);
        x.type = i(r, k + 2);
        x.sim = s(r, k + 3);
        x.remark = s(r, k + 4);
    }

    void unique(Table tb, String value, Row except) {
        for (Row x : tb.values()) {
            need(x == except || !(tb == accounts ? x.name : x.sn).equals(value), 5, tb == accounts ? "账号已存在" : "设备SN已存在");
        }
    }

    /** code = type * 10 + sub-type (0 for types without one), as in the app's handler codes. */
    List<Object> dispatch(Row me, Set<Integer> mine, int code, List<Value> r) {
        int type = code / 10;
        List<Object> rows = new ArrayList<>();
        Row x;
        switch (code) {
            case 2540:
                for (Row a : accounts.values()) {
                    if (a != me && mine.contains(a.id)) rows.add(list(a.name, a.pwd, a.id, a.type, a.f, a.s, a.t, a.limit, a.created, a.remark));
                }
                return list(254, 0, rows);
            case 2541:
                x = new Row();
                x.name = s(r, 2);
                x.pwd = s(r, 3);
                x.remark = s(r, 4);
                x.type = i(r, 5);
                need(x.type > me.type && x.type <= 4, 4, "无权添加该类型的账号");
                unique(accounts, x.name, null);
                x.f = me.type == 1 ? me.id : me.f;
                x.s = me.type == 2 ? me.id : me.s;
                x.t = me.type == 3 ? me.id : me.t;
                x.created = LocalDateTime.now().format(TIME);
                return list(254, 1, list(accounts.add(x).id));
            case 2542:
                x = find(accounts, i(r, 2), mine, me);
                unique(accounts, s(r, 3), x);
                x.name = s(r, 3);
                x.pwd = s(r, 4);
                x.remark = s(r, 5);
                return list(254, 2, list(0));
            case 2545:
                x = find(accounts, i(r, 2), mine, me);
                accounts.remove(x.id);
                gone.add(x);
                accountUnits.remove(x.id);
                return list(254, 5, 0);
            case 2546:
                x = find(accounts, i(r, 2), mine, me);
                Row top = find(accounts, i(r, 3), mine, me);
                need(x.type == 3 && top.type == 2, 4, "账号类型不符");
                for (Row a : accounts.values()) {
                    if (a == x || a.t == x.id) {
                        a.f = top.f;
                        a.s = top.id;
                    }
                }
                return list(254, 6, list(0));
            case 2530:
            case 2520:
                for (Row u : table(type).values()) {
                    if (!mine.contains(u.owner)) continue;
                    List<Object> row = list(u.id, u.name, u.owner, owner(u).s, owner(u).f, u.remark);
                    if (type == 252) row.add(u.tape);
                    rows.add(row);
                }
                return list(type, 0, rows);
            case 2531:
            case 2521:
                need(mine.contains(i(r, 2)), 4, "所属账号不存在或无权操作");
                x = new Row();
                x.owner = i(r, 2);
                x.name = s(r, 3);
                x.remark = s(r, 4);
                return list(type, 1, list(table(type).add(x).id));
            case 2532:
            case 2522:
                x = find(table(type), i(r, 2), mine, me);
                x.name = s(r, 3);
                x.remark = s(r, 4);
                return list(type, 2, list(0));
            case 2533:
            case 2523:
            case 2493:
                table(type).remove(find(table(type), i(r, 2), mine, me).id);
                return list(type, 3, 0);
            case 2524:
                find(groups, i(r, 2), mine, me).tape = i(r, 3) == 1 ? 1 : 0;
                return list(252, 4, 0);
            case 2500:
                for (Object[] t : DEVICE_TYPES) rows.add(list(t));
                return list(250, rows);
            case 2510:
                for (Row d : devices.values()) {
                    if (mine.contains(d.owner)) rows.add(list(d.id, d.name, d.sn, d.type, d.sim, d.numberIn, d.remark, d.owner,
                            owner(d).f, owner(d).s, d.unitId, d.groupId, d.renew, d.server, d.created, d.callsPer));
                }
                return list(251, 0, rows);
            case 2511:
                need(mine.contains(i(r, 2)), 4, "所属账号不存在或无权操作");
                x = new Row();
                x.owner = i(r, 2);
                device(x, r, 3);
                unique(devices, x.sn, null);
                x.created = LocalDateTime.now().format(TIME);
                x.server = LocalDate.now().plusYears(1).format(DAY);
                return list(251, 1, list(devices.add(x).id));
            case 2512: {
                x = find(devices, i(r, 2), mine, me);
                unique(devices, s(r, 4), x);
                String old = x.sn;
                device(x, r, 3);
                if (!old.equals(x.sn)) {
                    if (snGroups.containsKey(old)) snGroups.put(x.sn, snGroups.remove(old));
                    if (snFriends.containsKey(old)) snFriends.put(x.sn, snFriends.remove(old));
                    for (List<String> l : snFriends.values()) Collections.replaceAll(l, old, x.sn);
                }
                return list(251, 2, list(0));
            }
            case 2513:
                x = find(devices, i(r, 2), mine, me);
                x.server = LocalDate.parse(x.server, DAY).plusMonths(i(r, 3)).format(DAY);
                x.renew = String.format("%s 续费%+d个月 %d元", LocalDate.now().format(DAY), i(r, 3), i(r, 4));
                return list(251, 3, 0);
            case 2514:
                x = find(devices, i(r, 2), mine, me);
                devices.remove(x.id);
                snGroups.remove(x.sn);
                snFriends.remove(x.sn);
                return list(251, 4, 0);
            case 83:
                bySn(s(r, 2), mine).pri = i(r, 3);
                return list(8, 3, 0);
            case 210:
                x = bySn(s(r, 1), mine);
                x.muted = i(r, 2);
                // read back with readString(), i.e. as UTF-8
                return list(21, x.sn.getBytes(StandardCharsets.UTF_8), x.muted);
            case 190:
                bySn(s(r, 1), mine).callsPer = i(r, 3) == 1 ? 1 : 0;
                return list(19, 0);
            case 2490:
                for (Row d : services.values()) {
                    Row o = owner(d);
                    if (mine.contains(d.owner)) rows.add(list(d.id, d.name, d.sn, d.type, d.sim, d.remark, d.owner, o.f, o.s, o.t));
                }
                return list(249, 0, rows);
            case 2491:
                need(mine.contains(i(r, 2)), 4, "所属账号不存在或无权操作");
                x = new Row();
                x.owner = i(r, 2);
                service(x, r, 3);
                return list(249, 1, list(services.add(x).id));
            case 2492:
                service(find(services, i(r, 2), mine, me), r, 3);
                return list(249, 2, list(0));
            case 2440:
            case 2460: {
                Set<Object> known = new HashSet<>();
                for (Row y : type == 244 ? devices.values() : groups.values()) known.add(type == 244 ? y.sn : (Object) y.id);
                for (Row d : devices.values()) {
                    List<?> l = type == 244 ? snFriends.get(d.sn) : snGroups.get(d.sn);
                    if (l == null || !mine.contains(d.owner)) continue;
                    List<Object> kept = new ArrayList<>(l);
                    kept.retainAll(known);
                    rows.add(list(d.sn, kept));
                }
                return list(type, 0, rows);
            }
            case 2441:
            case 2461: {
                x = bySn(s(r, 2), mine);
                List<String> friends = new ArrayList<>();
                List<Integer> ids = new ArrayList<>();
                for (Value v : r.get(3).asArrayValue()) {
                    if (type == 244) friends.add(new String(v.asRawValue().getByteArray(), GBK));
                    else ids.add(v.asIntegerValue().getInt());
                }
                if (type == 244) snFriends.put(x.sn, friends);
                else snGroups.put(x.sn, ids);
                return list(type, 1, 0);
            }
            case 2480:
            case 2481: {
                x = find(accounts, i(r, 2), mine, me);
                if (code == 2481) {
                    List<Integer> ids = new ArrayList<>();
                    for (Value v : r.get(3).asArrayValue()) ids.add(v.asIntegerValue().getInt());
                    accountUnits.put(x.id, ids);
                }
                // both answered as [248, accountId, [unitIds]]: the app reads no sub-type here
                List<Object> ids = new ArrayList<Object>(accountUnits.containsKey(x.id) ? accountUnits.get(x.id) : new ArrayList<Integer>());
                ids.retainAll(units.keySet());
                return list(248, x.id, ids);
            }
        }
        throw new Refused(1, "不支持的请求");
    }

    /** Arguments: host port [settings file]; defaults 127.0.0.1 51041 stubs/platform-server.properties. */
    public static void main(String[] args) throws Exception {
        String host = args.length > 0 ? args[0] : "127.0.0.1";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 51041;
        PlatformServer server = new PlatformServer(host, port, load(args.length > 2 ? args[2] : DEFAULT_SETTINGS));
        server.start();
        System.out.println("PlatformServer listening on " + host + ":" + server.getPort());
        Thread.currentThread().join();
    }
}
