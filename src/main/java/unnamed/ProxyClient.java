/*
 * Serves one accepted client connection on its own thread as a small HTTP proxy. run reads the
 * first request line. A CONNECT-style line goes to handleConnect, which skips the headers, dials
 * the host and port taken from connectPattern, and writes a reply line. Any other line goes to
 * tunnelRequest, which extracts a host, dials port 80 and sends a rewritten request line. Both
 * handlers then relay bytes both ways: a helper thread copies remote to client while the calling
 * thread copies client to remote, then joins the helper. carriageReturnSeen links readLine to the
 * handlers so that a '\n' following a bare '\r' is not forwarded.
 */
package unnamed;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// 处理单个客户端连接的类
public class ProxyClient extends Thread {
    /**
     * handleConnect uses group 1 as the host, group 2 as the port (parsed as an int) and group 3
     * as text echoed into the reply line.
     */
    public static final Pattern connectPattern = Pattern.compile(
            StringDecoder.decode("", ""),
            Pattern.CASE_INSENSITIVE);
    public final Socket clientSocket;
    /**
     * Set when readLine stopped at '\r'. The matching '\n' may still be unread, so the next
     * readLine call or the handler must drop it.
     */
    public boolean carriageReturnSeen = false;

    public ProxyClient(Socket clientSocket) {
        this.clientSocket = clientSocket;
    }

    // 将一个 Socket 中的数据传输到另一个 Socket
    public static void relay(Socket from, Socket to) {
        pipe(from, to);
    }

    /**
     * Copies in 4096-byte chunks until read returns -1; a read of 0 just loops again. It flushes
     * once no more input is immediately available, so data reaches the peer without waiting for
     * another read. On EOF or IOException it half-closes: output of to and input of from are shut
     * down, leaving the opposite direction running. IOExceptions are printed and not rethrown.
     */
    public static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            try {
                OutputStream out = to.getOutputStream();
                try {
                    byte data[] = new byte[4096];
                    while (true) {
                        int bytesRead = in.read(data);
                        if (bytesRead > 0) {
                            out.write(data, 0, bytesRead);
                            if (in.available() < 1) {
                                out.flush();
                            }
                        }
                        if (bytesRead < 0) {
                            break;
                        }
                    }
                } finally {
                    // Shutting down output sends EOF to the peer while the reverse stream stays
                    // usable, so the other pipe can still finish.
                    if (!to.isOutputShutdown()) {
                        to.shutdownOutput();
                    }
                }
            } finally {
                if (!from.isInputShutdown()) {
                    from.shutdownInput();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 将请求转发到目标主机的 80 端口
    public final void tunnelRequest(String line) {
        try {
            final InputStream in = clientSocket.getInputStream();
            final OutputStream out = clientSocket.getOutputStream();

            System.out.println(line);
            String uri;
            try {
                uri = line.split(" ")[1];
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                clientSocket.close();
                return;
            }
            System.out.println(uri);
            // A URI that fails the decoded pattern gets the connection closed with no response at
            // all.
            if (!uri.matches(StringDecoder.decode("", ""))) {
                in.close();
                out.close();
                clientSocket.close();
                return;
            }
            OutputStreamWriter writer = new OutputStreamWriter(clientSocket.getOutputStream(), StandardCharsets.ISO_8859_1);
            String host;
            // The host is element 2 or element 0 of a decoded split, depending on a second decoded
            // pattern.
            if (uri.matches(StringDecoder.decode("", ""))) {
                host = uri.split(StringDecoder.decode("", ""))[2];
            } else {
                host = uri.split(StringDecoder.decode("", ""))[0];
            }
            final Socket remoteSocket;
            try {
                // Port 80 is used whatever port the URI names.
                remoteSocket = new Socket(host, 80);
                System.out.println(remoteSocket);
            } catch (IOException | NumberFormatException e) {
                e.printStackTrace();
                writer.write(StringDecoder.decode("", "") + host + StringDecoder.decode("", ""));
                writer.write(StringDecoder.decode("", ""));
                writer.write("\r\n");
                writer.flush();
                return;
            }

            try {
                // Started before the request is sent, so response bytes flow back to the client as
                // soon as the server answers.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        relay(remoteSocket, clientSocket);
                    }
                };
                thread.start();
                uri = uri.replaceAll(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                System.out.println(uri);
                // Only the rewritten request line is sent here. The remaining header bytes are
                // still unread on the client socket and are forwarded unchanged by pipe. getBytes
                // uses the platform default charset.
                String requestForServer = StringDecoder.decode("", "") + uri + StringDecoder.decode("", "");
                remoteSocket.getOutputStream().write(requestForServer.getBytes());
                try {
                    // When the request line ended in '\r', one byte is read ahead. EOF half-closes
                    // both sides; '\n' (10) is dropped; any other byte is forwarded before piping
                    // continues.
                    if (carriageReturnSeen) {
                        int nextByte = clientSocket.getInputStream().read();
                        if (nextByte == -1) {
                            if (!remoteSocket.isOutputShutdown()) {
                                remoteSocket.shutdownOutput();
                            }
                            if (!clientSocket.isInputShutdown()) {
                                clientSocket.shutdownInput();
                            }
                        } else {
                            if (nextByte != 10) {
                                remoteSocket.getOutputStream().write(nextByte);
                            }
                            pipe(clientSocket, remoteSocket);
                        }
                    } else {
                        pipe(clientSocket, remoteSocket);
                    }
                } finally {
                    try {
                        // Waits for the remote-to-client copy to end, so the remote socket is
                        // closed in the finally below, and the client socket in run, only after
                        // that copy finishes.
                        thread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } finally {
                try {
                    remoteSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 处理连接请求，建立到请求中主机和端口的隧道
    public final void handleConnect(String requestLine) throws IOException {
        Matcher matcher = connectPattern.matcher(requestLine);
        if (matcher.matches()) {
            while (!"".equals(readLine(clientSocket))) {
            }
            OutputStreamWriter writer = new OutputStreamWriter(clientSocket.getOutputStream(), StandardCharsets.ISO_8859_1);
            final Socket remoteSocket;
            try {
                // A port too large for an int, or an unreachable host, lands in the catch below,
                // which sends an error reply instead of opening the tunnel.
                remoteSocket = new Socket(matcher.group(1), Integer.parseInt(matcher.group(2)));
                System.out.println(remoteSocket);
            } catch (IOException | NumberFormatException e) {
                e.printStackTrace();
                writer.write(StringDecoder.decode("", "") + matcher.group(3) + StringDecoder.decode("", ""));
                writer.write(StringDecoder.decode("", ""));
                writer.write("\r\n");
                writer.flush();
                return;
            }
            try {
                // The success reply is flushed before relaying starts, so the client sees the
                // response before any tunnelled bytes.
                writer.write(StringDecoder.decode("", "") + matcher.group(3) + StringDecoder.decode("", ""));
                writer.write("\r\n");
                writer.flush();

                Thread thread = new Thread(){
                    @Override
                    public void run(){
                        relay(remoteSocket, clientSocket);
                    }
                };
                thread.start();

                try {
                    if(carriageReturnSeen){
                        int nextByte = clientSocket.getInputStream().read();
                        if(nextByte==-1){
                            if(!remoteSocket.isOutputShutdown()){
                                remoteSocket.shutdownOutput();
                            }
                            if(!clientSocket.isInputShutdown()){
                                clientSocket.shutdownInput();
                            }
                        }else{
                            if(nextByte!='\n'){
                                remoteSocket.getOutputStream().write(nextByte);
                            }
                            pipe(clientSocket, remoteSocket);
                        }
                    }else{
                        pipe(clientSocket, remoteSocket);
                    }
                } finally {
                    try {
                        thread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } finally {
                // Unlike tunnelRequest, an IOException from this close propagates to run, where it
                // is printed.
                remoteSocket.close();
            }
        }
    }

    /**
     * Reads one byte at a time from the raw stream, so nothing past the line ending is consumed
     * and the rest can be piped untouched. It stops at '\n', at '\r' (setting the flag) or at EOF,
     * and drops a leading '\n' that pairs with an earlier '\r'. For input "A\r\nB\r\n", the first
     * call returns "A" with the flag set, and the second skips '\n' and returns "B".
     */
    public final String readLine(Socket socket) throws IOException {
        ByteArrayOutputStream lineBuffer = new ByteArrayOutputStream();
        while (true) {
            int nextByte = socket.getInputStream().read();
            if (nextByte == -1) {
                break;
            } else if (carriageReturnSeen && nextByte == '\n') {
                carriageReturnSeen = false;
                continue;
            } else {
                carriageReturnSeen = false;
                if (nextByte == '\n') {
                    break;
                } else if (nextByte == '\r') {
                    carriageReturnSeen = true;
                    break;
                } else {
                    lineBuffer.write(nextByte);
                }
            }
        }
        // toString(Charset) on ByteArrayOutputStream exists only from API 33. Both branches decode
        // ISO-8859-1, one char per byte, so they give the same string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return lineBuffer.toString(StandardCharsets.ISO_8859_1);
        } else {
            return new String(lineBuffer.toByteArray(), StandardCharsets.ISO_8859_1);
        }
    }

    /**
     * Dispatches on a decoded prefix of the first line. The finally block always closes the client
     * socket, whichever handler ran or whether it threw.
     */
    @Override
    public void run() {
        try {
            try {
                String requestLine = readLine(clientSocket);
                System.out.println(requestLine);
                if (requestLine.startsWith(StringDecoder.decode("", ""))) {
                    handleConnect(requestLine);
                } else {
                    tunnelRequest(requestLine);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            try {
                clientSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
