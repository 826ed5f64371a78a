package com.lorvoria.oracle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class PutFileTest {

    /** For a repository reached over https, the first bytes on the wire carry no session cookie. */
    @Test
    public void getOverHttpsSendsNoCookieInTheClear() throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        Thread reader = new Thread(() -> {
            try (Socket socket = server.accept()) {
                server.close();
                socket.setSoTimeout(5000);
                InputStream in = socket.getInputStream();
                byte[] buffer = new byte[4096];
                received.write(buffer, 0, Math.max(0, in.read(buffer)));
            } catch (Exception e) {
            }
        });
        reader.start();
        Map cookies = new HashMap();
        cookies.put("JSESSIONID", "session42");
        PutFile pf = new PutFile(cookies);
        pf.setProtocol("https");
        pf.setHostname(server.getInetAddress().getHostAddress());
        pf.setPort(server.getLocalPort());
        pf.get("/files/app/");
        reader.join(10000);
        assertTrue(received.size() > 0);
        assertFalse(received.toString("ISO-8859-1").contains("session42"));
    }
}
