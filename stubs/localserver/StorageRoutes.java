// Stand-in for the cloud file storage the app uploads photos to (not the real service): the STS
// token endpoint of the REST server (UserApi.getAliStsToken) hands out temporary credentials whose
// endpoint is this server itself, and the object store under /<bucket>/ keeps each PUT object as a
// file in a temp folder on this machine and serves it back on GET. The storage SDK addresses an IP
// endpoint path-style (http://127.0.0.1:<port>/<bucket>/<key>). Credentials and signatures are not
// checked.
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import static localserver.LocalServer.rec;

final class StorageRoutes {

    /** The bucket the STS answer names; its objects are served under /BUCKET/. */
    static final String BUCKET = "oss";

    private StorageRoutes() {
    }

    static void register(LocalServer s) {
        s.on("getaliststoken", c -> new LocalServer.Raw(s.gson.toJson(rec(
                "accessKeyId", "STS." + Long.toHexString(s.random.nextLong()),
                "accessKeySecret", Long.toHexString(s.random.nextLong()),
                "securityToken", Long.toHexString(s.random.nextLong()),
                "endpoint", "http://127.0.0.1:" + s.port(),
                "bucketName", BUCKET))));
    }

    /** PUT keeps the body as the object's file, GET sends it back. */
    static void serveObject(Path storage, HttpExchange ex) throws IOException {
        String key = ex.getRequestURI().getPath().substring(BUCKET.length() + 2);
        Path file = storage.resolve(key).normalize();
        byte[] body = new byte[0];
        int status;
        if (!file.startsWith(storage) || key.isEmpty()) {
            status = 400;
        } else if ("PUT".equals(ex.getRequestMethod())) {
            byte[] bytes = ex.getRequestBody().readAllBytes();
            Files.createDirectories(file.getParent());
            Files.write(file, bytes);
            ex.getResponseHeaders().set("ETag", "\"" + md5(bytes) + "\"");
            status = 200;
        } else if ("GET".equals(ex.getRequestMethod()) && Files.isRegularFile(file)) {
            body = Files.readAllBytes(file);
            status = 200;
        } else {
            status = 404;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02X", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
