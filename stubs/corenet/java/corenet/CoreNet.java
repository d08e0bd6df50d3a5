/*
 * Stand-in for the work of the corenet native library: an HTTP file server and a block
 * downloader. corenet.c forwards importjni's natives here; results go back through
 * com.example.libevent2.CallbackFunction as the library reports them.
 */
package corenet;

import com.example.libevent2.CallbackFunction;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves files over HTTP from a shared folder and downloads URLs in ranged blocks on daemon
 * threads, reporting events through CallbackFunction codes. runStartHttpServer binds a listening
 * socket if none is open, falling back to any free port when 4331 is taken, and reports 107 with
 * the bound port. Each accepted connection gets its own thread, which looks up the request path
 * through Redirect_to_find, falls back to sharePath when that gives null, and answers a single
 * byte range with 206. runDownload puts an int[] state for its source URL in the shared downloads
 * map and reports progress as 106 and then its final code. runStopDownload and runCancleDownload
 * set that state to 101 or 102, which the copy loop checks between reads; for a URL not in the
 * map, the code is reported at once.
 */
public class CoreNet {
    private static final int DEFAULT_PORT = 4331;
    private static final int RUNNING = 0, STOP = 101, CANCEL = 102;
    private static ServerSocket server;
    private static volatile String sharePath = "/";
    private static final Map<String, int[]> downloads = new HashMap<String, int[]>();

    // ---- server ----

    public static synchronized void runStartHttpServer(String share) throws IOException {
        sharePath = share;
        if (server == null || server.isClosed()) {
            try {
                server = new ServerSocket(DEFAULT_PORT);
            } catch (IOException taken) {
                server = new ServerSocket(0);
            }
            final ServerSocket listening = server;
            Thread accept = new Thread(() -> {
                while (!listening.isClosed()) {
                    try {
                        final Socket socket = listening.accept();
                        Thread t = new Thread(() -> serve(socket), "corenet-http");
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException closed) {
                        return;
                    }
                }
            }, "corenet-accept");
            accept.setDaemon(true);
            accept.start();
        }
        CallbackFunction.Change_the_progress(share, 107, server.getLocalPort(), 0);
    }

    public static synchronized void runStopHttpServer() throws IOException {
        if (server != null) {
            server.close();
            server = null;
        }
        CallbackFunction.Change_the_progress(null, 108, 0, 0);
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static void serve(Socket socket) {
        try (Socket s = socket; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            String[] request = readLine(in).split(" ");
            String range = null;
            for (String header; !(header = readLine(in)).isEmpty(); ) {
                if (header.toLowerCase().startsWith("range:")) {
                    range = header.substring(6).trim();
                }
            }
            if (request.length < 2) {
                return;
            }
            String key = URLDecoder.decode(request[1].replace("+", "%2B"), "UTF-8");
            String real = CallbackFunction.Redirect_to_find(key);
            File file = real != null ? new File(real) : new File(sharePath, key);
            if (!file.isFile()) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            long total = file.length(), start = 0, end = total - 1;
            Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range);
            boolean partial = m != null && m.matches();
            if (partial) {
                if (!m.group(1).isEmpty()) {
                    start = Long.parseLong(m.group(1));
                    if (!m.group(2).isEmpty()) {
                        end = Math.min(end, Long.parseLong(m.group(2)));
                    }
                } else if (!m.group(2).isEmpty()) {
                    start = Math.max(0, total - Long.parseLong(m.group(2)));
                }
            }
            String head = (partial ? "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + start + "-" + end + "/" + total + "\r\n"
                    : "HTTP/1.1 200 OK\r\n") + "Content-Length: " + Math.max(0, end - start + 1)
                    + "\r\nContent-Type: application/octet-stream\r\nConnection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.US_ASCII));
            String dev = s.getInetAddress().getHostAddress();
            try (RandomAccessFile data = new RandomAccessFile(file, "r")) {
                data.seek(start);
                byte[] buffer = new byte[64 * 1024];
                for (long pos = start; pos <= end; ) {
                    int n = data.read(buffer, 0, (int) Math.min(buffer.length, end - pos + 1));
                    if (n < 0) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    pos += n;
                    CallbackFunction.onTransportUpdata(dev, key, start, pos, total);
                }
            }
        } catch (IOException e) {
            // The client went away.
        }
    }

    // ---- downloader ----

    public static void runDownload(final String name, final int blocknums, final String from, final String to) {
        final int[] state = { RUNNING };
        synchronized (downloads) {
            downloads.put(from, state);
        }
        Thread t = new Thread(() -> {
            int code = download(blocknums, from, to, state);
            synchronized (downloads) {
                downloads.remove(from, state);
            }
            CallbackFunction.Change_the_progress(from, code, 0, 0);
        }, "corenet-download");
        t.setDaemon(true);
        t.start();
    }

    private static HttpURLConnection open(URL url, long start, long end) throws IOException {
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(15000);
        c.setRequestProperty("Range", "bytes=" + start + "-" + end);
        return c;
    }

    /** Downloads in blocknums ranges; returns the final code (103 OK, 104 failed, 105 no connection, 101, 102). */
    private static int download(int blocknums, String from, String to, int[] state) {
        File target;
        URL url;
        try {
            URL raw = new URL(from);
            url = new URI(raw.getProtocol(), null, raw.getHost(), raw.getPort(), raw.getPath(), null, null).toURL();
            target = new File(to, new File(raw.getPath()).getName());
        } catch (Exception e) {
            return 104;
        }
        long total;
        try {
            HttpURLConnection probe = open(url, 0, 0);
            int status = probe.getResponseCode();
            String contentRange = probe.getHeaderField("Content-Range");
            probe.getInputStream().close();
            if (status / 100 != 2) {
                return 104;
            }
            total = contentRange != null ? Long.parseLong(contentRange.substring(contentRange.indexOf('/') + 1))
                    : probe.getContentLengthLong();
        } catch (java.net.ConnectException | java.net.UnknownHostException | java.net.SocketTimeoutException e) {
            return 105;
        } catch (IOException | NumberFormatException e) {
            return 104;
        }
        target.getParentFile().mkdirs();
        long block = Math.max(1, (total + Math.max(1, blocknums) - 1) / Math.max(1, blocknums));
        long done = 0;
        try (RandomAccessFile out = new RandomAccessFile(target, "rw")) {
            out.setLength(total);
            for (long start = 0; start < total; start += block) {
                HttpURLConnection c = open(url, start, Math.min(total, start + block) - 1);
                if (c.getResponseCode() / 100 != 2) {
                    return 104;
                }
                out.seek(start);
                try (InputStream in = c.getInputStream()) {
                    byte[] buffer = new byte[32 * 1024];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        if (state[0] != RUNNING) {
                            break;
                        }
                        out.write(buffer, 0, n);
                        done += n;
                        CallbackFunction.Change_the_progress(from, 106, done, total);
                    }
                }
                if (state[0] != RUNNING) {
                    break;
                }
            }
        } catch (IOException e) {
            return state[0] == RUNNING ? 104 : state[0];
        }
        if (state[0] == CANCEL) {
            target.delete();
        }
        return state[0] == RUNNING ? 103 : state[0];
    }

    public static void runStopDownload(String httpuri) {
        end(httpuri, STOP);
    }

    public static void runCancleDownload(String httpuri) {
        end(httpuri, CANCEL);
    }

    /** Ends a running download with that code; one that is not running is reported at once. */
    private static void end(String httpuri, int code) {
        synchronized (downloads) {
            int[] state = downloads.get(httpuri);
            if (state != null) {
                state[0] = code;
                return;
            }
        }
        CallbackFunction.Change_the_progress(httpuri, code, 0, 0);
    }
}
