/*
 * Keeps one websocket session per project to the assistant server and passes each text frame it
 * receives to the project's MessageHandler service. connectToServer opens the session, and the
 * container hands that session to onOpen, which stores it. sendMessage connects on demand before
 * writing. A failed connect and onClose both go through scheduleReconnect, which uses the
 * reconnectScheduled flag to keep at most one pending two-second retry. A failed connect posts a
 * notice in the chat Window once, and the notice is armed again only after a connect succeeds.
 */
package com.elsatra.plugin;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

import java.io.IOException;
import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;

import javax.websocket.CloseReason;
import javax.websocket.ContainerProvider;
import javax.websocket.DeploymentException;
import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.WebSocketContainer;

@Service
@javax.websocket.ClientEndpoint
public final class ClientEndpoint {
    /**
     * Default endpoint; the codeassist.server.uri system property overrides it in connectToServer.
     */
    public static final String SERVER_URI = "wss://assistant-server.example/v3.13?interface=intellij";
    public static final String CONNECTION_LOST_MESSAGE = "The program failed to connect to CodeAssist server. " +
            "Ensure that your internet connection is working. If that doesn't help, then upgrade CodeAssist to a " +
            "newer version. The program will be trying to reconnect.";
    /**
     * Cleared after the first failed connect so repeated retries do not repeat the notice; set
     * again on the next success.
     */
    private boolean displayConnectionLostMessage = true;
    /**
     * True while a reconnect is waiting to run, so that a failed connect from sendMessage joins it
     * instead of starting a second chain.
     */
    private volatile boolean reconnectScheduled = false;
    /**
     * Set only by onOpen, so it stays null until a handshake succeeds and keeps the old session
     * after a close; callers check isOpen as well.
     */
    private Session userSession;
    private final Project project;

    public ClientEndpoint(Project project) {
        this.project = project;
    }

    public void connectToServer() {
        // The websocket container is resolved through the context class loader, so the plugin's loader is used
        ClassLoader originalClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(ClientEndpoint.class.getClassLoader());

            try {
                URI endpointURI = new URI(System.getProperty("codeassist.server.uri", SERVER_URI));
                WebSocketContainer websockets = ContainerProvider.getWebSocketContainer();
                // Registers this instance as the annotated endpoint, so its OnOpen, OnMessage and
                // OnClose methods receive the session's events.
                websockets.connectToServer(this, endpointURI);

                displayConnectionLostMessage = true;
            } catch (IOException | DeploymentException e) {
                if (displayConnectionLostMessage) {
                    Window window = project.getService(Window.class);
                    window.addMessage("System", CONNECTION_LOST_MESSAGE);

                    displayConnectionLostMessage = false;
                }

                e.printStackTrace();
                // A failed attempt schedules the next retry itself, so the chain keeps going until
                // a connect succeeds.
                scheduleReconnect();
            } catch (Exception e) {
                // Other failures, such as a malformed URI from the system property, are rethrown
                // unchecked instead of being retried.
                throw new RuntimeException(e);
            }
        } finally {
            // Restored in finally so the calling thread gets its own loader back even when the
            // connect throws.
            Thread.currentThread().setContextClassLoader(originalClassLoader);
        }
    }

    private void closeConnection() {
        if (this.userSession != null && this.userSession.isOpen()) {
            try {
                this.userSession.close();
            } catch (IOException error) {
                error.printStackTrace();
            }
        }
    }

    public boolean isConnected() {
        return this.userSession != null && this.userSession.isOpen();
    }

    @OnOpen
    public void onOpen(final Session session) {
        this.userSession = session;
    }

    @OnMessage
    public void onMessage(final String message, final Session session) {
        MessageHandler messageHandler = project.getService(MessageHandler.class);
        // Each text frame is passed whole to MessageHandler, which parses it as JSON and routes
        // it.
        messageHandler.handle(message);
    }

    @OnClose
    public void onClose(final Session session, final CloseReason closeReason) {
        // Any close leads to a new connect attempt 2000 ms later.
        scheduleReconnect();
    }

    @OnError
    public void onError(final Session session, final Throwable throwable) {
    }

    public void sendMessage(String message) {
        // Connects synchronously on the caller's thread when no session is open; if that fails, a
        // retry is scheduled, but nothing keeps this message for it.
        if (!this.isConnected()) {
            this.connectToServer();
        }

        try {
            // Null only when no connection has ever opened, and in that case the message is
            // skipped without an error.
            if (this.userSession != null) {
                this.userSession.getBasicRemote().sendText(message);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * One-shot: each Timer makes one connect attempt after 2000 ms and then cancels its own
     * thread. A failed attempt schedules the next one itself; the attempt is skipped when
     * sendMessage has connected in the meantime.
     */
    private synchronized void scheduleReconnect() {
        if (reconnectScheduled) {
            return;
        }
        reconnectScheduled = true;
        Timer timer = new Timer();
        TimerTask reconnectTask = new TimerTask() {
            @Override
            public void run() {
                // Cleared before connecting, so a failure inside connectToServer can schedule the
                // next retry instead of returning early at the flag check.
                reconnectScheduled = false;
                if (!isConnected()) {
                    connectToServer();
                }

                // Ends this Timer's background thread; every retry creates a fresh Timer.
                timer.cancel();
            }
        };

        timer.schedule(reconnectTask, 2000);
    }
}
