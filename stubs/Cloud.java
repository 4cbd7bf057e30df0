// Stand-in for the maker's cloud: the UDP servers behind the addresses in model/Server.java, which
// take the datagrams the modems send for the program; not the real service.
//
// Run: java stubs/Cloud.java [--host 127.0.0.1] [--ports 9876,40003] [--log stubs/run/cloud.log]
// Each datagram is checked against the program's envelope, "<IMEI>?b=[...]" or the ciphered
// "<IMEI>?e=<6 hex>&im=<18 hex>&co=<16 hex>&b=[...]", answered with exactly three ASCII digits
// (204 when well-formed, 400 otherwise) and appended to the log as one line:
//   <time> port=<port> from=<ip:port> answer=<code> length=<bytes> payload=<text>
// where the payload keeps printable ASCII and writes other bytes as \xNN.

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class Cloud {

    static final Pattern PLAIN = Pattern.compile("\\d{14,16}\\?b=\\[.*\\]", Pattern.DOTALL);
    static final Pattern CIPHERED = Pattern.compile(
            "\\d{14,16}\\?e=[0-9A-F]{6}&im=[0-9A-F]{18}&co=[0-9A-F]{16}&b=\\[.*\\]", Pattern.DOTALL);

    private final PrintWriter log;

    Cloud(String logPath) throws IOException {
        log = new PrintWriter(new FileWriter(logPath, StandardCharsets.UTF_8, true), true);
    }

    public static void main(String[] args) throws Exception {
        String host = "127.0.0.1", ports = "9876,40003", logPath = "stubs/run/cloud.log";
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--host": host = args[i + 1]; break;
                case "--ports": ports = args[i + 1]; break;
                case "--log": logPath = args[i + 1]; break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        Cloud cloud = new Cloud(logPath);
        List<Thread> threads = new ArrayList<>();
        for (String port : ports.split(",")) {
            DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(host), Integer.parseInt(port)));
            Thread thread = new Thread(() -> cloud.serve(socket), "udp-" + port);
            thread.start();
            threads.add(thread);
        }
        System.out.println("cloud listening on " + host + " ports " + ports + ", log " + logPath);
        for (Thread thread : threads) {
            thread.join();
        }
    }

    void serve(DatagramSocket socket) {
        byte[] buffer = new byte[65535];
        while (true) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.ISO_8859_1);
                String answer = PLAIN.matcher(text).matches() || CIPHERED.matcher(text).matches() ? "204" : "400";
                byte[] reply = answer.getBytes(StandardCharsets.US_ASCII);
                socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                record(socket.getLocalPort(), packet, answer, text);
            } catch (IOException e) {
                System.err.println("cloud: " + e);
            }
        }
    }

    synchronized void record(int port, DatagramPacket packet, String answer, String text) {
        log.println(LocalDateTime.now() + " port=" + port + " from=" + packet.getAddress().getHostAddress() + ":"
                + packet.getPort() + " answer=" + answer + " length=" + packet.getLength() + " payload=" + printable(text));
    }

    static String printable(String text) {
        StringBuilder s = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c >= 0x20 && c < 0x7F && c != '\\') {
                s.append(c);
            } else {
                s.append(String.format("\\x%02X", (int) c));
            }
        }
        return s.toString();
    }
}
