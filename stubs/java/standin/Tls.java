// The stand-in server's https side: the services the app calls over https (the face API at api.ai.qq.com)
// are answered by the stand-in server too. A connection through its SOCKS front that starts a TLS
// handshake is answered with the stand-in's own certificate (made once per run with the JDK's keytool,
// for the names below), and https clients of the run trust that certificate. The JDK's own TLS is used
// (a test that calls these services runs with Robolectric's Conscrypt off).
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

class Tls {
    /** The https hosts the stand-in answers. */
    static final String[] HOSTS = {"api.ai.qq.com"};
    private static final char[] PASSWORD = "stand-in".toCharArray();
    private static SSLContext server;

    /** Makes the certificate (once) and lets https connections of this run trust it. */
    static synchronized void setUp() throws Exception {
        if (server != null) {
            return;
        }
        File store = File.createTempFile("stand-in", ".p12");
        store.delete();
        store.deleteOnExit();
        StringBuilder names = new StringBuilder();
        for (String host : HOSTS) {
            names.append(names.length() == 0 ? "SAN=" : ",").append("dns:").append(host);
        }
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-keyalg", "RSA", "-keysize", "2048", "-alias", "stand-in", "-dname", "CN=stand-in",
                "-ext", names.toString(), "-validity", "3650", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        InputStream out = keytool.getInputStream();
        while (out.read() >= 0) {
            // keytool's messages are not needed
        }
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
        FileInputStream in = new FileInputStream(store);
        keys.load(in, PASSWORD);
        in.close();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, PASSWORD);
        server = SSLContext.getInstance("TLS", "SunJSSE");
        server.init(kmf.getKeyManagers(), null, null);

        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("stand-in", keys.getCertificate("stand-in"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        tmf.init(trusted);
        SSLContext client = SSLContext.getInstance("TLS", "SunJSSE");
        client.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
    }

    /** The client's connection, its TLS handshake (whose first byte was read already) answered. */
    static Socket accept(Socket client, int firstByte) throws java.io.IOException {
        SSLSocket tls = (SSLSocket) server.getSocketFactory().createSocket(client,
                new java.io.ByteArrayInputStream(new byte[]{(byte) firstByte}), true);
        tls.setUseClientMode(false);
        return tls;
    }
}
