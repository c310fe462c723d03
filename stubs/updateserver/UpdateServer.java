// Stand-in: the update server, on loopback; answers with the release it is given and serves its APK.
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class UpdateServer {
  public static HttpServer start(int port, String version, boolean force, String notice, File apk) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    String apkUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/apk/" + apk.getName();
    server.createContext("/api/checkUpdate", exchange -> send(exchange, ("{\"result\":1,\"data\":{\"newVersion\":" + quote(version)
        + ",\"forceUpdate\":" + force + ",\"newVersionNotice\":" + quote(notice) + ",\"apkUrl\":" + quote(apkUrl) + "}}").getBytes("UTF-8")));
    server.createContext("/apk/" + apk.getName(), exchange -> send(exchange, apk.isFile() ? Files.readAllBytes(apk.toPath()) : null));
    server.start();
    return server;
  }

  private static String quote(String text) {
    return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }

  // a null body answers 404
  private static void send(HttpExchange exchange, byte[] body) throws IOException {
    exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
    exchange.getResponseBody().write(body == null ? new byte[0] : body);
    exchange.close();
  }
}
