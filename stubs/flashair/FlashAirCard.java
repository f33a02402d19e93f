/*
 * FlashAir カードの代わり (スタブ)。本物のカードではない。
 * ループバックの指定ポートで upload.cgi に答える:
 *   GET  /upload.cgi?...&UPDIR=/<フォルダー>  → UPDIR を覚えて SUCCESS を返す
 *   POST /upload.cgi (multipart/form-data)   → ファイルを <保存フォルダー>/<UPDIR>/<ファイル名> に置く
 * 起動: java stubs/flashair/FlashAirCard.java <ポート> <保存フォルダー>
 */
package flashair;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FlashAirCard {
    private final HttpServer m_Server;
    private final File m_Root;
    private String m_UpDir = "";

    public FlashAirCard(int port, File root) throws IOException {
        m_Root = root;
        m_Server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        m_Server.createContext("/upload.cgi", this::handle);
        m_Server.start();
    }

    public int getPort() {
        return m_Server.getAddress().getPort();
    }

    public void stop() {
        m_Server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        if (exchange.getRequestMethod().equals("POST")) {
            code = save(exchange.getRequestHeaders().getFirst("Content-Type"), exchange.getRequestBody().readAllBytes()) ? 200 : 400;
        } else {
            String query = exchange.getRequestURI().getRawQuery();
            // Only UPDIR is read here. Other upload.cgi query parameters that a FlashAir card
            // handles, such as FTIME or WRITEPROTECT, are ignored, and the request is still
            // answered with SUCCESS.
            for (String param : query == null ? new String[0] : query.split("&")) {
                if (param.startsWith("UPDIR=")) {
                    m_UpDir = URLDecoder.decode(param.substring(6), StandardCharsets.UTF_8);
                }
            }
        }
        byte[] body = (code == 200 ? "SUCCESS" : "ERROR").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // multipart/form-data からファイル部分を取り出して保存する
    private boolean save(String contentType, byte[] body) throws IOException {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return false;
        }
        byte[] boundary = ("--" + contentType.substring(b + 9)).getBytes(StandardCharsets.ISO_8859_1);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String mark = new String(boundary, StandardCharsets.ISO_8859_1);
        for (int start = text.indexOf(mark); start >= 0; start = text.indexOf(mark, start + mark.length())) {
            int headerEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf("\r\n" + mark, start + mark.length());
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String header = text.substring(start, headerEnd);
            int f = header.indexOf("filename=\"");
            if (f < 0) {
                continue;
            }
            String name = header.substring(f + 10, header.indexOf('"', f + 10));
            File dir = new File(m_Root, m_UpDir);
            dir.mkdirs();
            byte[] data = new byte[next - headerEnd - 4];
            System.arraycopy(body, headerEnd + 4, data, 0, data.length);
            Files.write(new File(dir, new File(name).getName()).toPath(), data);
            return true;
        }
        return false;
    }

    public static void main(String[] args) throws IOException {
        new FlashAirCard(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("FlashAir stand-in on localhost:" + args[0] + " -> " + args[1]);
    }
}
