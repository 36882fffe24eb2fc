/*
 * ScoreServer: a stand-in for the game's online score server (not part of the game; JDK only).
 *
 *   java stubs/ScoreServer.java [port] [marketing text ...]
 *
 * Listens on 127.0.0.1, port 8080 by default. The game asks for http://highscores.example:8080/fb/HS;
 * the emulator started with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port> sends that request here.
 *
 * GET /fb/HS?name=NAME&score=SCORE&language=0..4 keeps the score in memory (the best one of each name)
 * and answers with the reply GameState parses:
 *
 *   SUCCESFULL RESPONSE
 *   NAME SCORE}            the top five, best first; "- -1}" fills an empty row (the game hides it)
 *   {position}RANK}        the rank of that name, 1 = first
 *   {marketing}TEXT}       the marketing line
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {

    static final Map<String, Integer> best = new HashMap<>();
    static String marketing = "THANKS FOR PLAYING";

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        if (args.length > 1) {
            marketing = String.join(" ", List.of(args).subList(1, args.length));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/fb/HS", ScoreServer::handle);
        server.start();
        System.out.println("ScoreServer (stand-in score server) on 127.0.0.1:" + port);
    }

    static synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String name = params.getOrDefault("name", "").trim();
        int score = Integer.parseInt(params.getOrDefault("score", "0"));
        System.out.println("name=" + name + " score=" + score + " language=" + params.get("language"));
        best.merge(name, score, Math::max);

        List<String> table = new ArrayList<>(best.keySet());
        table.sort((a, b) -> best.get(b) - best.get(a));
        StringBuilder reply = new StringBuilder("SUCCESFULL RESPONSE\n");
        for (int i = 0; i < 5; i++) {
            reply.append(i < table.size() ? table.get(i) + " " + best.get(table.get(i)) : "- -1").append("}\n");
        }
        reply.append("{position}").append(table.indexOf(name) + 1).append("}\n");
        reply.append("{marketing}").append(marketing).append("}\n");

        byte[] bytes = reply.toString().getBytes(StandardCharsets.ISO_8859_1);
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
