/*
 * The constructor starts the FTP server first, then the HTTP server whose handler answers each
 * check. answer replies 404 with plain text unless the request is a POST carrying exactly one of
 * the two queries; newest scans updates/ for matching names and keeps the highest COMPILECODE,
 * with the first file listed winning a tie. The offered link carries the FTP port read from the
 * listener after start, so a wanted port of 0 yields the one actually bound. The keystore is made
 * once per JVM under a lock, so every server in the JVM shares it, and stop closes both servers.
 */
package app.drarorio.posecare.stubs.updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.drarorio.posecare.network.ftputils.FtpHelper;

/**
 * Stand-in for the update server, on 127.0.0.1 only.
 *
 * It serves the files of ROOT/updates/ over FTPS (Apache FtpServer, explicit TLS, which it requires
 * for the login and the downloads) to the login that FtpHelper uses, with ROOT as the login
 * directory. Its certificate, for 127.0.0.1, is made once per JVM by the JDK's keytool, and the
 * JVM's trust store (javax.net.ssl.trustStore) is pointed at it. Over HTTP it answers
 * POST /requestNewUpdate.php?reqVersion=App (the .apk files) and =Firmware (the .cyacd files)
 * with {"VersionName", "CompileCode", "DownloadURLLink", "UpdateLogs"} of the newest such file.
 * A file is named NAME-VERSIONNAME-COMPILECODE.apk or .cyacd (e.g. posecare-1.3-13.apk), and the
 * one with the highest COMPILECODE is offered; with none, the answer is 404.
 *
 * The app's two checks are pointed at it by the system properties posecare.update.app.url and
 * posecare.update.firmware.url (see useForChecks()). Run alone:
 * java ... UpdateServer ROOT [HTTP_PORT [FTP_PORT]] (port 0 or none: a free port).
 */
public class UpdateServer {
    private static final Pattern FILE_NAME = Pattern.compile("(.+)-([^-]+)-(\\d+)\\.(apk|cyacd)");

    private final File updatesDir;
    private final HttpServer http;
    private final FtpServer ftp;
    private final int ftpPort;
    private static final String KEYSTORE_PASSWORD = "updateserver";
    private static File keystore;

    private UpdateServer(File root, int httpPort, int ftpPortWanted) throws Exception {
        updatesDir = new File(root, "updates");
        FtpServerFactory ftpFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        listenerFactory.setPort(ftpPortWanted);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress("127.0.0.1");
        listenerFactory.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        SslConfigurationFactory ssl = new SslConfigurationFactory();
        ssl.setKeystoreFile(keystore());
        ssl.setKeystoreType("PKCS12");
        ssl.setKeystorePassword(KEYSTORE_PASSWORD);
        listenerFactory.setSslConfiguration(ssl.createSslConfiguration());
        Listener listener = listenerFactory.createListener();
        ftpFactory.addListener("default", listener);
        BaseUser user = new BaseUser();
        user.setName(FtpHelper.WR_FTP_ACCOUNT);
        user.setPassword(FtpHelper.WR_FTP_PWD);
        user.setHomeDirectory(root.getAbsolutePath());
        ftpFactory.getUserManager().save(user);
        ftpFactory.getFtplets().put("tls", new DefaultFtplet() {
            @Override
            public FtpletResult beforeCommand(FtpSession session, FtpRequest request) throws FtpException, IOException {
                String command = request.getCommand();
                if (command.equals("USER") && !session.isSecure()
                        || command.equals("RETR") && !session.getDataConnection().isSecure()) {
                    session.write(new DefaultFtpReply(534, "TLS required"));
                    return FtpletResult.SKIP;
                }
                return FtpletResult.DEFAULT;
            }
        });
        ftp = ftpFactory.createServer();
        ftp.start();
        ftpPort = listener.getPort();

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/requestNewUpdate.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        http.start();
    }

    private static synchronized File keystore() throws Exception {
        if (keystore == null) {
            File file = File.createTempFile("updateserver", ".p12");
            file.delete();
            file.deleteOnExit();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", KEYSTORE_PASSWORD,
                    "-alias", "updateserver", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1")
                    .inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IllegalStateException("keytool failed");
            }
            System.setProperty("javax.net.ssl.trustStore", file.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", KEYSTORE_PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            keystore = file;
        }
        return keystore;
    }

    public static UpdateServer start(File root) throws Exception {
        return new UpdateServer(root, 0, 0);
    }

    public String checkUrl(String reqVersion) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/requestNewUpdate.php?reqVersion=" + reqVersion;
    }

    /** Points the app's update checks in this JVM at this server. */
    public void useForChecks() {
        System.setProperty("posecare.update.app.url", checkUrl("App"));
        System.setProperty("posecare.update.firmware.url", checkUrl("Firmware"));
    }

    public void stop() {
        http.stop(0);
        ftp.stop();
    }

    private void answer(HttpExchange exchange) throws IOException {
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        String extension = query.equals("reqVersion=App") ? "apk" : query.equals("reqVersion=Firmware") ? "cyacd" : null;
        JSONObject offer = null;
        if ("POST".equals(exchange.getRequestMethod()) && extension != null) {
            offer = newest(extension);
        }
        byte[] body = (offer == null ? "no update" : offer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", offer == null ? "text/plain" : "application/json");
        exchange.sendResponseHeaders(offer == null ? 404 : 200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private JSONObject newest(String extension) {
        File[] files = updatesDir.listFiles();
        File best = null;
        Matcher bestMatch = null;
        for (File file : files == null ? new File[0] : files) {
            Matcher m = FILE_NAME.matcher(file.getName());
            if (file.isFile() && m.matches() && m.group(4).equals(extension)
                    && (best == null || Long.parseLong(m.group(3)) > Long.parseLong(bestMatch.group(3)))) {
                best = file;
                bestMatch = m;
            }
        }
        if (best == null) {
            return null;
        }
        try {
            return new JSONObject()
                    .put("VersionName", bestMatch.group(2))
                    .put("CompileCode", Integer.parseInt(bestMatch.group(3)))
                    .put("DownloadURLLink", "ftp://127.0.0.1:" + ftpPort + "/updates/" + best.getName())
                    .put("UpdateLogs", best.getName() + ", " + best.length() + " bytes");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        UpdateServer server = new UpdateServer(new File(args[0]),
                args.length > 1 ? Integer.parseInt(args[1]) : 0, args.length > 2 ? Integer.parseInt(args[2]) : 0);
        System.out.println("-Dposecare.update.app.url=" + server.checkUrl("App"));
        System.out.println("-Dposecare.update.firmware.url=" + server.checkUrl("Firmware"));
    }
}
