/*
 * Writes a request and reads a response head as HTTP/1.1 text. The body is not read here.
 * writeMessage builds the request line, the headers and an optional Content-Length into one
 * ISO-8859-1 buffer, then writes the body and flushes. readMessage parses the status code and
 * collects headers into a case-insensitive multimap.
 */
package app.ui;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * HTTP/1.1 on the wire: writes a request, reads a response head.
 */
public final class MessageCodec {
    public static void writeMessage(Message message, OutputStream out) throws IOException {
        HeaderMap head = message.getHeaders();
        ByteSlice body = message.getBody();
        StringBuilder sb = new StringBuilder();
        sb.append(head.getMethod().name()).append(' ').append(head.getPath()).append(" HTTP/1.1\r\n");
        // Each header value goes on its own line, so a name with several values is written once
        // per value.
        head.getMultimap().forEach((name, value) -> sb.append(name).append(": ").append(value).append("\r\n"));
        // POST and PUT announce even an empty body, as HTTP/1.1 expects.
        if (!body.isEmpty() || head.getMethod() == HttpMethod.POST || head.getMethod() == HttpMethod.PUT) {
            sb.append("Content-Length: ").append(body.size()).append("\r\n");
        }
        sb.append("\r\n");
        // ISO-8859-1 maps each char to one byte, which matches the header text that readLine
        // decodes the same way.
        out.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
        body.writeTo(out);
        out.flush();
    }

    /**
     * Reads the status line and the headers, up to and including the empty line.
     */
    public static HttpResponse readMessage(InputStream in) throws IOException {
        String status = LineReader.readLine(in);
        // The limit of 3 keeps a reason phrase whole: "HTTP/1.1 404 Not Found" splits into
        // HTTP/1.1, 404 and Not Found. A null line gives no parts and is rejected.
        String[] parts = status == null ? new String[0] : status.split(" ", 3);
        if (parts.length < 2 || !parts[0].startsWith("HTTP/")) {
            throw new IOException("Invalid status line: " + status);
        }
        int code;
        try {
            code = Integer.parseInt(parts[1]);
        } catch (NumberFormatException e) {
            throw new IOException("Invalid status line: " + status);
        }
        CaseInsensitiveMultimap headers = new CaseInsensitiveMultimap();
        // The loop stops at the empty line that ends the head, or at the end of the stream.
        for (String line = LineReader.readLine(in); line != null && !line.isEmpty(); line = LineReader.readLine(in)) {
            int colon = line.indexOf(':');
            // Lines with no colon, or one at the start, are skipped rather than rejected.
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        }
        return new HttpResponse(code, headers);
    }
}
