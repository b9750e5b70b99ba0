package ru.xe.kon.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import ru.xe.kon.me.ui.Phone;

public class KonHttpFacadeImplModTest {

    @Test
    public void countLineThatIsNoNumberFailsWithTheLineInTheMessage() throws Exception {
        Phone.firstStart();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            byte[] body = "двадцать\n".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            Phone.reaching(server.getAddress().getPort(), () -> {
                try {
                    new KonHttpFacadeImplMod().getCitiesAndSave(new String[] { null, "1", "1", null, null, null });
                    fail("a count line that is no number was taken");
                } catch (RuntimeException ex) {
                    assertEquals("line12 = двадцать", ex.getMessage());
                }
            });
        } finally {
            server.stop(0);
        }
    }
}
