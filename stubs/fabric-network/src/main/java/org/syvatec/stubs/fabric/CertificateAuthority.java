/*
 * Stand-in for a Fabric CA, not a real one: it knows one enrolment identity and signs its
 * certificate requests with its own key.
 */
package org.syvatec.stubs.fabric;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

import javax.json.Json;
import javax.json.JsonObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;

/**
 * Serves POST /api/v1/enroll with Basic credentials. A known identity gets its certificate
 * request signed (HTTP 201); any other is refused with HTTP 401.
 */
class CertificateAuthority {

    private static final long YEAR = 365L * 24 * 60 * 60 * 1000;

    private final String name;
    private final String user;
    private final String secret;
    private final KeyPair keyPair;
    private final X500Name subject;
    private final String rootCertificatePem;
    private final AtomicLong serial = new AtomicLong(1);
    private final HttpServer server;

    CertificateAuthority(Properties settings) throws Exception {
        name = settings.getProperty("ca.name");
        user = settings.getProperty("ca.user");
        secret = settings.getProperty("ca.secret");
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        // The key pair and root certificate are new on each start and kept only in memory, whereas
        // a Fabric CA keeps its key and certificate in its home directory and reuses them.
        keyPair = generator.generateKeyPair();
        subject = new X500Name("CN=" + name);
        rootCertificatePem = sign(subject, SubjectPublicKeyInfo.getInstance(keyPair.getPublic().getEncoded()), true);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(settings.getProperty("ca.port"))), 0);
        // Only enrollment is served; a Fabric CA also serves register, reenroll, revoke and
        // cainfo.
        server.createContext("/api/v1/enroll", this::enroll);
        server.start();
    }

    int getPort() {
        return server.getAddress().getPort();
    }

    String getRootCertificatePem() {
        return rootCertificatePem;
    }

    void close() {
        server.stop(0);
    }

    private void enroll(HttpExchange exchange) throws IOException {
        try {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            String credentials = authorization == null || !authorization.startsWith("Basic ") ? ""
                    : new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8);
            if (!"POST".equals(exchange.getRequestMethod()) || !credentials.equals(user + ":" + secret)) {
                answer(exchange, 401, failure(20, "Authentication failure"));
                return;
            }
            JsonObject request = Json.createReader(new StringReader(read(exchange.getRequestBody()))).readObject();
            PKCS10CertificationRequest csr;
            // Only certificate_request is read; other request fields such as profile, label, hosts
            // or caname are ignored, whereas a Fabric CA honours them.
            try (PEMParser parser = new PEMParser(new StringReader(request.getString("certificate_request")))) {
                csr = (PKCS10CertificationRequest) parser.readObject();
            }
            String certificate = sign(csr.getSubject(), csr.getSubjectPublicKeyInfo(), false);
            JsonObject result = Json.createObjectBuilder()
                    .add("Cert", base64(certificate))
                    .add("ServerInfo", Json.createObjectBuilder().add("CAName", name).add("CAChain", base64(rootCertificatePem)))
                    .build();
            answer(exchange, 201, Json.createObjectBuilder().add("success", true).add("result", result)
                    .add("errors", Json.createArrayBuilder()).add("messages", Json.createArrayBuilder()).build().toString());
        } catch (Exception e) {
            answer(exchange, 500, failure(0, e.toString()));
        }
    }

    private String sign(X500Name holder, SubjectPublicKeyInfo publicKey, boolean authority) throws Exception {
        Date now = new Date();
        X509v3CertificateBuilder builder = new X509v3CertificateBuilder(subject, BigInteger.valueOf(serial.getAndIncrement()),
                new Date(now.getTime() - 60000), new Date(now.getTime() + YEAR), holder, publicKey)
                .addExtension(Extension.basicConstraints, true, new BasicConstraints(authority));
        X509Certificate certificate = new JcaX509CertificateConverter()
                .getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withECDSA").build(keyPair.getPrivate())));
        StringWriter pem = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(pem)) {
            writer.writeObject(certificate);
        }
        return pem.toString();
    }

    private static String failure(int code, String message) {
        return Json.createObjectBuilder().add("success", false).addNull("result")
                .add("errors", Json.createArrayBuilder().add(Json.createObjectBuilder().add("code", code).add("message", message)))
                .add("messages", Json.createArrayBuilder()).build().toString();
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
