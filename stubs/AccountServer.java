// Stand-in for the game's account server, which is not rebuilt here: it keeps user names in memory
// and answers a register form POST. Run: java stubs/AccountServer.java [port], default 8080.

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class AccountServer {
    public static void main(String[] args) throws Exception {
        Set<String> usernames = new HashSet<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(args.length > 0 ? Integer.parseInt(args[0]) : 8080), 0);
        server.createContext("/register", exchange -> {
            String username = null;
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                if (pair.startsWith("Username=")) {
                    username = URLDecoder.decode(pair.substring(9), StandardCharsets.UTF_8);
                }
            }
            // the default executor runs one exchange at a time
            String answer = !usernames.add(username) ? "{\"Status\":\"0\",\"Code\":\"401\"}"
                    : "{\"Status\":\"1\",\"Code\":\"100\",\"Access_token\":\"" + UUID.randomUUID() + "\",\"Uid\":\"" + (10000 + usernames.size()) + "\"}";
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }
}
