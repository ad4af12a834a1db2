// Stand-in for the app's backend server (a whole server, not rebuilt here): a small HTTP server on
// a loopback port that checks and decrypts the app's requests, answers each request code from a
// JSON file of a data folder, keeps every decoded request, and stores and serves uploaded files.
package com.zendetra.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;

/**
 * Data folder layout: {@code <code>.json} holds the whole answer to request code {@code <code>}
 * ({"status": "200", "result": …, "msg": …, "extra": …}); {@code files/} holds the files served
 * under the file URL, uploads included (they are stored as {@code files/upload/<name>}); each
 * decoded request is appended to {@code requests.log} as one JSON line.
 *
 * <p>Run: {@code java … com.zendetra.backend.BackendServer <port> <data folder>}.
 */
public class BackendServer {
    /** The public half of the project's key pair; the private half is the app's rsa_private_key. */
    public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCX1VkLSBqrQC6SgnBpyvOQQu3KrX0NnihHl8HAl6s00P8xWdS/6Irhi9hZ21jfoX0ZDJxVFUS+gnSNwAgef0GboZvYlH6WIPff4CQCR3ez0REuUrlep3m29wGDr7t35Sp6akIplp4VE9Ft9JKERD8cl/OvS4008xoUn2elLXjmlQIDAQAB";

    /** One decoded request. */
    public static class Request {
        public final String code;
        public final String data;
        public final JsonObject body;
        /** The stored path of the uploaded file, for an upload; null otherwise. */
        public final String file;

        Request(JsonObject body, String file) {
            this.body = body;
            this.code = body.has("appid") ? body.get("appid").getAsString() : null;
            this.data = body.has("data") ? body.get("data").getAsString() : null;
            this.file = file;
        }
    }

    private final File dataDir;
    private final PublicKey publicKey;
    private final List<Request> requests = new ArrayList<Request>();
    private HttpServer server;

    public BackendServer(File dataDir) throws Exception {
        this.dataDir = dataDir;
        this.publicKey = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(PUBLIC_KEY)));
    }

    /** Starts on the given loopback port (0 takes a free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    public synchronized List<Request> getRequests() {
        return new ArrayList<Request>(requests);
    }

    /** The last request with the given code, or null. */
    public synchronized Request lastRequest(String code) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (code.equals(requests.get(i).code)) {
                return requests.get(i);
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                serveFile(exchange);
                return;
            }
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> fields = new HashMap<String, String>();
            String stored = null;
            if (type != null && type.startsWith("multipart/form-data")) {
                stored = parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), fields);
            } else {
                for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            }
            String cipher = fields.get("cipher");
            String sign = fields.get("sign");
            if (cipher == null || sign == null || !verify(cipher, sign)) {
                send(exchange, 403, "bad signature");
                return;
            }
            Request request = new Request(JsonParser.parseString(decrypt(cipher)).getAsJsonObject(), stored);
            keep(request);
            send(exchange, 200, answer(request.code));
        } catch (Exception e) {
            send(exchange, 400, String.valueOf(e));
        }
    }

    private String answer(String code) throws IOException {
        File file = new File(dataDir, code + ".json");
        if (code != null && file.isFile()) {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        }
        JsonObject error = new JsonObject();
        error.addProperty("status", "300");
        error.addProperty("result", "");
        error.addProperty("msg", "no answer for request code " + code);
        error.addProperty("extra", "");
        return error.toString();
    }

    private synchronized void keep(Request request) throws IOException {
        requests.add(request);
        JsonObject line = request.body.deepCopy();
        if (request.file != null) {
            line.addProperty("file", request.file);
        }
        Writer log = new java.io.OutputStreamWriter(new FileOutputStream(new File(dataDir, "requests.log"), true), StandardCharsets.UTF_8);
        log.write(line + "\n");
        log.close();
    }

    private boolean verify(String cipher, String sign) throws Exception {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(publicKey);
        signature.update(cipher.getBytes(StandardCharsets.UTF_8));
        return signature.verify(Base64.getUrlDecoder().decode(sign));
    }

    private String decrypt(String cipherText) throws Exception {
        byte[] bytes = Base64.getUrlDecoder().decode(cipherText);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, publicKey);
        int block = ((RSAPublicKey) publicKey).getModulus().bitLength() / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < bytes.length; offset += block) {
            out.write(cipher.doFinal(bytes, offset, Math.min(block, bytes.length - offset)));
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Puts the text parts into fields and stores the file part; returns its stored path. */
    private String parseMultipart(byte[] body, String boundary, Map<String, String> fields) throws IOException {
        String stored = null;
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = text.indexOf(delimiter);
        while (pos >= 0) {
            int start = pos + delimiter.length();
            if (text.startsWith("--", start)) {
                break;
            }
            int headerEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf("\r\n" + delimiter, headerEnd);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = text.substring(start, headerEnd);
            String name = attribute(headers, "name");
            String filename = attribute(headers, "filename");
            byte[] content = text.substring(headerEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            if (filename != null) {
                stored = "upload/" + UUID.randomUUID() + "_" + new File(filename).getName();
                File target = new File(dataDir, "files/" + stored);
                target.getParentFile().mkdirs();
                Files.write(target.toPath(), content);
            } else if (name != null) {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next + 2;
        }
        return stored;
    }

    private static String attribute(String headers, String key) {
        int at = headers.indexOf("; " + key + "=\"");
        if (at < 0) {
            return null;
        }
        int from = at + key.length() + 4;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        File root = new File(dataDir, "files");
        File file = new File(root, URLDecoder.decode(exchange.getRequestURI().getPath(), "UTF-8"));
        if (!file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator) || !file.isFile()) {
            send(exchange, 404, "not found");
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        BackendServer server = new BackendServer(new File(args[1]));
        System.out.println("backend stand-in on 127.0.0.1:" + server.start(port) + ", data in " + args[1]);
    }
}
