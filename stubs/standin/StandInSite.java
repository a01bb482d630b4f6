/*
 * Stand-in for the institute's web sites (www.coaching-site.example, www.college.example,
 * www.institute.example, www.lnepatna.org), which cannot be reached from the build machine.
 *
 * A small HTTPS proxy endpoint on a loopback port: the JVM's https.proxyHost/https.proxyPort
 * settings send the app's requests here. Each "CONNECT host:443" is answered with 200, the socket
 * is turned into a server-side TLS socket with the default key store's certificate
 * (javax.net.ssl.keyStore, made at build time for the four hosts), and the GET that follows is
 * answered with the file <site root>/<host><path> (index.html for a folder), or 404 when there is
 * no such file.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class StandInSite implements Closeable {

    private final Path root;
    private final ServerSocket server;

    /** Starts serving the pages under root on a free loopback port. */
    public StandInSite(Path root) throws IOException {
        this.root = root;
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accepting = new Thread(this::accept, "stand-in site");
        accepting.setDaemon(true);
        accepting.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void accept() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                serve(socket);
            } catch (IOException e) {
                if (!server.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void serve(Socket socket) throws IOException {
        // "CONNECT www.lnepatna.org:443 HTTP/1.1"
        String host = requestLine(socket.getInputStream()).split(" ")[1].split(":")[0];
        socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, host, 443, true);
        tls.setUseClientMode(false);
        // "GET /contact_us HTTP/1.1"
        String path = requestLine(tls.getInputStream()).split(" ")[1];
        Path file = root.resolve(host + path);
        if (Files.isDirectory(file)) {
            file = file.resolve("index.html");
        }
        byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : "Not found".getBytes(StandardCharsets.US_ASCII);
        String status = Files.isRegularFile(file) ? "200 OK" : "404 Not Found";
        OutputStream out = tls.getOutputStream();
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: text/html; charset=UTF-8\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
        tls.close();
    }

    /** Reads a request head up to its blank line, byte by byte so that nothing after it is taken, and returns its first line. */
    private static String requestLine(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            head.write(b);
            String text = head.toString("US-ASCII");
            if (text.endsWith("\r\n\r\n")) {
                return text.substring(0, text.indexOf("\r\n"));
            }
        }
        throw new IOException("Request head cut short");
    }
}
