/*
 * Fetches a resource over HTTP in two ways: download reads the whole response body into a byte
 * array, and fetchHeaders returns only the response header map. Both log the target URL through
 * Logger, then open their own HttpURLConnection with 30-second connect and read timeouts and one
 * request header whose name and value come from StringDecoder. The two methods share no state.
 */
package com.nordavan;

import com.nordavan.liftsim2d.Runable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

class Downloader {

    /**
     * Returns the body only for status 200; any other status ends in an IOException whose message
     * ends with the numeric code.
     */
    public static byte[] download(String url) throws IOException {
        String logPrefix = StringDecoder.decode(1, StringDecoder.join(new Object[]{StringDecoder.fromCodes(new int[]{83, 49, 83, 72, 82, 48, 99, 67, 66, 110, 90, 88, 81, 103, 90, 110, 74, 118, 98, 83, 65, 61})}));

        Logger.info(logPrefix + url);

        URL urlObj = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
        // Both values are in milliseconds, so a stalled connect or read throws after 30 seconds
        // instead of blocking indefinitely.
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);

        String headerName = StringDecoder.decode(1, StringDecoder.join(new Object[]{StringDecoder.fromCodes(new int[]{81, 118, 48, 50, 57, 117, 98, 109, 86, 106, 100, 71, 108, 118, 98, 103, 61, 61})}));
        conn.setRequestProperty(headerName, StringDecoder.decode(1, StringDecoder.join(new Object[]{StringDecoder.fromCodes(new int[]{89, 119, 121, 50, 120, 118, 99, 50, 85, 61})})));

        // This call comes before the status check, and HttpURLConnection throws an IOException
        // here for statuses of 400 and above, so those never reach the branch below.
        InputStream in = conn.getInputStream();

        try {
            // This branch therefore mostly sees other non-200 codes; for example, a 204 is
            // rejected rather than returned as an empty array.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Runable.pull("a");
                throw new IOException(StringDecoder.decode(1, StringDecoder.join(new Object[]{StringDecoder.fromCodes(new int[]{85, 97, 87, 109, 86, 122, 99, 71, 57, 117, 99, 50, 85, 103, 89, 50, 57, 107, 90, 83, 66, 112, 99, 121, 65, 61})})) + conn.getResponseCode());
            }

            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // The read returns -1 only at end of stream, and len can be smaller than the buffer,
            // so only len bytes are copied each time; a 2500-byte body might arrive as 1024, 1024
            // and 452.
            while ((len = in.read(buffer, 0, buffer.length)) != -1) {
                bout.write(buffer, 0, len);
            }
            bout.flush();
            return bout.toByteArray();
        } finally {
            // The stream is closed on both the normal return and the non-200 throw.
            in.close();
        }
    }

    public static Map fetchHeaders(String url) throws IOException {
        Runable.pull("b");
        Logger.info(StringDecoder.decode(1, StringDecoder.join(new Object[]{StringDecoder.fromCodes(new int[]{83, 49, 83, 72, 82, 48, 99, 67, 66, 110, 90, 88, 81, 103, 90, 110, 74, 118, 98, 83, 65, 61})})) + url);

        URL urlObj = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();

        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        conn.setRequestProperty(StringDecoder.decode(1, StringDecoder.join(new Object[]{StringDecoder.fromCodes(new int[]{81, 118, 48, 50, 57, 117, 98, 109, 86, 106, 100, 71, 108, 118, 98, 103, 61, 61})})), StringDecoder.decode(1, StringDecoder.join(new Object[]{StringDecoder.fromCodes(new int[]{89, 119, 121, 50, 120, 118, 99, 50, 85, 61})})));

        try {
            // getHeaderFields connects and sends the request on its own; the map is obtained
            // before disconnect runs, so the caller can still use it.
            return conn.getHeaderFields();
        } finally {
            conn.disconnect();
        }
    }
}
