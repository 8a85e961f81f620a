/*
 * Stand-in for the ad server that the banner-ad library (com.am.adlib) talks to: not the real
 * service, only enough of it to run the library here. For every app id it answers
 * GET /apps/<appId>/get with one small banner page that carries the placement given on the command
 * line in the form BannerInfoProvider.parseHTML reads.
 *
 * Start: java stubs/AdServer.java PORT [LAYOUTY LAYOUTX RULE], for example 8080 b r 1
 * (LAYOUTY t, b or c; LAYOUTX l, r or c; RULE 0 keeps the default placement). Port 0 takes a free one.
 * It listens on 127.0.0.1 and prints the port it listens on.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class AdServer {

    public static void main(String[] args) throws Exception {
        String layoutY = args.length > 1 ? args[1] : "t";
        String layoutX = args.length > 2 ? args[2] : "c";
        String rule = args.length > 3 ? args[3] : "1";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/apps/", exchange -> {
            String[] path = exchange.getRequestURI().getPath().split("/");
            byte[] body = new byte[0];
            int status = 404;
            if (exchange.getRequestMethod().equals("GET") && path.length == 4 && path[3].equals("get")) {
                status = 200;
                body = ("<html><body style=\"margin:0\">"
                        + "<input type=\"hidden\" name=\"layouty\" value=\"" + layoutY + "\">"
                        + "<input type=\"hidden\" name=\"layoutx\" value=\"" + layoutX + "\">"
                        + "<input type=\"hidden\" name=\"rule\" value=\"" + rule + "\">"
                        + "<div style=\"background:#ffd54f;color:#000;text-align:center\">Ad for app " + path[2] + "</div>"
                        + "</body></html>").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            }
            exchange.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("AdServer listening on 127.0.0.1:" + server.getAddress().getPort());
    }
}
