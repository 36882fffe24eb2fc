package MILE;

import java.io.InputStream;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Sends the best score to the score server on its own thread. GameState makes one for each
 * upload, sets playerName, score and language, and last sets status 1. The thread then sends
 * them and sets status 3 with the reply in response, or 4 when it fails. Setting running to
 * false ends the thread.
 */
final class ScoreRequest implements Runnable {
    static String playerName;
    static int score;
    static int language;
    static int status;
    static String response;

    boolean running = true;
    private final String url;

    ScoreRequest(String url) {
        this.url = url;
        new Thread(this).start();
    }

    public void run() {
        while (running) {
            if (status == 1) {
                status = 2;
                send();
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    }

    // HTTP GET of the url with the query parameters name, score and language.
    private void send() {
        try {
            StringBuffer name = new StringBuffer();
            for (int i = 0; i < playerName.length(); i++) {
                char c = playerName.charAt(i);
                name.append(c == ' ' ? "%20" : c == ',' ? "%2C" : String.valueOf(c));
            }
            HttpConnection connection = (HttpConnection) Connector.open(url + "?name=" + name + "&score=" + score
                    + "&language=" + language);
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new Exception();
            }
            InputStream in = connection.openInputStream();
            StringBuffer body = new StringBuffer();
            int c;
            while ((c = in.read()) != -1) {
                body.append((char) c);
            }
            in.close();
            connection.close();
            response = body.toString();
            status = 3;
        } catch (Exception e) {
            status = 4;
        }
    }
}
