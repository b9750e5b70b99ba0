/*
 * Tests how KonHttpFacadeImplMod reads the server's line-based answers. It covers a count line
 * that is not a number, answers split across writes with and without a Content-Length, and a month
 * with more days stored after a shorter one. The helper answering starts a throwaway HTTP server
 * on a free loopback port. Through Phone.reaching it points the phone's HTTP proxy at that server
 * while the action runs. month builds a whole month answer.
 */
package ru.xe.kon.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import ru.xe.kon.core.model.DayInfo;
import ru.xe.kon.core.model.SystemDataField;
import ru.xe.kon.me.ui.Phone;

public class KonHttpFacadeImplModTest {

    private static String[] sysData() {
        return new String[] { null, "1", "1", null, null, null };
    }

    /** Runs the action with every request answered by the pieces, sent apart; with a Content-Length or chunked. */
    private static void answering(boolean lengthKnown, Runnable action, String... pieces) throws IOException {
        // Port 0 lets the system pick a free port; the context "/" answers every path the facade
        // requests.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            // For the JDK HttpServer a length of 0 means a chunked body of any length, so the
            // false case sends no Content-Length.
            ex.sendResponseHeaders(200, lengthKnown ? String.join("", pieces).getBytes("UTF-8").length : 0);
            OutputStream out = ex.getResponseBody();
            for (String piece : pieces) {
                out.write(piece.getBytes("UTF-8"));
                out.flush();
                try {
                    // The pause makes each piece arrive on its own, so the reader must wait for
                    // the rest of a line.
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            ex.close();
        });
        server.start();
        try {
            Phone.reaching(server.getAddress().getPort(), action);
        } finally {
            // Stopped in finally so that a failing assertion does not leave the server running.
            server.stop(0);
        }
    }

    @Test
    public void countLineThatIsNoNumberFailsWithTheLineInTheMessage() throws Exception {
        Phone.firstStart();
        answering(true, () -> {
            try {
                new KonHttpFacadeImplMod().getCitiesAndSave(sysData());
                fail("a count line that is no number was taken");
            } catch (RuntimeException ex) {
                // The message must carry the rejected text exactly as it was sent.
                assertEquals("line12 = двадцать", ex.getMessage());
            }
        }, "двадцать\n");
    }

    @Test
    public void answersThatArriveInPiecesAreReadWhole() throws Exception {
        Phone.firstStart();
        for (boolean lengthKnown : new boolean[] { true, false }) {
            // The answer lines are "1" and "42", and the second one must come back as the
            // APPLICATION_ID field.
            answering(lengthKnown, () -> assertEquals("42", new KonHttpFacadeImplMod().registration(sysData())[SystemDataField.APPLICATION_ID]),
                    "1\n", "42\n");
        }
        answering(false, () -> {
            try {
                // The cities come back as DataInputStream bytes: an int count, then an int id and
                // a modified-UTF name per city. The cut inside "Астрахань" checks that a name
                // split between writes is joined again.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(
                        new KonHttpFacadeImplMod().getCitiesAndSave(sysData())));
                assertEquals(2, in.readInt());
                assertEquals(1, in.readInt());
                assertEquals("Астрахань", in.readUTF());
                assertEquals(2, in.readInt());
                assertEquals("Волгоград", in.readUTF());
            } catch (IOException ex) {
                throw new AssertionError(ex);
            }
        }, "2\n1\nАстр", "ахань\n2\nВолгоград\n");
    }

    private static String month(int days) {
        StringBuilder answer = new StringBuilder().append(days).append('\n');
        for (int day = 1; day <= days; day++) {
            answer.append("реклама ").append(day).append('\n');
        }
        answer.append(days).append('\n');
        for (int day = 1; day <= days; day++) {
            answer.append(String.join(" ", Collections.nCopies(7, String.valueOf(day)))).append('\n');
            answer.append("0 1 2 3 4 5 6\n");
        }
        answer.append(days).append('\n');
        for (int day = 1; day <= days; day++) {
            answer.append("день ").append(day).append('\n');
        }
        return answer.append("1\nсрочно\n").toString();
    }

    @Test
    public void aMonthWithMoreDaysAfterOneWithFewerStoresEveryDay() throws Exception {
        Phone.firstStart();
        // With months of 3, 2 and 3 days, the last save grows the stores after the middle save
        // shrank them. errorString must be empty after each save.
        for (int days : new int[] { 3, 2, 3 }) {
            answering(true, () -> new KonHttpFacadeImplMod().getDataAndSave(sysData(), true), month(days));
            assertEquals("", KonHttpFacadeImplMod.errorString);
        }
        KonFacade facade = new KonFacadeImplFile(null);
        assertArrayEquals(new String[] { "реклама 1", "реклама 2", "реклама 3" }, facade.getAdvertisings());
        DayInfo[] dayInfos = facade.getDayInfos();
        assertEquals(3, dayInfos.length);
        assertEquals("день 3", dayInfos[2].getInfo());
        // Day 3's hours line holds seven 3s, so its last hour is 3.
        assertEquals(new Integer(3), dayInfos[2].getHours()[6]);
    }
}
