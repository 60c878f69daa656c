// Starts the stand-in chat server: Debian's prosody (the app's XMPP host can't be had) with the
// settings in stubs/xmpp, on loopback port 5222 with STARTTLS, and its HTTP port 5280 on which
// NetworkingRoutes makes the accounts and sends the notices. The build makes its self-signed
// certificate and the trust store the test JVM uses (target/xmpp). Runs once per JVM.
package contentserver;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

public class ChatServer {

    private static Process process;

    /** Starts prosody unless it runs; returns when it accepts connections (false when it can't run). */
    public static synchronized boolean start() throws InterruptedException {
        if (process == null || !process.isAlive()) {
            File dir = new File("target/xmpp").getAbsoluteFile();
            ProcessBuilder builder = new ProcessBuilder("prosody", "-F", "--config", new File("stubs/xmpp/prosody.cfg.lua").getAbsolutePath());
            builder.environment().put("MEG_XMPP_DIR", dir.getPath());
            builder.environment().put("MEG_XMPP_MODULES", new File("stubs/xmpp").getAbsolutePath());
            builder.redirectErrorStream(true).redirectOutput(new File(dir, "console.log"));
            try {
                process = builder.start();
            } catch (IOException e) {
                System.out.println("contentserver: prosody does not run (" + e.getMessage() + ")");
                return false;
            }
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        }
        for (int i = 0; i < 100 && process.isAlive(); i++) {
            try (Socket socket = new Socket("127.0.0.1", 5280)) {
                return true;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        return false;
    }

    public static synchronized void stop() throws InterruptedException {
        if (process != null) {
            process.destroy();
            process.waitFor();
        }
    }
}
