// Stand-in for the AWS services the app's S3 uploads and downloads reach (not the real services):
// Cognito Identity's credentials for an unauthenticated identity (GetId, GetCredentialsForIdentity)
// and S3's object store (PUT, GET and HEAD of /<bucket>/<key>: the SDK addresses an IP host
// path-style). The AWS clients always speak HTTPS, so it listens on one TLS port of 127.0.0.1 per
// process, with a self-signed certificate for 127.0.0.1 made by the JDK's keytool when it starts;
// this process's HttpsURLConnection (the SDK's HTTP client) is made to trust it. The SDK finds it
// through a regions file naming this port for both services in REGION, which the system property
// com.amazonaws.regions.RegionUtils.fileOverride points at (set by the caller of start()).
// Objects are kept in memory; ids and keys are made up per identity; signatures are not checked.
package localserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.AlgorithmParameters;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class AwsStandIn {

    /** The region the app's awsconfiguration.json names for its identity pool and bucket. */
    public static final String REGION = "us-east-1";

    private static AwsStandIn running;

    private final HttpsServer server;
    private final Path regionsFile;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    /** identity id -> its credentials (AccessKeyId, SecretKey, SessionToken, Expiration) */
    private final Map<String, Map<String, Object>> identities = new ConcurrentHashMap<>();
    /** "bucket/key" -> the object's bytes */
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    /** The one stand-in of this process, started on first use. */
    public static synchronized AwsStandIn start() throws Exception {
        if (running == null) running = new AwsStandIn();
        return running;
    }

    private AwsStandIn() throws Exception {
        SSLContext tls = selfSignedTls();
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", ex -> {
            try {
                if (ex.getRequestHeaders().containsKey("X-Amz-Target")) cognito(ex);
                else s3(ex);
            } catch (RuntimeException e) {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        });
        server.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        String host = "<Hostname>127.0.0.1:" + server.getAddress().getPort() + "</Hostname>";
        StringBuilder xml = new StringBuilder("<XmlFile><Regions><Region><Name>" + REGION
                + "</Name><Domain>amazonaws.com</Domain>");
        for (String service : new String[]{"s3", "cognito-identity"}) {
            xml.append("<Endpoint><ServiceName>").append(service)
                    .append("</ServiceName><Http>false</Http><Https>true</Https>").append(host).append("</Endpoint>");
        }
        regionsFile = Files.createTempFile("aws-regions", ".xml");
        Files.write(regionsFile, xml.append("</Region></Regions></XmlFile>").toString().getBytes(StandardCharsets.UTF_8));
        regionsFile.toFile().deleteOnExit();
    }

    /** The regions file that names this stand-in as the services' endpoint. */
    public String regionsFile() {
        return regionsFile.toString();
    }

    /** The bytes kept under bucket/key, or null. */
    public byte[] stored(String bucket, String key) {
        return objects.get(bucket + "/" + key);
    }

    /**
     * A key pair for 127.0.0.1 made by keytool into a temp keystore, once per process: a test run
     * loads this class once per Robolectric sandbox, and each copy's stand-in must be trusted by the
     * one HttpsURLConnection of the process (the keystore is deleted when the process ends).
     */
    private static SSLContext selfSignedTls() throws Exception {
        String kept = System.getProperty("localserver.aws.keystore");
        if (kept == null) {
            Path dir = Files.createTempDirectory("aws-standin");
            Path file = dir.resolve("key.p12");
            String pass = Long.toHexString(new SecureRandom().nextLong());
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "aws", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", file.toString(), "-storepass", pass, "-keypass", pass)
                    .redirectErrorStream(true).start();
            String out = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (keytool.waitFor() != 0) throw new IOException("keytool: " + out);
            dir.toFile().deleteOnExit();
            file.toFile().deleteOnExit();
            kept = pass + " " + file;
            System.setProperty("localserver.aws.keystore", kept);
        }
        char[] pass = kept.substring(0, kept.indexOf(' ')).toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(kept.substring(kept.indexOf(' ') + 1)))) {
            keys.load(in, pass);
        }
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("aws", keys.getCertificate("aws"));
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        // The JDK's TLS reads its curves' parameters once, from the first provider of EC parameters;
        // Robolectric puts Conscrypt there, which can't give them: it is set aside while they are read.
        Provider ec = AlgorithmParameters.getInstance("EC").getProvider();
        int at = Arrays.asList(Security.getProviders()).indexOf(ec) + 1;
        boolean aside = !ec.getName().equals("SunEC") && Security.getProvider("SunEC") != null;
        if (aside) Security.removeProvider(ec.getName());
        try {
            tls.createSSLEngine();
        } finally {
            if (aside) Security.insertProviderAt(ec, at);
        }
        return tls;
    }

    /** Cognito Identity's JSON calls, named by X-Amz-Target ("AWSCognitoIdentityService.<op>"). */
    private void cognito(HttpExchange ex) throws IOException {
        String target = ex.getRequestHeaders().getFirst("X-Amz-Target");
        @SuppressWarnings("unchecked")
        Map<String, Object> body = gson.fromJson(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), Map.class);
        Map<String, Object> answer = new HashMap<>();
        String op = target.substring(target.indexOf('.') + 1);
        if (op.equals("GetId")) {
            String id = REGION + ":" + UUID.randomUUID();
            Map<String, Object> credentials = new HashMap<>();
            credentials.put("AccessKeyId", "ASIA" + Long.toHexString(random.nextLong()).toUpperCase());
            credentials.put("SecretKey", Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()));
            credentials.put("SessionToken", Long.toHexString(random.nextLong()));
            credentials.put("Expiration", System.currentTimeMillis() / 1000 + 365L * 24 * 3600);
            identities.put(id, credentials);
            answer.put("IdentityId", id);
        } else if (op.equals("GetCredentialsForIdentity")) {
            Object id = body == null ? null : body.get("IdentityId");
            Map<String, Object> credentials = id == null ? null : identities.get(id);
            if (credentials == null) {
                cognitoError(ex, "ResourceNotFoundException", "Identity '" + id + "' not found.");
                return;
            }
            answer.put("IdentityId", id);
            answer.put("Credentials", credentials);
        } else {
            cognitoError(ex, "UnknownOperationException", op);
            return;
        }
        send(ex, 200, "application/x-amz-json-1.1", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private void cognitoError(HttpExchange ex, String type, String message) throws IOException {
        Map<String, Object> error = new HashMap<>();
        error.put("__type", type);
        error.put("message", message);
        send(ex, 400, "application/x-amz-json-1.1", gson.toJson(error).getBytes(StandardCharsets.UTF_8));
    }

    /** S3 objects at /<bucket>/<key>: PUT keeps the body, GET sends it back, HEAD its headers. */
    private void s3(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(1);
        String method = ex.getRequestMethod();
        if (method.equals("PUT")) {
            byte[] body = ex.getRequestBody().readAllBytes();
            String sha = ex.getRequestHeaders().getFirst("x-amz-content-sha256");
            if (sha != null && sha.startsWith("STREAMING-")) body = unchunk(body);
            objects.put(name, body);
            ex.getResponseHeaders().set("ETag", etag(body));
            send(ex, 200, null, new byte[0]);
            return;
        }
        byte[] object = objects.get(name);
        if (object == null) {
            send(ex, 404, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchKey</Code>"
                    + "<Message>The specified key does not exist.</Message><Key>" + name + "</Key></Error>")
                    .getBytes(StandardCharsets.UTF_8));
            return;
        }
        ex.getResponseHeaders().set("ETag", etag(object));
        if (method.equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(object.length));
            ex.sendResponseHeaders(200, -1);
            return;
        }
        send(ex, 200, "application/octet-stream", object);
    }

    /** The payload of an aws-chunked body: "<hex size>;chunk-signature=...\r\n<data>\r\n" up to size 0. */
    private static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int at = 0;
        while (at < body.length) {
            int eol = at;
            while (body[eol] != '\r') eol++;
            String header = new String(body, at, eol - at, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0], 16);
            if (size == 0) break;
            out.write(body, eol + 2, size);
            at = eol + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static String etag(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder("\"");
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02x", b));
            return hex.append('"').toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
