// Stand-in for the CodeAssist server (not the real one): it listens on a localhost port, prints
// each message the plug-in sends on a line of its own, and sends each line of its standard input
// to the connected plug-in. Tests use it to send commands and wait for replies.
package com.elsatra.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;
import org.eclipse.jetty.websocket.server.WebSocketHandler;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

public class StandInServer extends WebSocketAdapter {
    private final Server server = new Server();
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();

    public StandInServer(int port) throws Exception {
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("localhost");
        connector.setPort(port);
        server.addConnector(connector);
        server.setHandler(new WebSocketHandler() {
            @Override
            public void configure(WebSocketServletFactory factory) {
                factory.setCreator((request, response) -> StandInServer.this);
            }
        });
        server.start();
    }

    public String getUri() {
        return "ws://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
    }

    @Override
    public void onWebSocketText(String message) {
        System.out.println(message);
        received.add(message);
    }

    public int connections() {
        return server.getConnectors()[0].getConnectedEndPoints().size();
    }

    public void send(String message) throws IOException {
        getRemote().sendString(message);
    }

    /**
     * The next message from the plug-in, or null when none comes within ten seconds.
     */
    public String receive() throws InterruptedException {
        return received.poll(10, TimeUnit.SECONDS);
    }

    public void stop() throws Exception {
        server.stop();
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(Integer.parseInt(args[0]));
        System.out.println("Listening on " + server.getUri());
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            if (!server.isConnected()) {
                System.out.println("No plug-in is connected.");
            } else if (!line.isBlank()) {
                server.send(line);
            }
        }
        server.stop();
    }
}
