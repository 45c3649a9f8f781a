/*
 * Stand-in for the app's server, which can't be had here: HTTPS on localhost, JDK only.
 * Run: java stubs/ApiServer.java <keystore> <port, 0 for any> <code>...
 * The keystore (PKCS12, password "changeit", made by the build as target/localhost.p12) holds the
 * certificate for localhost. It prints the API's address, then each call event as
 * "<event> <sim> <number>", with "refused " before it for a SIM that no code has linked.
 */

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {

    private static final List<String> EVENTS = Arrays.asList("incoming-call-started", "incoming-call-ended",
            "outgoing-call-started", "outgoing-call-ended", "missed-call");

    /**
     * Start the server
     * @param pArgs keystore, port, then the codes that link a SIM
     */
    public static void main(String[] pArgs) throws Exception {
        char[] vPassword = "changeit".toCharArray();
        KeyStore vKeyStore = KeyStore.getInstance("PKCS12");
        try (InputStream vInputStream = new FileInputStream(pArgs[0])) {
            vKeyStore.load(vInputStream, vPassword);
        }
        KeyManagerFactory vKeyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        vKeyManagers.init(vKeyStore, vPassword);
        SSLContext vContext = SSLContext.getInstance("TLS");
        vContext.init(vKeyManagers.getKeyManagers(), null, null);

        List<String> vCodes = Arrays.asList(pArgs).subList(2, pArgs.length);
        Set<String> vLinkedSims = ConcurrentHashMap.newKeySet();

        HttpsServer vServer = HttpsServer.create(new InetSocketAddress("localhost", Integer.parseInt(pArgs[1])), 0);
        vServer.setHttpsConfigurator(new HttpsConfigurator(vContext));
        vServer.createContext("/api/", pExchange -> {
            // "/api/<action>/<sim>/<code or number>"
            String[] vParts = pExchange.getRequestURI().getPath().split("/", 5);
            String vAction = vParts[2];
            String vSim = vParts.length > 3 ? vParts[3] : "";
            String vValue = vParts.length > 4 ? vParts[4] : "";
            String vBody = null;
            if (vAction.equals("check-code") && vCodes.contains(vValue)) {
                vLinkedSims.add(vSim);
                vBody = "OK";
            } else if (vAction.equals("check-code")) {
                vBody = "WRONG CODE";
            } else if (vAction.equals("check-sim-number") || EVENTS.contains(vAction)) {
                vBody = vLinkedSims.contains(vSim) ? "OK" : "UNKNOWN SIM";
                if (EVENTS.contains(vAction)) {
                    System.out.println((vBody.equals("OK") ? "" : "refused ") + vAction + " " + vSim + " " + vValue);
                }
            }
            if (vBody == null) {
                pExchange.sendResponseHeaders(404, -1);
            } else {
                byte[] vBytes = vBody.getBytes(StandardCharsets.UTF_8);
                pExchange.sendResponseHeaders(200, vBytes.length);
                pExchange.getResponseBody().write(vBytes);
            }
            pExchange.close();
        });
        vServer.start();
        System.out.println("listening on https://localhost:" + vServer.getAddress().getPort() + "/api");
    }
}
