package MILE;

import static MILE.Harness.*;
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 15 and 16 against the stand-in score server (stubs/ScoreServer.java), started on a free
 * loopback port for the upload; the game's HTTP goes to it through http.proxyHost/http.proxyPort.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineTest {
    static Process server;
    static int port;
    static final List<String> serverLog = Collections.synchronizedList(new ArrayList<String>());

    @BeforeClass
    public static void launch() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        startToMainMenu("memory");
    }

    /** Starts the stand-in on a free port and points the game's proxy at it. */
    static void startServer() throws Exception {
        port = freePort();
        server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "stubs/ScoreServer.java",
                "" + port, "New missions every week").redirectErrorStream(true).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(server.getInputStream()))) {
                for (String l; (l = r.readLine()) != null; ) {
                    serverLog.add(l);
                }
            } catch (Exception e) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        await("the score server", () -> serverLog.toString().contains("127.0.0.1:" + port), 30000);
        System.setProperty("http.proxyPort", "" + port);
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.destroyForcibly().waitFor();
            server = null;
        }
    }

    /** Job 15, failure path: with no server listening, the wait ends on text 130; the local table stays. */
    @Test
    public void t1_job15_serverUnreachable() throws Exception {
        System.setProperty("http.proxyPort", "" + freePort());
        // Stands for the points of a game played.
        GameState.totalScore = 45000;
        toUploadPrompt();
        String[] table = GameState.highScoreNames.clone();
        press(FIRE);
        await("the failure page", () -> GameState.scoreUploadStep == 2);
        awaitDrawn(text(130));
        assertArrayEquals(table, GameState.highScoreNames);
        press(FIRE);
        assertEquals(0, GameState.screen);
    }

    /** Job 15, skip: the right soft key leaves the prompt without a request. */
    @Test
    public void t2_job15_skip() {
        toUploadPrompt();
        int requests = requests();
        press(SOFT_RIGHT);
        assertEquals(0, GameState.screen);
        frames(3);
        assertEquals(requests, requests());
    }

    /** Job 15: the server gets name, best score and language; the table and the position are shown and the local table takes them. */
    @Test
    public void t3_job15_submit() throws Exception {
        startServer();
        HttpURLConnection seed = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/fb/HS?name=BUZZ&score=91000&language=1")
                .openConnection(Proxy.NO_PROXY);
        assertEquals(200, seed.getResponseCode());
        seed.disconnect();
        toUploadPrompt();
        int requests = requests();
        press(FIRE);
        await("the table", () -> GameState.scoreUploadStep == 3, 20000);
        assertEquals(requests + 1, requests());
        assertTrue(serverLog.toString(), serverLog.contains("name=PLAYER score=45000 language=0"));
        assertEquals(Arrays.asList("BUZZ 91000", "PLAYER 45000", "- -1", "- -1", "- -1"), Arrays.asList(GameState.scoreLines));
        assertEquals("2", GameState.positionText);
        awaitDrawn("1 BUZZ 91000");
        awaitDrawn("2 PLAYER 45000");
        assertEquals("BUZZ", GameState.highScoreNames[0]);
        assertEquals(91000, GameState.highScoreValues[0]);
        assertEquals("PLAYER", GameState.highScoreNames[1]);
        assertEquals(45000, GameState.highScoreValues[1]);
        press(FIRE);
        assertEquals("the marketing message follows", 22, GameState.screen);
    }

    /** Job 16: the server's text upper-cased on screen 22, then kept in the record at the next save. */
    @Test
    public void t4_job16_marketingMessage() throws Exception {
        assertEquals("after the table", 22, GameState.screen);
        assertEquals("NEW MISSIONS EVERY WEEK", GameState.marketingMessage);
        assertEquals("NEW MISSIONS EVERY WEEK", text(136));
        awaitDrawn("NEW MISSIONS EVERY WEEK");
        press(FIRE);
        assertEquals(0, GameState.screen);
        press(SOFT_RIGHT, DOWN, FIRE);
        await("the quit", () -> GameCanvas.quitRequested);
        Saved saved = record();
        assertEquals("NEW MISSIONS EVERY WEEK", saved.marketing);
        assertTrue(saved.marketingHeld);
    }

    static void toUploadPrompt() {
        assertEquals(0, GameState.screen);
        press(DOWN, DOWN, FIRE);
        assertEquals(3, GameState.screen);
        press(FIRE);
        assertEquals(21, GameState.screen);
        assertEquals(0, GameState.scoreUploadStep);
        awaitDrawn(text(129));
    }

    static int requests() {
        int n = 0;
        for (String l : serverLog.toArray(new String[0])) {
            n += l.startsWith("name=") ? 1 : 0;
        }
        return n;
    }

    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }
}
