/*
 * Tests Downloader against a tiny HTTP server on the loopback interface. serveOnce starts a
 * background thread that answers a single request with a given status line and body, then closes,
 * so each test gets its own port and URL. The tests check that a 2500-byte body arrives whole,
 * that a status other than 200 raises IOException, and that fetchHeaders keeps the status line
 * under the null key.
 */
package com.nordavan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
  /**
   * Answers one request on a loopback port with the given head and body, and gives its URL.
   */
  private static String serveOnce(String head, byte[] body) throws IOException {
    // Port 0 lets the system pick a free port; a backlog of 1 is enough for the one request.
    ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    Thread thread = new Thread(() -> {
      try (ServerSocket closing = server; Socket socket = server.accept()) {
        BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
        while (!request.readLine().isEmpty()) {
          // The request's head is read up to its blank line.
        }
        OutputStream out = socket.getOutputStream();
        // Content-Length and Connection: close let the client stop after exactly body.length
        // bytes.
        out.write((head + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
      }
      catch (IOException ignored) {
        // The client sees the closed connection.
      }
    });
    // A daemon thread does not keep the JVM alive if no request ever comes.
    thread.setDaemon(true);
    thread.start();
    return "http://127.0.0.1:" + server.getLocalPort() + "/file";
  }

  @Test
  public void downloadGivesTheWholeBody() throws IOException {
    byte[] body = new byte[2500];
    Arrays.fill(body, (byte) 'x');
    // A distinct last byte shows that the tail was not cut off.
    body[2499] = 'y';

    assertArrayEquals(body, Downloader.download(serveOnce("HTTP/1.1 200 OK", body)));
  }

  @Test
  public void downloadThrowsForAStatusOtherThan200() throws IOException {
    String url = serveOnce("HTTP/1.1 204 No Content", new byte[0]);

    assertThrows(IOException.class, () -> Downloader.download(url));
  }

  @Test
  public void headersHoldTheStatusLineUnderTheNullKey() throws IOException {
    assertEquals(Collections.singletonList("HTTP/1.1 200 OK"), Downloader.fetchHeaders(serveOnce("HTTP/1.1 200 OK", new byte[0])).get(null));
  }
}
