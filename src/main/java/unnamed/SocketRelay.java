/*
 * Copies bytes between two sockets in both directions, one thread per direction, started as a pair
 * by startRelay. The client-to-server thread forwards chunks unchanged. The server-to-client
 * thread checks the first line of each chunk and, when it matches a marker and carries a code
 * other than 200, sends one of two fixed replies to the client in place of the server's bytes.
 */
package unnamed;

import app.pridevex.vpncore.mountainsshvpn.service.PrideVexService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SocketRelay extends Thread {
    public SettingsManager settings;

    public Socket inSocket;
    public Socket outSocket;
    public boolean fromClient;
    public String clientBufferSize = StringDecoder.decode("", "");
    public String serverBufferSize = StringDecoder.decode("", "");
    /**
     * Static, so it holds the code from whichever relay last parsed a status line, across all
     * connections.
     */
    public static int lastStatusCode;

    public SocketRelay() {
    }

    public SocketRelay(Socket inSocket, Socket outSocket, boolean fromClient, String clientBufferSize, String serverBufferSize, PrideVexService vpnService) {
        StringDecoder.decode("", "");
        this.inSocket = inSocket;
        this.outSocket = outSocket;
        this.fromClient = fromClient;
        this.clientBufferSize = clientBufferSize;
        this.serverBufferSize = serverBufferSize;
        settings = SettingsManager.getInstance(vpnService);

    }

    /**
     * The second thread gets the same two sockets with their roles swapped; fromClient picks which
     * buffer size each thread uses.
     */
    public static void startRelay(Socket clientSocket, Socket serverSocket, String clientBufferSize, String serverBufferSize, PrideVexService vpnService) {
        new SocketRelay(clientSocket, serverSocket, true, clientBufferSize, serverBufferSize, vpnService).start();
        new SocketRelay(serverSocket, clientSocket, false, clientBufferSize, serverBufferSize, vpnService).start();

    }
    public final void logMessage(String msg) {
        Logger.log(msg);
    }
    @Override
    public void interrupt() {
        try {
            if (inSocket != null) {
                inSocket.close();
                inSocket = null;
            }
            if (outSocket != null) {
                outSocket.close();
                outSocket = null;
            }
        } catch (IOException e) { }
        super.interrupt();
    }
    @Override
    public final void run() {
        // The chosen size string must parse as an integer; a bad value throws here, before the
        // try, so the finally block never runs.
        byte[] buffer = new byte[Integer.parseInt(fromClient ? clientBufferSize : serverBufferSize)];
        try {
        	InputStream inIs = inSocket.getInputStream();
            OutputStream outOs = outSocket.getOutputStream();
            while (true) {
                int bytesRead = inIs.read(buffer);
                if(bytesRead == -1)break;
                try {
                    // Each read is decoded on its own with the platform charset, so a status line
                    // is only recognised when it starts a chunk.
                    String strData = new String(buffer, 0, bytesRead);

                    if(!fromClient)
                    {
                        String[] data = strData.split("\r\n");
                        if (data[0].startsWith(StringDecoder.decode("", ""))) {
                            String output = data[0];
                            // substring(9, 12) reads the three characters after a nine-character
                            // lead as the code; a shorter line or non-digits throws and is handled
                            // below by closing both sockets.
                            int statusCode = lastStatusCode = Integer.parseInt(output.substring(9, 12));
                            logMessage(output);

                            if (statusCode != 200) {
                                logMessage(StringDecoder.decode("", ""));
                                // Which fixed reply is sent depends only on the first
                                // space-separated token of the line; the server's own bytes for
                                // this chunk are dropped.
                                if(data[0].split(" ")[0].equals(StringDecoder.decode("", "")))
                                {
                                    outOs.write(StringDecoder.decode("", "").getBytes());
                                    outOs.flush();
                                    logMessage(data[0].split(" ")[0] + StringDecoder.decode("", ""));
                                }
                                else
                                {
                                    outOs.write(StringDecoder.decode("", "").getBytes());
                                    outOs.flush();
                                    logMessage(data[0].split(" ")[0] + StringDecoder.decode("", ""));
                                }
                            } else {
                                outOs.write(buffer, 0, bytesRead);
                                outOs.flush();
                            }
                        }
                        else
                        {
                            outOs.write(buffer, 0, bytesRead);
                            outOs.flush();
                        }
                    }
                    else
                    {
                        outOs.write(buffer, 0, bytesRead);
                        outOs.flush();
                    }
                } catch (Exception e) {
                    // Any exception while relaying closes both sockets and leaves the loop.
                    if(inSocket != null) inSocket.close();
                    if(outSocket != null) outSocket.close();
                    break;
                } catch (Throwable t) {
                	try {
                		if(inSocket != null) inSocket.close();
                        if(outSocket != null) outSocket.close();
                	}
                	catch(IOException e) {}
                }
            }
        }
        catch (Exception e) {}
        finally {
            // Either side's end or error ends the pair: closing both sockets frees the other direction's read
            try {
                if (inSocket != null) inSocket.close();
                if (outSocket != null) outSocket.close();
            } catch (IOException e) {}
        }
    }

    
}
