// Stand-in for the u-blox SARA-R410M-02B / SARA-N211-02B modems, the maker's EASY boards (NB|DESK,
// EX-COM210) and the R4's SIM with its encryption applet; not a real device.
//
// It answers on stdin/stdout, meant to run under socat on a pseudo-terminal, e.g.
//   socat pty,raw,echo=0,link=/dev/ttyUSB0 EXEC:"java stubs/Modem.java r4 --link /dev/ttyUSB0"
// Families: r4 (application version A.02.04), r4-usb410 (A.02.00), n2, desk, devkit.
// Options: --imei N, --imsi N (default 26202 and the IMEI's last 10 digits), --link PATH (its /dev
// link: the pty slave is held open so socat survives the program closing the port; a firmware
// install removes the link for a while), --cloud HOST (where
// socket data goes, port kept; default 127.0.0.1), --cell HEX (cell identity, default 0A1B2C3D),
// --no-applet (SIM without the encryption applet), --run-dir DIR (received firmware files),
// --attach-ms N (network registration time), --boot-ms N (restart after AT+CFUN=15 and CFUN=n,1),
// --install-ms N (firmware installation time, link gone).
//
// State kept as a modem keeps it: echo, error mode, function level, operator selection and
// registration of a simulated NB-IoT cell (MCC 262, MNC 02, TAC 1A2B), URC settings, UDP sockets
// carried to the cloud host, radio values and activity counters, MNO profile, SIM channels and
// applet (3DES-CBC with a key kept here, counter, CMAC), XMODEM-CRC firmware download.

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.LocalTime;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Modem {

    /**
     * Only the commands this stub implements are listed by +CLAC and accepted; the real modules
     * know many more, such as +CGDCONT, and any other name gives a plain ERROR here.
     */
    static final List<String> R4_COMMANDS = List.of("CGMI", "CGMM", "CGMR", "CGSN", "CIMI", "CLAC", "CFUN", "CMEE",
            "CMER", "CIND", "UCIND", "CEREG", "COPS", "CSQ", "CPIN", "CPSMS", "UCPSMS", "UCGED", "URAT", "UMNOPROF",
            "CSIM", "USOCR", "USOST", "USORF", "USOCL", "UDCONF", "UFWUPD", "UFWINSTALL");
    static final List<String> N2_COMMANDS = List.of("CGMI", "CGMM", "CGMR", "CGSN", "CIMI", "CLAC", "CFUN", "CMEE",
            "CEREG", "CSCON", "COPS", "CSQ", "CPSMS", "NCONFIG", "NUESTATS", "NSOCR", "NSOST", "NSORF", "NSOCL");
    static final Map<Integer, String> PROFILES = new LinkedHashMap<>();
    static {
        PROFILES.put(0, "SW default");
        PROFILES.put(1, "SIM ICCID select");
        PROFILES.put(2, "AT&T");
        PROFILES.put(3, "Verizon");
        PROFILES.put(4, "Telstra");
        PROFILES.put(5, "T-Mobile US");
        PROFILES.put(6, "China Telecom");
        PROFILES.put(8, "Sprint");
        PROFILES.put(19, "Vodafone");
        PROFILES.put(21, "Telus");
        PROFILES.put(31, "Deutsche Telekom");
        PROFILES.put(100, "Standard Europe");
    }
    static final String APPLET_AID = "A0000004440045324541505031303031";
    static final String PLMN = "26202", TAC = "1A2B", OPERATOR = "Vodafone.de";
    static final String T3412 = "00111000", T3324 = "00100001"; // 24 h and 1 min, GPRS timer 3 / 2
    static final int SOH = 0x01, EOT = 0x04, ACK = 0x06, NAK = 0x15, CAN = 0x18;

    // ------------------------------------------------------------------ settings
    final String family, imei, imsi, cellId;
    final Path link, runDir;
    final InetAddress cloud;
    final boolean applet;
    final long attachMs, bootMs, installMs;
    final Random random;
    final OutputStream out = new FileOutputStream(FileDescriptor.out);
    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "timer");
        t.setDaemon(true);
        return t;
    });
    Path slave;
    InputStream slaveHolder;

    // ------------------------------------------------------------------ modem state
    boolean easy;               // an EASY board still in EASY mode
    String model, firmware, application;
    boolean echo, booting, hexMode, cmerInd, autoconnect;
    int cmee, ceregN, csconN, ucind, cfun, copsMode, copsFormat, profile, psmMode = 1;
    String urat = "7,8", manualPlmn;
    Map<String, String> nconfig = new LinkedHashMap<>();
    int stat;                   // EPS registration: 0 not registered, 1 registered, 2 searching
    int regGeneration, rrcGeneration;
    String easyStatus = "Detached";
    Map<Integer, Sock> sockets = new HashMap<>();

    // ------------------------------------------------------------------ radio and counters
    double rsrp = -88, rsrq = -10.5, snr = 12, rssi = -75;
    int txPower = 14;
    boolean rrcConnected;
    long rrcSince, txTime, rxTime, txBytes, rxBytes, txBlocks, rxBlocks, ulRate, dlRate;

    // ------------------------------------------------------------------ SIM applet
    final byte[] encKey, macKey;
    boolean[] channelOpen = new boolean[4], selected = new boolean[4];
    long counter;
    byte[] nonce = new byte[2], pending, info;
    Cipher encryption;
    ByteArrayOutputStream cipherText;

    // ------------------------------------------------------------------ firmware download
    boolean xmodem, xmodemStarted, firmwareReady;
    byte[] packet = new byte[133];
    int packetLength, expectedBlock, cTries;
    long lastByte, lastC;
    ByteArrayOutputStream download;
    String newFirmware, newApplication;

    Modem(String[] args) throws Exception {
        family = args.length > 0 ? args[0] : "";
        Map<String, String> options = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            if (args[i].isEmpty()) {
                continue;
            }
            if (!args[i].startsWith("--")) {
                throw new IllegalArgumentException("unexpected argument " + args[i]);
            }
            boolean flag = args[i].equals("--no-applet");
            options.put(args[i].substring(2), flag ? "true" : args[++i]);
        }
        String defaultImei;
        switch (family) {
            case "r4": defaultImei = "352753090123456"; break;
            case "r4-usb410": defaultImei = "352753090123464"; break;
            case "n2": defaultImei = "357518080000001"; break;
            case "desk": defaultImei = "352753090654321"; break;
            case "devkit": defaultImei = "352753090654339"; break;
            default: throw new IllegalArgumentException("family must be r4, r4-usb410, n2, desk or devkit");
        }
        imei = options.getOrDefault("imei", defaultImei);
        if (!imei.matches("\\d{15}")) {
            throw new IllegalArgumentException("--imei needs 15 digits");
        }
        imsi = options.getOrDefault("imsi", "26202" + imei.substring(5));
        cellId = options.getOrDefault("cell", "0A1B2C3D").toUpperCase();
        if (!cellId.matches("[0-9A-F]{8}")) {
            throw new IllegalArgumentException("--cell needs 8 hex digits (28-bit E-UTRAN cell identity)");
        }
        link = options.containsKey("link") ? Path.of(options.get("link")) : null;
        runDir = Path.of(options.getOrDefault("run-dir", "stubs/run"));
        cloud = InetAddress.getByName(options.getOrDefault("cloud", "127.0.0.1"));
        applet = !options.containsKey("no-applet");
        attachMs = Long.parseLong(options.getOrDefault("attach-ms", "3000"));
        bootMs = Long.parseLong(options.getOrDefault("boot-ms", "2000"));
        installMs = Long.parseLong(options.getOrDefault("install-ms", "6000"));
        random = new Random(Long.parseLong(imei.substring(9)));
        encKey = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(("enc" + imsi).getBytes()), 24);
        macKey = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(("mac" + imsi).getBytes()), 24);
        easy = family.equals("desk") || family.equals("devkit");
        if (family.startsWith("r4")) {
            model = "SARA-R410M-02B";
            firmware = "L0.0.00.00.05.08";
            application = family.equals("r4") ? "A.02.04" : "A.02.00";
            profile = 19;
        } else {
            // The EASY boards carry a SARA-N210 that they expose after EASY+Mode.
            model = family.equals("n2") ? "SARA-N211-02B" : "SARA-N210-02B";
            firmware = "06.57";
            application = "A07.03";
        }
        nconfig.put("AUTOCONNECT", "FALSE");
        nconfig.put("CR_0354_0338_SCRAMBLING", "TRUE");
        nconfig.put("CR_0859_SI_AVOID", "TRUE");
        nconfig.put("COMBINE_ATTACH", "FALSE");
        nconfig.put("CELL_RESELECTION", "TRUE");
        powerUp();
    }

    public static void main(String[] args) throws Exception {
        new Modem(args).run();
    }

    boolean r4() {
        return family.startsWith("r4");
    }

    /** Volatile settings after power-up or a restart; NVM settings (profile, COPS mode, NCONFIG) stay. */
    void powerUp() {
        echo = r4();
        cmee = 0;
        ceregN = 0;
        csconN = 0;
        cmerInd = false;
        ucind = 4095;
        hexMode = false;
        copsFormat = 0;
        stat = 0;
        rrcConnected = false;
        autoconnect = "TRUE".equals(nconfig.get("AUTOCONNECT"));
        cfun = r4() || autoconnect ? 1 : 0;
        Arrays.fill(channelOpen, false);
        Arrays.fill(selected, false);
        channelOpen[0] = true;
        pending = null;
        encryption = null;
        sockets.values().forEach(Sock::close);
        sockets.clear();
        if (r4() && cfun == 1 && copsMode != 2 || !r4() && !easy && autoconnect && cfun == 1) {
            register(copsMode == 1 ? manualPlmn : null);
        }
    }

    // ================================================================== input and output

    void run() throws Exception {
        holdLink();
        log("ready: " + family + " " + (easy ? "EASY" : model) + " IMEI " + imei + (link != null ? " on " + link + " -> " + slave : ""));
        InputStream in = new BufferedInputStream(new FileInputStream(FileDescriptor.in));
        StringBuilder line = new StringBuilder();
        int b;
        while ((b = in.read()) >= 0) {
            synchronized (this) {
                if (booting) {
                    line.setLength(0);
                    continue;
                }
                if (xmodem) {
                    xmodemByte(b);
                    continue;
                }
            }
            if (b == '\r' || b == '\n') {
                if (line.length() > 0) {
                    onLine(line.toString());
                    line.setLength(0);
                }
            } else if (line.length() < 4096) {
                line.append((char) b);
            }
        }
        log("input closed, exiting");
        System.exit(0);
    }

    /** Keeps the pty slave open so that socat does not see a hang-up when the program closes the port. */
    void holdLink() throws Exception {
        if (link == null) {
            return;
        }
        for (int i = 0; i < 100 && !Files.exists(link); i++) {
            Thread.sleep(100);
        }
        slave = link.toRealPath();
        slaveHolder = new FileInputStream(slave.toFile());
    }

    synchronized void onLine(String line) {
        if (booting) {
            return;
        }
        log("> " + line);
        try {
            if (easy) {
                String reply = line.startsWith("EASY") ? easyCommand(line) : "";
                if (!reply.isEmpty()) {
                    write(reply);
                }
            } else if (line.length() >= 2 && line.substring(0, 2).equalsIgnoreCase("AT")) {
                String command = upperOutsideQuotes(line.trim());
                String reply = at(command.substring(2));
                write((r4() && echo ? line + "\r" : "") + reply);
            }
        } catch (RuntimeException e) {
            log("cannot handle " + line + ": " + e);
            write(easy ? "\r\nEASY#Unknown:Failure\r\n" : reply(List.of(), "ERROR"));
        }
    }

    synchronized void write(String text) {
        try {
            out.write(text.getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            log("< " + text);
        } catch (IOException e) {
            log("write failed: " + e);
        }
    }

    synchronized void writeByte(int b) {
        try {
            out.write(b);
            out.flush();
        } catch (IOException e) {
            log("write failed: " + e);
        }
    }

    /** Unsolicited lines, sent shortly after the response now being written. */
    void urc(String... lines) {
        if (urcsBeforeReply != null) {
            for (String line : lines) {
                urcsBeforeReply.append("\r\n").append(line).append("\r\n");
            }
            return;
        }
        later(150, () -> {
            StringBuilder s = new StringBuilder();
            for (String line : lines) {
                s.append("\r\n").append(line).append("\r\n");
            }
            write(s.toString());
        });
    }

    void later(long ms, Runnable task) {
        timer.schedule(() -> {
            synchronized (this) {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    log("task failed: " + e);
                }
            }
        }, ms, TimeUnit.MILLISECONDS);
    }

    static void log(String text) {
        StringBuilder s = new StringBuilder(LocalTime.now().toString()).append(' ');
        for (char c : text.toCharArray()) {
            s.append(c == '\r' ? "\\r" : c == '\n' ? "\\n" : c < 0x20 || c > 0x7E ? String.format("\\x%02X", (int) c) : String.valueOf(c));
        }
        System.err.println(s);
    }

    static String upperOutsideQuotes(String text) {
        StringBuilder s = new StringBuilder();
        boolean quoted = false;
        for (char c : text.toCharArray()) {
            quoted ^= c == '"';
            s.append(quoted ? c : Character.toUpperCase(c));
        }
        return s.toString();
    }

    /** Parameters of a set command: split on commas outside quotes, quotes removed. */
    static List<String> params(String text) {
        List<String> list = new ArrayList<>();
        StringBuilder s = new StringBuilder();
        boolean quoted = false;
        for (char c : text.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                list.add(s.toString());
                s.setLength(0);
            } else {
                s.append(c);
            }
        }
        list.add(s.toString());
        return list;
    }

    static String reply(List<String> info, String result) {
        return (info.isEmpty() ? "" : "\r\n" + String.join("\r\n", info) + "\r\n") + "\r\n" + result + "\r\n";
    }

    static String ok(String... info) {
        return reply(List.of(info), "OK");
    }

    String error(int code) {
        if (cmee == 0) {
            return reply(List.of(), "ERROR");
        }
        // Only the four codes this stub raises have a verbose text, while a real module has one
        // for every CME error code.
        Map<Integer, String> texts = Map.of(3, "operation not allowed", 4, "operation not supported",
                50, "incorrect parameters", 100, "unknown");
        return reply(List.of(), "+CME ERROR: " + (cmee == 1 ? String.valueOf(code) : texts.get(code)));
    }

    static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // ================================================================== AT commands

    String at(String body) {
        if (body.isEmpty()) {
            return ok();
        }
        if (body.charAt(0) != '+') {
            return basic(body);
        }
        int end = 1;
        while (end < body.length() && Character.isLetterOrDigit(body.charAt(end))) {
            end++;
        }
        String name = body.substring(1, end), rest = body.substring(end);
        if (!(r4() ? R4_COMMANDS : N2_COMMANDS).contains(name)) {
            return reply(List.of(), "ERROR");
        }
        // A line holds one command: a second command joined with ';', which the real modules
        // accept, falls through to ERROR here.
        String form = rest.startsWith("=?") ? "=?" : rest.startsWith("=") ? "=" : rest;
        if (!form.equals("") && !form.equals("?") && !form.equals("=?") && !form.equals("=")) {
            return reply(List.of(), "ERROR");
        }
        List<String> p = form.equals("=") ? params(rest.substring(1)) : List.of();
        String answer = command(name, form, p);
        return answer != null ? answer : error(50);
    }

    String basic(String body) {
        switch (body) {
            case "E0": case "E1": case "E":
                if (!r4()) {
                    return reply(List.of(), "ERROR");
                }
                echo = body.equals("E1");
                return ok();
            case "I": case "I0":
                return ok(model);
            case "I9":
                return ok(firmware + "," + application);
            default:
                return reply(List.of(), "ERROR");
        }
    }

    /** One extended command; null means wrong parameters. */
    String command(String name, String form, List<String> p) {
        int a = p.isEmpty() ? -1 : number(p.get(0));
        switch (name + form) {
            case "CGMI": return ok("u-blox");
            case "CGMM": return ok(model);
            case "CGMR": return ok(firmware);
            case "CGSN": return ok(imei);
            case "CGSN=": return a == 0 || a == 1 ? ok(a == 1 ? "+CGSN: " + imei : imei) : null;
            case "CIMI": return ok(imsi);
            // Always READY here, whatever the SIM; a real module reports SIM PIN and other states
            // when the SIM needs them.
            case "CPIN?": return ok("+CPIN: READY");
            case "CLAC": return clac();
            case "CMEE?": return ok("+CMEE: " + cmee);
            case "CMEE=":
                if (a < 0 || a > 2) {
                    return null;
                }
                cmee = a;
                return ok();
            case "CFUN?": return ok("+CFUN: " + cfun);
            case "CFUN=": return cfun(p);
            case "CEREG?": return ok(cereg(true));
            case "CEREG=":
                if (a < 0 || a > 5) {
                    return null;
                }
                ceregN = a;
                return ok();
            case "COPS?": return ok(copsRead());
            // The operator list is fixed and comes back at once, whereas a real module scans the
            // network first, which can take minutes.
            case "COPS=?": return ok("+COPS: (2,\"" + OPERATOR + "\",\"Vodafone\",\"" + PLMN + "\",9),,(0-4),(0-2)");
            case "COPS=": return cops(p);
            case "CSQ": return ok(stat == 1 ? "+CSQ: " + Math.max(0, Math.min(31, (int) Math.round((sample().rssi + 113) / 2))) + ",99" : "+CSQ: 99,99");
            case "CPSMS?": return ok("+CPSMS: " + psmMode + ",,,\"" + T3412 + "\",\"" + T3324 + "\"");
            // Only the mode is taken; requested periodic TAU and active times are ignored, and the
            // reported timers stay the fixed T3412 and T3324, unlike a real module, which asks the
            // network for the requested values.
            case "CPSMS=":
                if (a != 0 && a != 1) {
                    return null;
                }
                psmMode = a;
                return ok();
            case "CMER=":
                if (p.size() < 4) {
                    return null;
                }
                cmerInd = a == 3 && number(p.get(3)) > 0;
                return ok();
            case "UCIND=":
                if (a < 0) {
                    return null;
                }
                ucind = a;
                return ok();
            case "UCIND?": return ok("+UCIND: " + ucind);
            case "CIND?":
                return ok("+CIND: 5," + (stat == 1 ? bars() : 0) + "," + (stat == 1 ? 1 : 0) + ",0,0,0,0,0," + (stat == 1 ? 1 : 0) + ",0,0,1");
            case "UCPSMS?":
                return ok(stat == 1 ? "+UCPSMS: " + psmMode + ",,,\"" + assignedT3412() + "\",\"" + assignedT3324() + "\"" : "+UCPSMS: 0");
            case "UCGED=":
                return a == 5 ? ok() : null;
            case "UCGED?": return ucged();
            case "URAT?": return ok("+URAT: " + urat);
            // Any text is stored as the RAT selection without a check, while a real module rejects
            // values it does not support.
            case "URAT=":
                urat = String.join(",", p);
                return ok();
            case "UMNOPROF=?": return umnoprofList();
            case "UMNOPROF?": return ok("+UMNOPROF: " + profile);
            case "UMNOPROF=":
                if (!PROFILES.containsKey(a)) {
                    return null;
                }
                if (cfun != 0) {
                    return error(3);
                }
                profile = a;
                return ok();
            case "CSIM=": return csim(p);
            // Only setting 1, hex mode, is handled; the real modules have many other UDCONF
            // settings and answer them instead of failing.
            case "UDCONF=":
                if (a != 1) {
                    return null;
                }
                if (p.size() == 1) {
                    return ok("+UDCONF: 1," + (hexMode ? 1 : 0));
                }
                hexMode = number(p.get(1)) == 1;
                return ok();
            case "USOCR=": return usocr(p);
            case "USOST=": return sendTo(p, false);
            case "USORF=": return usorf(p);
            case "USOCL=": case "NSOCL=": return closeSocket(a);
            case "UFWUPD=": return ufwupd(a);
            case "UFWINSTALL": return ufwinstall();
            case "CSCON?": return ok("+CSCON: " + csconN + "," + (rrc() ? 1 : 0));
            case "CSCON=":
                if (a != 0 && a != 1) {
                    return null;
                }
                csconN = a;
                return ok();
            case "NCONFIG?": return nconfigRead();
            case "NCONFIG=":
                if (p.size() != 2 || !nconfig.containsKey(p.get(0)) || !p.get(1).matches("TRUE|FALSE")) {
                    return null;
                }
                nconfig.put(p.get(0), p.get(1));
                return ok();
            case "NUESTATS": case "NUESTATS=": return nuestats(p.isEmpty() ? "RADIO" : p.get(0));
            case "NSOCR=": return nsocr(p);
            case "NSOST=": return sendTo(p, true);
            case "NSORF=": return nsorf(p);
            default: return reply(List.of(), "ERROR");
        }
    }

    String clac() {
        List<String> lines = new ArrayList<>();
        for (String name : r4() ? R4_COMMANDS : N2_COMMANDS) {
            lines.add(r4() ? "+" + name : "AT+" + name);
        }
        return ok(lines.toArray(new String[0]));
    }

    String nconfigRead() {
        List<String> lines = new ArrayList<>();
        nconfig.forEach((key, value) -> lines.add("+NCONFIG: \"" + key + "\",\"" + value + "\""));
        return ok(lines.toArray(new String[0]));
    }

    String umnoprofList() {
        List<String> lines = new ArrayList<>();
        PROFILES.forEach((number, name) -> lines.add(number + ": " + name));
        return ok(lines.toArray(new String[0]));
    }

    // ================================================================== network registration

    /** While set, unsolicited lines go in front of the reply being built instead of after it. */
    StringBuilder urcsBeforeReply;

    String cfun(List<String> p) {
        int fun = number(p.get(0)), reset = p.size() > 1 ? number(p.get(1)) : 0;
        if (fun == 15 || reset == 1 && r4()) {
            if (!r4() || fun != 15 && fun != 0 && fun != 1 && fun != 4) {
                return null;
            }
            // The module resets: like a USB modem it leaves the bus (its port is gone) until it is up.
            restart(bootMs, link != null, fun == 15 ? -1 : fun);
            return ok();
        }
        if (fun != 0 && fun != 1 && !(r4() && fun == 4) || reset != 0) {
            return null;
        }
        int before = cfun;
        cfun = fun;
        if (fun == 1 && before != 1 && (r4() ? copsMode != 2 : autoconnect)) {
            register(copsMode == 1 ? manualPlmn : null);
        } else if (fun != 1) {
            // The radio goes off before the command completes, so the deregistration comes first.
            urcsBeforeReply = new StringBuilder();
            deregister();
            String urcs = urcsBeforeReply.toString();
            urcsBeforeReply = null;
            return urcs + ok();
        }
        return ok();
    }

    String cops(List<String> p) {
        int mode = number(p.get(0));
        if (p.size() > 1 && !p.get(1).isEmpty()) {
            int format = number(p.get(1));
            if (format < 0 || format > 2) {
                return null;
            }
            copsFormat = format;
        }
        switch (mode) {
            case 0:
                boolean wasManual = manualPlmn != null;
                copsMode = 0;
                manualPlmn = null;
                if (cfun == 1 && (stat != 1 || wasManual)) {
                    register(null);
                }
                return ok();
            case 1: case 4:
                if (p.size() < 3 || !p.get(2).matches("\\d{5,6}")) {
                    return null;
                }
                copsMode = mode == 1 ? 1 : 0;
                manualPlmn = mode == 1 ? p.get(2) : null;
                if (cfun == 1) {
                    register(manualPlmn);
                }
                return ok();
            case 2:
                copsMode = 2;
                deregister();
                return ok();
            case 3:
                return p.size() > 1 ? ok() : null;
            default:
                return null;
        }
    }

    String copsRead() {
        if (stat != 1) {
            return "+COPS: " + copsMode;
        }
        String oper = copsFormat == 2 ? PLMN : copsFormat == 1 ? "Vodafone" : OPERATOR;
        return "+COPS: " + copsMode + "," + (r4() ? copsFormat : 2) + ",\"" + (r4() ? oper : PLMN) + "\"" + (r4() ? ",9" : "");
    }

    String cereg(boolean read) {
        StringBuilder s = new StringBuilder("+CEREG: ");
        if (read) {
            s.append(ceregN).append(',');
        }
        s.append(stat);
        if (stat == 1 && ceregN >= 2) {
            s.append(",\"").append(TAC).append("\",\"").append(cellId).append("\",9");
            if (ceregN >= 4 && psmMode == 1) {
                s.append(",,,\"").append(T3324).append("\",\"").append(T3412).append('"');
            }
        }
        return s.toString();
    }

    String assignedT3412() {
        return psmMode == 1 ? T3412 : "00000110";
    }

    String assignedT3324() {
        return psmMode == 1 ? T3324 : "11100000";
    }

    /** Starts a network search; plmn null means automatic selection. */
    void register(String plmn) {
        int generation = ++regGeneration;
        setStat(2);
        later(attachMs, () -> {
            if (generation == regGeneration) {
                boolean found = plmn == null || plmn.equals(PLMN);
                if (found) {
                    sample();
                    activity(60, 90);
                }
                setStat(found ? 1 : 0);
            }
        });
    }

    void deregister() {
        regGeneration++;
        setStat(0);
    }

    /** Changes the registration state and reports it the way the family does. */
    void setStat(int value) {
        if (value == stat) {
            return;
        }
        int before = stat;
        stat = value;
        if (easy) {
            String status = value == 1 ? "Attached" : value == 2 ? "Attaching" : "Detached";
            if (!status.equals(easyStatus)) {
                easyStatus = status;
                urc("EASY~ModemStatus:" + status);
            }
            return;
        }
        List<String> lines = new ArrayList<>();
        if (ceregN > 0) {
            lines.add(cereg(false));
        }
        if (r4() && cmerInd) {
            if (value == 1 && (ucind & 2) != 0) {
                lines.add("+CIEV: 2," + bars());
            }
            if ((value == 1 || before == 1) && (ucind & 4) != 0) {
                lines.add("+CIEV: 3," + (value == 1 ? 1 : 0));
            }
        }
        if (!lines.isEmpty()) {
            urc(lines.toArray(new String[0]));
        }
    }

    /** Restart after AT+CFUN=15 / CFUN=n,1 or a firmware installation: quiet while booting. */
    void restart(long downMs, boolean removeLink, int funAfter) {
        booting = true;
        regGeneration++;
        rrcGeneration++;
        stat = 0;
        xmodem = false;
        if (removeLink) {
            try {
                Files.deleteIfExists(link);
                log("link " + link + " removed");
            } catch (IOException e) {
                log("cannot remove link: " + e);
            }
        }
        later(downMs, () -> {
            if (newFirmware != null) {
                firmware = newFirmware;
                application = newApplication;
                newFirmware = null;
                firmwareReady = false;
            }
            powerUp();
            if (funAfter >= 0 && funAfter != cfun) {
                cfun = funAfter;
                deregister();
            }
            if (removeLink) {
                try {
                    Files.createSymbolicLink(link, slave);
                    log("link " + link + " back");
                } catch (IOException e) {
                    log("cannot restore link: " + e);
                }
            }
            booting = false;
            log("restarted: " + firmware + "," + application);
        });
    }

    // ================================================================== radio values and activity

    /** Radio values drift around the cell's mean; each query gives a fresh measurement. */
    Modem sample() {
        // Radio values come from a random walk around fixed means, drawn from a generator seeded
        // by the IMEI, not from any measurement.
        rsrp = -88 + 0.6 * (rsrp + 88) + random.nextGaussian() * 1.2;
        rsrq = -10.5 + 0.6 * (rsrq + 10.5) + random.nextGaussian() * 0.6;
        snr = 12 + 0.6 * (snr - 12) + random.nextGaussian() * 1.0;
        rssi = rsrp + 13 + random.nextGaussian() * 0.8;
        return this;
    }

    int bars() {
        return rsrp >= -85 ? 5 : rsrp >= -95 ? 4 : rsrp >= -105 ? 3 : rsrp >= -115 ? 2 : rsrp >= -125 ? 1 : 0;
    }

    int ecl() {
        return rsrp > -110 ? 0 : rsrp > -120 ? 1 : 2;
    }

    /** RRC state; the connection ends 20 s after the last activity. */
    boolean rrc() {
        accrue();
        return rrcConnected;
    }

    void accrue() {
        long now = System.currentTimeMillis();
        if (rrcConnected) {
            rxTime += now - rrcSince;   // the receiver listens while connected
        }
        rrcSince = now;
    }

    /** Counts one uplink of tx bytes and a downlink of rx bytes (0 for none) at the radio. */
    void activity(int tx, int rx) {
        accrue();
        sample();
        double pathLoss = 18 - rsrp;
        txPower = (int) Math.max(-40, Math.min(23, Math.round(pathLoss - 92 + random.nextGaussian())));
        ulRate = Math.round(14000 + 600 * snr);
        dlRate = Math.round(20000 + 900 * snr);
        if (tx > 0) {
            // Air times are computed, not measured: 10 ms plus the bits at the drawn rate. For
            // example, 100 bytes at 21200 bit/s give 10 + 108 × 8000 / 21200 = 10 + 40 = 50 ms.
            long ms = 10 + (tx + 8) * 8000L / ulRate;
            txBytes += tx;
            txBlocks += (tx + 84) / 85;
            txTime += ms;
        }
        if (rx > 0) {
            long ms = 5 + (rx + 8) * 8000L / dlRate;
            rxBytes += rx;
            rxBlocks += (rx + 84) / 85;
            rxTime += ms;
        }
        if (!rrcConnected) {
            rrcConnected = true;
            if (!r4() && !easy && csconN == 1) {
                urc("+CSCON: 1");
            }
        }
        int generation = ++rrcGeneration;
        // The connection is released after a fixed 20 s without activity here; on a real network
        // the release is decided by the network.
        later(20000, () -> {
            if (generation == rrcGeneration && rrcConnected) {
                accrue();
                rrcConnected = false;
                if (!r4() && !easy && csconN == 1) {
                    urc("+CSCON: 0");
                }
            }
        });
    }

    /** Serving cell in the R410M-02B's mode 5 layout: PCI, EARFCN, value, and a field per neighbour. */
    String ucged() {
        if (stat != 1) {
            return ok();
        }
        sample();
        // PCI 162 and EARFCN 6300 are fixed here, whereas a real module reports the cell it
        // actually camps on.
        return ok(String.format("+RSRP: 162,6300,\"%07.2f\",", rsrp), String.format("+RSRQ: 162,6300,\"%07.2f\",", rsrq));
    }

    String nuestats(String type) {
        sample();
        accrue();
        List<String> lines = new ArrayList<>();
        if (type.equals("RADIO") || type.equals("ALL")) {
            lines.add(stats("RADIO", "Signal power", Math.round(rsrp * 10)));
            lines.add(stats("RADIO", "Total power", Math.round(rssi * 10)));
            lines.add(stats("RADIO", "TX power", txPower * 10L));
            lines.add(stats("RADIO", "TX time", txTime));
            lines.add(stats("RADIO", "RX time", rxTime));
            lines.add(stats("RADIO", "Cell ID", Long.parseLong(cellId, 16)));
            lines.add(stats("RADIO", "ECL", ecl()));
            lines.add(stats("RADIO", "SNR", Math.round(snr * 10)));
            lines.add(stats("RADIO", "EARFCN", 6300));
            lines.add(stats("RADIO", "PCI", 162));
            lines.add(stats("RADIO", "RSRQ", Math.round(rsrq * 10)));
        }
        if (type.equals("BLER") || type.equals("ALL")) {
            // The BLER rows are always 0 here; a real module reports measured block error rates.
            lines.add(stats("BLER", "RLC UL BLER", 0));
            lines.add(stats("BLER", "RLC DL BLER", 0));
            lines.add(stats("BLER", "MAC UL BLER", 0));
            lines.add(stats("BLER", "MAC DL BLER", 0));
            lines.add(stats("BLER", "Total TX bytes", txBytes));
            lines.add(stats("BLER", "Total RX bytes", rxBytes));
            lines.add(stats("BLER", "Total TX blocks", txBlocks));
            lines.add(stats("BLER", "Total RX blocks", rxBlocks));
        }
        if (type.equals("THP") || type.equals("ALL")) {
            lines.add(stats("THP", "RLC UL", ulRate * 9 / 10));
            lines.add(stats("THP", "RLC DL", dlRate * 9 / 10));
            lines.add(stats("THP", "MAC UL", ulRate));
            lines.add(stats("THP", "MAC DL", dlRate));
        }
        return lines.isEmpty() ? null : ok(lines.toArray(new String[0]));
    }

    static String stats(String group, String name, long value) {
        return "NUESTATS: \"" + group + "\",\"" + name + "\"," + value;
    }

    // ================================================================== UDP sockets

    /** One modem socket, carried by a UDP socket of this machine to the cloud host. */
    class Sock {
        final int id, listenPort;
        final boolean notify;
        final DatagramSocket udp;
        final Deque<byte[]> queue = new ArrayDeque<>();
        final Deque<String> sources = new ArrayDeque<>();
        final Map<Integer, String> names = new ConcurrentHashMap<>();

        Sock(int id, int listenPort, boolean notify) throws IOException {
            this.id = id;
            this.listenPort = listenPort;
            this.notify = notify;
            udp = new DatagramSocket();
            Thread thread = new Thread(this::receive, "socket-" + id);
            thread.setDaemon(true);
            thread.start();
        }

        void send(String address, int port, byte[] data) throws IOException {
            names.put(port, address);
            // The address given in the command is only remembered to name replies from that port.
            // Each datagram goes to the cloud host at the given port, unlike a real module, which
            // sends to the address itself.
            udp.send(new DatagramPacket(data, data.length, cloud, port));
        }

        void receive() {
            byte[] buffer = new byte[2048];
            while (!udp.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    udp.receive(packet);
                    byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
                    String source = names.getOrDefault(packet.getPort(), packet.getAddress().getHostAddress()) + "," + packet.getPort();
                    // Downlink delay of the radio network before the data reaches the modem.
                    later(300 + random.nextInt(300), () -> deliver(this, source, data));
                } catch (IOException e) {
                    return;
                }
            }
        }

        void close() {
            udp.close();
        }
    }

    void deliver(Sock socket, String source, byte[] data) {
        if (sockets.get(socket.id) != socket || stat != 1) {
            return;     // closed meanwhile or no longer registered: the network drops it
        }
        activity(0, data.length + 28);
        if (easy) {
            urc("EASY~RX:" + new String(data, StandardCharsets.ISO_8859_1));
            return;
        }
        socket.queue.add(data);
        socket.sources.add(source);
        if (r4()) {
            urc("+UUSORF: " + socket.id + "," + data.length);
        } else if (socket.notify) {
            urc("+NSONMI: " + socket.id + "," + data.length);
        }
    }

    Sock openSocket(int listenPort, boolean notify) {
        for (int id = 0; id < 7; id++) {
            if (!sockets.containsKey(id)) {
                try {
                    Sock socket = new Sock(id, listenPort, notify);
                    sockets.put(id, socket);
                    return socket;
                } catch (IOException e) {
                    log("socket failed: " + e);
                    return null;
                }
            }
        }
        return null;
    }

    String usocr(List<String> p) {
        int protocol = number(p.get(0));
        // TCP (6) is refused as not supported here, although a real R4 module opens TCP sockets as
        // well.
        if (protocol == 6) {
            return error(4);
        }
        if (protocol != 17) {
            return null;
        }
        Sock socket = openSocket(p.size() > 1 ? number(p.get(1)) : 0, true);
        return socket == null ? error(3) : ok("+USOCR: " + socket.id);
    }

    String nsocr(List<String> p) {
        if (p.size() < 3 || !p.get(0).equals("DGRAM") || number(p.get(1)) != 17 || number(p.get(2)) < 0) {
            return null;
        }
        int port = number(p.get(2));
        for (Sock socket : sockets.values()) {
            if (socket.listenPort == port && port != 0) {
                return error(3);
            }
        }
        Sock socket = openSocket(port, p.size() < 4 || number(p.get(3)) == 1);
        return socket == null ? error(3) : ok(String.valueOf(socket.id));
    }

    /** AT+USOST / AT+NSOST: socket, address, port, length, data (hex for N2 and in R4 hex mode). */
    String sendTo(List<String> p, boolean n2) {
        if (p.size() != 5) {
            return null;
        }
        Sock socket = sockets.get(number(p.get(0)));
        int port = number(p.get(2)), length = number(p.get(3));
        String data = p.get(4);
        boolean hex = n2 || hexMode;
        if (socket == null || port < 1 || port > 65535 || length < 1 || length > 512 || p.get(1).isEmpty()) {
            return error(50);
        }
        if (hex ? data.length() != 2 * length || !data.matches("[0-9A-Fa-f]*") : data.length() != length) {
            return error(50);
        }
        if (stat != 1) {
            return error(3);
        }
        byte[] bytes = hex ? hexBytes(data) : data.getBytes(StandardCharsets.ISO_8859_1);
        try {
            socket.send(p.get(1), port, bytes);
        } catch (IOException e) {
            log("send failed: " + e);
            return error(3);
        }
        activity(bytes.length + 28, 0);
        return n2 ? ok(socket.id + "," + length) : ok("+USOST: " + socket.id + "," + length);
    }

    String usorf(List<String> p) {
        if (p.size() != 2) {
            return null;
        }
        Sock socket = sockets.get(number(p.get(0)));
        int length = number(p.get(1));
        if (socket == null || length < 0) {
            return error(3);
        }
        if (length == 0) {
            return ok("+USORF: " + socket.id + "," + socket.queue.stream().mapToInt(d -> d.length).sum());
        }
        if (socket.queue.isEmpty()) {
            return ok("+USORF: " + socket.id + ",0");
        }
        byte[] data = socket.queue.poll();
        String source = socket.sources.poll();
        byte[] part = Arrays.copyOf(data, Math.min(length, data.length));
        String text = hexMode ? hex(part) : new String(part, StandardCharsets.ISO_8859_1);
        if (!socket.queue.isEmpty()) {
            urc("+UUSORF: " + socket.id + "," + socket.queue.peek().length);
        }
        String[] from = source.split(",");
        return ok("+USORF: " + socket.id + ",\"" + from[0] + "\"," + from[1] + "," + part.length + ",\"" + text + "\"");
    }

    String nsorf(List<String> p) {
        if (p.size() != 2) {
            return null;
        }
        Sock socket = sockets.get(number(p.get(0)));
        int length = number(p.get(1));
        if (socket == null || length < 1) {
            return error(3);
        }
        if (socket.queue.isEmpty()) {
            return ok();
        }
        byte[] data = socket.queue.peek();
        String[] from = socket.sources.peek().split(",");
        byte[] part = Arrays.copyOf(data, Math.min(length, data.length));
        int remaining = data.length - part.length;
        socket.queue.poll();
        socket.sources.poll();
        if (remaining > 0) {
            socket.queue.addFirst(Arrays.copyOfRange(data, part.length, data.length));
            socket.sources.addFirst(from[0] + "," + from[1]);
        }
        return ok(socket.id + ",\"" + from[0] + "\"," + from[1] + "," + part.length + ",\"" + hex(part) + "\"," + remaining);
    }

    String closeSocket(int id) {
        Sock socket = sockets.remove(id);
        if (socket == null) {
            return error(3);
        }
        socket.close();
        return ok();
    }

    static byte[] hexBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(String.format("%02X", b));
        }
        return s.toString();
    }

    // ================================================================== EASY interface

    String easyCommand(String line) {
        Matcher m = Pattern.compile("EASY\\+(\\w+)(?::(.*))?").matcher(line);
        if (!m.matches()) {
            return "";                      // not a request of this interface
        }
        String id = m.group(1), args = m.group(2);
        String result = "Success";
        List<String> lines = new ArrayList<>();
        switch (id) {
            case "Help":
                lines.addAll(List.of("EASY-Help:Help,+,0", "EASY-Help:Device,+,0",
                        "EASY-Help:Device,-,5,Identifier,Hardware,Firmware,EasyVersion,IMEI",
                        "EASY-Help:ModemStatus,+,0", "EASY-Help:ModemStatus,-,1,ModemStatus",
                        "EASY-Help:ModemStatus,~,1,ModemStatus", "EASY-Help:Attach,+,1,Plmn", "EASY-Help:Detach,+,0",
                        "EASY-Help:Abort,+,0", "EASY-Help:CellInfo,+,0",
                        "EASY-Help:CellInfo,-,20,CellId,PCI,EARFCN,RSRP,RSRQ,RSSI,SNR,ECL,TAC,MCC,MNC,txPower,txTime,"
                                + "rxTime,txBytes,rxBytes,rrcConnected,SignalBars,T3412,T3324",
                        "EASY-Help:TX,+,4,IpAddress,Port,DataLength,Data", "EASY-Help:RX,~,1,Data", "EASY-Help:Mode,+,0"));
                break;
            case "Device":
                lines.add("EASY-Device:" + (family.equals("desk") ? "NB|DESK,1.0" : "EX-COM210,2.1") + ",2.3.1,1.2," + imei);
                break;
            case "ModemStatus":
                lines.add("EASY-ModemStatus:" + easyStatus);
                break;
            case "Attach":
                if (args == null || !args.matches("0|\\d{5,6}")) {
                    result = "Incorrect";
                } else if (stat != 0) {
                    result = "InvalidState";
                } else {
                    cfun = 1;
                    register(args.equals("0") ? null : args);
                }
                break;
            case "Detach":
                if (stat == 0) {
                    result = "InvalidState";
                } else {
                    lines.add("EASY~ModemStatus:Detaching");
                    easyStatus = "Detaching";
                    regGeneration++;
                    later(500, () -> {
                        cfun = 0;
                        setStat(0);
                    });
                }
                break;
            case "Abort":
                if (stat != 2) {
                    result = "InvalidState";
                } else {
                    cfun = 0;
                    deregister();
                }
                break;
            case "CellInfo":
                if (stat != 1) {
                    result = "InvalidState";
                } else {
                    sample();
                    int connected = rrc() ? 1 : 0;
                    lines.add("EASY-CellInfo:" + cellId + ",162,6300," + Math.round(rsrp) + "," + Math.round(rsrq) + ","
                            + Math.round(rssi) + "," + Math.round(snr) + "," + ecl() + "," + TAC + ",262,02," + txPower + ","
                            + txTime + "," + rxTime + "," + txBytes + "," + rxBytes + "," + connected + "," + bars() + ","
                            + seconds(assignedT3412(), true) + "," + seconds(assignedT3324(), false));
                }
                break;
            case "TX":
                result = easyTransmit(args);
                break;
            case "Mode":
                // The board hands its port to the module: from now on an AT modem of the SARA-N2 family.
                later(0, () -> {
                    easy = false;
                    ceregN = 0;
                    deregister();
                    cfun = 0;
                    log("switched to AT mode as " + model);
                });
                break;
            default:
                result = "NotSupported";
        }
        lines.add("EASY#" + id + ":" + result);
        return reply(lines.subList(0, lines.size() - 1), lines.get(lines.size() - 1));
    }

    String easyTransmit(String args) {
        Matcher m = args == null ? null : Pattern.compile("([^,]+),(\\d+),(\\d+),(.*)", Pattern.DOTALL).matcher(args);
        if (m == null || !m.matches() || Integer.parseInt(m.group(3)) != m.group(4).length() || m.group(4).isEmpty()) {
            return "Incorrect";
        }
        if (stat != 1) {
            return "InvalidState";
        }
        Sock socket = sockets.containsKey(0) ? sockets.get(0) : openSocket(0, true);
        byte[] data = m.group(4).getBytes(StandardCharsets.ISO_8859_1);
        try {
            socket.send(m.group(1), Integer.parseInt(m.group(2)), data);
        } catch (IOException | RuntimeException e) {
            log("send failed: " + e);
            return "TxFailure";
        }
        activity(data.length + 28, 0);
        return "Success";
    }

    /** Seconds of a GPRS timer 3 (T3412) or 2 (T3324) given as 8 bits. */
    static long seconds(String timer, boolean timer3) {
        long[] units = timer3 ? new long[]{600, 3600, 36000, 2, 30, 60, 1152000, 0} : new long[]{2, 60, 360, 60, 60, 60, 60, 0};
        return units[Integer.parseInt(timer.substring(0, 3), 2)] * Integer.parseInt(timer.substring(3), 2);
    }

    // ================================================================== SIM and encryption applet

    String csim(List<String> p) {
        if (p.size() != 2 || number(p.get(0)) != p.get(1).length() || p.get(1).length() < 8
                || p.get(1).length() % 2 != 0 || !p.get(1).matches("[0-9A-F]*")) {
            return null;
        }
        String response = hex(apdu(hexBytes(p.get(1))));
        return ok("+CSIM: " + response.length() + ",\"" + response + "\"");
    }

    /** One APDU to the SIM; returns response data and status word. */
    byte[] apdu(byte[] c) {
        int cla = c[0] & 0xFF, ins = c[1] & 0xFF, p1 = c[2] & 0xFF, p2 = c[3] & 0xFF, channel = cla & 0x03;
        byte[] data = c.length > 5 ? Arrays.copyOfRange(c, 5, c.length) : new byte[0];
        if (c.length > 5 && (c[4] & 0xFF) != data.length) {
            return sw(0x6700);
        }
        if (!channelOpen[channel]) {
            return sw(0x6881);
        }
        switch (ins) {
            case 0x70:                                      // MANAGE CHANNEL
                if (p1 == 0x00) {
                    for (int n = 1; n < 4; n++) {
                        if (!channelOpen[n]) {
                            channelOpen[n] = true;
                            selected[n] = false;
                            return withSw(new byte[]{(byte) n}, 0x9000);
                        }
                    }
                    return sw(0x6A81);
                }
                int close = p2 == 0 ? channel : p2;
                if (p1 != 0x80 || close < 1 || close > 3 || !channelOpen[close]) {
                    return sw(0x6881);
                }
                channelOpen[close] = false;
                selected[close] = false;
                return sw(0x9000);
            case 0xA4:                                      // SELECT by AID
                if (p1 != 0x04) {
                    return sw(0x6A86);
                }
                selected[channel] = applet && hex(data).equals(APPLET_AID);
                return sw(selected[channel] ? 0x9000 : 0x6A82);
            case 0xC0:                                      // GET RESPONSE
                if (pending == null) {
                    return sw(0x6985);
                }
                if (c.length != 5 || (c[4] & 0xFF) != pending.length) {
                    return sw(0x6C00 | pending.length);
                }
                byte[] answer = pending;
                pending = null;
                return withSw(answer, 0x9000);
            case 0xB1:                                      // encrypt a part (P1 80 = last part)
                if ((cla & 0x80) == 0 || !selected[channel]) {
                    return sw(0x6985);
                }
                if (data.length == 0 || data.length % 8 != 0) {
                    return sw(0x6700);
                }
                return encrypt(data, p1 == 0x80);
            case 0xB2:                                      // encryption info of the last message
                if ((cla & 0x80) == 0 || !selected[channel] || info == null) {
                    return sw(0x6985);
                }
                return withSw(info, 0x9000);
            default:
                return sw(0x6D00);
        }
    }

    byte[] encrypt(byte[] plain, boolean last) {
        try {
            if (encryption == null) {
                counter++;
                random.nextBytes(nonce);
                byte[] seed = counterBytes();
                seed[6] ^= nonce[0];
                seed[7] ^= nonce[1];
                encryption = Cipher.getInstance("DESede/CBC/NoPadding");
                encryption.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(encKey, "DESede"), new IvParameterSpec(ecb(encKey, seed)));
                cipherText = new ByteArrayOutputStream();
            }
            byte[] part = last ? encryption.doFinal(plain) : encryption.update(plain);
            cipherText.write(part);
            if (last) {
                encryption = null;
                ByteArrayOutputStream mac = new ByteArrayOutputStream();
                mac.write(counterBytes());
                mac.write(nonce);
                mac.write(cipherText.toByteArray());
                ByteArrayOutputStream result = new ByteArrayOutputStream();
                result.write(hexBytes(efImsi()));
                result.write(Arrays.copyOf(ecb(encKey, new byte[8]), 3));
                result.write(Arrays.copyOf(ecb(macKey, new byte[8]), 3));
                result.write(counterBytes());
                result.write(nonce);
                result.write(cmac(macKey, mac.toByteArray()));
                info = result.toByteArray();
            }
            pending = part;
            return sw(0x6100 | (part.length & 0xFF));
        } catch (Exception e) {
            log("encryption failed: " + e);
            encryption = null;
            return sw(0x6F00);
        }
    }

    byte[] counterBytes() {
        byte[] bytes = new byte[8];
        for (int i = 0; i < 8; i++) {
            bytes[i] = (byte) (counter >>> (56 - 8 * i));
        }
        return bytes;
    }

    /** EF_IMSI layout (3GPP TS 31.102): length byte, then the digits in swapped nibbles after the parity nibble. */
    String efImsi() {
        String digits = (imsi.length() % 2 == 1 ? "9" : "1") + imsi;
        StringBuilder s = new StringBuilder(String.format("%02X", digits.length() / 2));
        for (int i = 0; i < digits.length(); i += 2) {
            s.append(digits.charAt(i + 1)).append(digits.charAt(i));
        }
        return s.toString();
    }

    static byte[] ecb(byte[] key, byte[] block) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
        return cipher.doFinal(block);
    }

    /** CMAC (NIST SP 800-38B) with triple DES, 64-bit blocks. */
    static byte[] cmac(byte[] key, byte[] message) throws Exception {
        byte[] k1 = doubled(ecb(key, new byte[8])), k2 = doubled(k1);
        int blocks = Math.max(1, (message.length + 7) / 8);
        boolean complete = message.length > 0 && message.length % 8 == 0;
        byte[] last = Arrays.copyOfRange(message, (blocks - 1) * 8, blocks * 8);
        if (!complete) {
            last[message.length - (blocks - 1) * 8] = (byte) 0x80;
        }
        byte[] x = new byte[8];
        for (int b = 0; b < blocks; b++) {
            byte[] block = b == blocks - 1 ? last : Arrays.copyOfRange(message, b * 8, b * 8 + 8);
            for (int i = 0; i < 8; i++) {
                x[i] ^= block[i] ^ (b == blocks - 1 ? (complete ? k1 : k2)[i] : 0);
            }
            x = ecb(key, x);
        }
        return x;
    }

    static byte[] doubled(byte[] block) {
        byte[] result = new byte[8];
        for (int i = 0; i < 8; i++) {
            result[i] = (byte) (block[i] << 1 | (i < 7 ? (block[i + 1] & 0xFF) >>> 7 : 0));
        }
        if ((block[0] & 0x80) != 0) {
            result[7] ^= 0x1B;
        }
        return result;
    }

    static byte[] sw(int word) {
        return new byte[]{(byte) (word >> 8), (byte) word};
    }

    static byte[] withSw(byte[] data, int word) {
        byte[] result = Arrays.copyOf(data, data.length + 2);
        result[data.length] = (byte) (word >> 8);
        result[data.length + 1] = (byte) word;
        return result;
    }

    // ================================================================== firmware download (XMODEM-CRC)

    String ufwupd(int type) {
        if (type != 3) {
            return null;
        }
        xmodem = true;
        xmodemStarted = false;
        packetLength = 0;
        expectedBlock = 1;
        cTries = 0;
        lastByte = lastC = System.currentTimeMillis() - 700;
        download = new ByteArrayOutputStream();
        later(250, this::xmodemTick);
        return ok("+UFWUPD: ONGOING");
    }

    /** Receiver side timing: 'C' each second until the first block, NAK after a stalled block. */
    void xmodemTick() {
        if (!xmodem) {
            return;
        }
        long now = System.currentTimeMillis();
        if (!xmodemStarted && now - lastC >= 1000) {
            if (++cTries > 60) {
                log("no XMODEM sender, download given up");
                xmodem = false;
                return;
            }
            lastC = now;
            writeByte('C');
        } else if (xmodemStarted && packetLength > 0 && now - lastByte > 1000) {
            packetLength = 0;
            writeByte(NAK);
        } else if (xmodemStarted && now - lastByte > 60000) {
            log("XMODEM sender silent, download given up");
            xmodem = false;
            return;
        }
        later(250, this::xmodemTick);
    }

    void xmodemByte(int b) {
        lastByte = System.currentTimeMillis();
        if (packetLength == 0) {
            if (b == SOH) {
                xmodemStarted = true;
                packet[packetLength++] = (byte) b;
            } else if (b == EOT && xmodemStarted) {
                writeByte(ACK);
                xmodem = false;
                firmwareReceived();
            } else if (b == CAN) {
                xmodem = false;
                log("XMODEM cancelled by the sender");
            }
            return;
        }
        packet[packetLength++] = (byte) b;
        if (packetLength < 133) {
            return;
        }
        packetLength = 0;
        int block = packet[1] & 0xFF, complement = packet[2] & 0xFF;
        int crc = (packet[131] & 0xFF) << 8 | packet[132] & 0xFF;
        if ((block ^ complement) != 0xFF || crc != crc16(packet, 3, 128)) {
            log("block " + block + " bad, NAK");
            writeByte(NAK);
        } else if (block == ((expectedBlock - 1) & 0xFF)) {
            writeByte(ACK);                                 // repeated block, already stored
        } else if (block != (expectedBlock & 0xFF)) {
            log("block " + block + " out of sequence, cancelled");
            writeByte(CAN);
            writeByte(CAN);
            xmodem = false;
        } else {
            download.write(packet, 3, 128);
            expectedBlock++;
            writeByte(ACK);
        }
    }

    static int crc16(byte[] data, int offset, int length) {
        int crc = 0;
        for (int i = offset; i < offset + length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? crc << 1 ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }

    /** Keeps the file without the trailing SUB padding and takes the version it names ("version=..."). */
    void firmwareReceived() {
        byte[] data = download.toByteArray();
        int length = data.length;
        while (length > 0 && data[length - 1] == 0x1A) {
            length--;
        }
        data = Arrays.copyOf(data, length);
        Path file = runDir.resolve("firmware-" + imei + ".bin");
        try {
            Files.createDirectories(runDir);
            Files.write(file, data);
        } catch (IOException e) {
            log("cannot keep firmware: " + e);
        }
        // Nothing is installed. The new version is read from a version= line in the received data,
        // for example version=L0.0.00.00.05.09,A.02.05. Without one, the last number of the
        // current firmware is raised, L0.0.00.00.05.08 becoming L0.0.00.00.05.09. A real module
        // installs the image it received.
        Matcher m = Pattern.compile("version=([^\\r\\n]+)").matcher(new String(data, StandardCharsets.ISO_8859_1));
        if (m.find()) {
            String[] version = m.group(1).trim().split(",");
            newFirmware = version[0].trim();
            newApplication = version.length > 1 ? version[1].trim() : application;
        } else {
            Matcher last = Pattern.compile("(\\d+)$").matcher(firmware);
            newFirmware = last.find() ? firmware.substring(0, last.start())
                    + String.format("%0" + last.group(1).length() + "d", Integer.parseInt(last.group(1)) + 1) : firmware + ".1";
            newApplication = application;
        }
        firmwareReady = true;
        log("firmware received: " + data.length + " bytes in " + file + ", version " + newFirmware + "," + newApplication);
    }

    String ufwinstall() {
        if (!firmwareReady) {
            return error(3);
        }
        later(500, () -> restart(installMs, link != null, -1));
        return ok();
    }
}
