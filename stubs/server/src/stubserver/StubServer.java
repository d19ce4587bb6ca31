package stubserver;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the app's server, which cannot be had here: a small working replacement, JDK only,
 * that keeps users, tokens, items with pictures, flags, clues, given-opportunity links and
 * negotiations in memory (Store), seeded from stubs/server/seed.json, and serves on 127.0.0.1:
 * <ul>
 *   <li>https://app.service.example (443, certificate stubs/server/server.p12): the API of daos.UserDAO,
 *   the item upload of loaders.AddItemLoader and the item pictures;</li>
 *   <li>http://app.service.example:8983/solr/&lt;lang&gt;/suggest?q=: title suggestions;</li>
 *   <li>http://ip.service.example/json (80): the IP-to-country service of UserDAO.getCountryFromIP.</li>
 * </ul>
 * The host names reach it through the JVM hosts file stubs/server/hosts (-Djdk.net.hosts.file).
 * The folder of seed.json and server.p12 is the system property stubserver.dir, else
 * &lt;working directory&gt;/stubs/server.
 *
 * <p>Tests: {@link #start()} (once per JVM; again is a no-op), {@link #reset()} (back to the seed),
 * {@link #store()} (read the state), {@link #setMinimumVersion(int)}, {@link #stop()}.
 */
public class StubServer {

    public static final int HTTPS_PORT = 443;
    public static final int SUGGEST_PORT = 8983;
    public static final int COUNTRY_PORT = 80;
    public static final String KEY_STORE_PASSWORD = "android";

    /**
     * Robolectric may load these classes once per sandbox: the running server leaves its stop
     * action here, so that a start from another copy of the class takes over the ports.
     */
    private static final String RUNNING_KEY = "stubserver.running";

    private static StubServer instance;

    private final Path dir;
    private final List<String[]> countryRanges = new ArrayList<>();
    private volatile Store store;
    private HttpsServer httpsServer;
    private HttpServer suggestServer;
    private HttpServer countryServer;
    private ExecutorService executor;

    private StubServer(Path dir) {
        this.dir = dir;
    }

    /** Starts the servers with the seeded state, unless this JVM already runs them. */
    public static synchronized StubServer start() {
        if (instance == null) {
            Object running = System.getProperties().get(RUNNING_KEY);
            if (running instanceof Runnable) {
                ((Runnable) running).run();
            }
            String dirProperty = System.getProperty("stubserver.dir");
            StubServer server = new StubServer(dirProperty != null ? Paths.get(dirProperty)
                    : Paths.get(System.getProperty("user.dir"), "stubs", "server"));
            try {
                server.bind();
            } catch (IOException | GeneralSecurityException e) {
                server.unbind();
                throw new IllegalStateException("The stand-in server could not start", e);
            }
            instance = server;
            System.getProperties().put(RUNNING_KEY, new Runnable() {
                @Override
                public void run() {
                    stop();
                }
            });
        }
        return instance;
    }

    public static synchronized void stop() {
        if (instance != null) {
            instance.unbind();
            instance = null;
            System.getProperties().remove(RUNNING_KEY);
        }
    }

    /** Puts the state back to the seed (a started server is needed). */
    public static synchronized void reset() {
        running().load();
    }

    /** The server's state. */
    public static Store store() {
        return running().store;
    }

    /** The lowest versionCode the server accepts (UserDAO.mandatoryVersion). */
    public static void setMinimumVersion(int minimumVersion) {
        store().setMinimumVersion(minimumVersion);
    }

    private static synchronized StubServer running() {
        if (instance == null) {
            throw new IllegalStateException("StubServer.start() first");
        }
        return instance;
    }

    private void load() {
        try {
            store = Seed.load(dir.resolve("seed.json"), countryRanges);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + dir.resolve("seed.json"), e);
        }
    }

    Store state() {
        return store;
    }

    private void bind() throws IOException, GeneralSecurityException {
        load();
        Api api = new Api(this);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stubserver");
            thread.setDaemon(true);
            return thread;
        });
        // Binds where the hosts file sends the app's host name (127.0.0.1 in stubs/server/hosts).
        InetAddress loopback = InetAddress.getByName("app.service.example");

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(dir.resolve("server.p12"))) {
            keyStore.load(in, KEY_STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, KEY_STORE_PASSWORD.toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagerFactory.getKeyManagers(), null, null);

        httpsServer = HttpsServer.create(new InetSocketAddress(loopback, HTTPS_PORT), 0);
        httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        httpsServer.createContext("/", api.main());
        httpsServer.setExecutor(executor);
        httpsServer.start();

        suggestServer = HttpServer.create(new InetSocketAddress(loopback, SUGGEST_PORT), 0);
        suggestServer.createContext("/", api.suggest());
        suggestServer.setExecutor(executor);
        suggestServer.start();

        countryServer = HttpServer.create(new InetSocketAddress(loopback, COUNTRY_PORT), 0);
        countryServer.createContext("/", api.country());
        countryServer.setExecutor(executor);
        countryServer.start();
    }

    private void unbind() {
        if (httpsServer != null) {
            httpsServer.stop(0);
        }
        if (suggestServer != null) {
            suggestServer.stop(0);
        }
        if (countryServer != null) {
            countryServer.stop(0);
        }
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    /** The country code of an IPv4 address from the seed's table of ranges, "" when none holds it. */
    String countryOf(String address) {
        try {
            byte[] bytes = InetAddress.getByName(address).getAddress();
            if (bytes.length != 4) {
                return "";
            }
            long value = toLong(bytes);
            for (String[] range : countryRanges) {
                String[] cidr = range[0].split("/");
                int prefix = Integer.parseInt(cidr[1]);
                long mask = prefix == 0 ? 0 : (0xffffffffL << (32 - prefix)) & 0xffffffffL;
                if ((value & mask) == (toLong(InetAddress.getByName(cidr[0]).getAddress()) & mask)) {
                    return range[1];
                }
            }
        } catch (UnknownHostException e) {
            return "";
        }
        return "";
    }

    private static long toLong(byte[] bytes) {
        return ((bytes[0] & 0xffL) << 24) | ((bytes[1] & 0xffL) << 16) | ((bytes[2] & 0xffL) << 8) | (bytes[3] & 0xffL);
    }

    /** Runs the servers until the process ends (the README's start command starts them in its JVM). */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stand-in server running: https://app.service.example, :8983, http://ip.service.example");
        Thread.currentThread().join();
    }
}
