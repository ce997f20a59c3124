// Stand-in for the sign-in service SignInActivity posts to (its host cannot be had here): a plain
// HTTP server on 127.0.0.1 that answers the form POST (u = ringID as the app sends it, with its
// "21" prefix; p = password) at /rac/signin with {"sucs":true} when its accounts file holds that
// pair, else {"sucs":false}. Accounts file: one "ringID password" a line, '#' starts a comment.
// Start: java -cp target/test-classes com.bridaria.ringstudio.stubs.SignInServer
//        stubs/signin/accounts.txt [port], then run the app with
//        -Dringstudio.signin.url=http://127.0.0.1:<port>/rac/signin
package com.bridaria.ringstudio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SignInServer {

    private final HttpServer server;
    private final File accountsFile;
    /** The form fields of each request received, in order. */
    private final List<Map<String, String>> received = new CopyOnWriteArrayList<>();

    public SignInServer(File accountsFile, int port) throws IOException {
        this.accountsFile = accountsFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/rac/signin", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/rac/signin";
    }

    public List<Map<String, String>> received() {
        return received;
    }

    private void answer(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
        received.add(form);
        String password = accounts().get(form.get("u"));
        boolean success = password != null && password.equals(form.get("p"));
        byte[] body = ("{\"sucs\":" + success + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Read on every request, so edits to the file take effect at once. */
    private Map<String, String> accounts() throws IOException {
        Map<String, String> accounts = new HashMap<>();
        for (String line : Files.readAllLines(accountsFile.toPath(), StandardCharsets.UTF_8)) {
            String[] parts = line.replaceAll("#.*", "").trim().split("\\s+");
            if (parts.length == 2) {
                accounts.put(parts[0], parts[1]);
            }
        }
        return accounts;
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        SignInServer server = new SignInServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        server.start();
        System.out.println("sign-in stand-in at " + server.url());
    }
}
