/*
 * Drives the plug-in end to end through a local StandInServer. Each test sends JSON commands
 * shaped as {type, data} with tell, reads typed replies with ask, and then checks the chat pane,
 * the selected editor or the files on disk. openToolWindow points the codeassist.server.uri
 * property at a fresh server before the tool window is built, and waits until the plug-in has
 * connected. Checks depend on replies arriving in the order the commands were sent, so that an ask
 * or chat call runs only after earlier commands have finished.
 */
package com.elsatra.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elsatra.server.StandInServer;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test opens the tool window on a project in a temporary folder, connected to a server
 * stand-in of its own. The servers stay up: a stopped one would send its plug-in reconnecting to
 * the next test's server.
 */
class PluginTest {
    @TempDir
    Path folder;
    StandInServer server;
    Project project;
    ToolWindow toolWindow = new ToolWindow();

    @BeforeEach
    void openToolWindow() throws Exception {
        // Port 0 lets the system choose a free port; getUri then gives this server's address.
        server = new StandInServer(0);
        // Set before createToolWindowContent so that the new window's connection goes to this
        // test's server.
        System.setProperty("codeassist.server.uri", server.getUri());
        project = new Project(folder.toFile());
        // Project makes one service per class for each project, so every test gets a fresh Window
        // and ClientEndpoint.
        new WindowFactory().createToolWindowContent(project, toolWindow);
        // await polls 100 times at 100 ms, so setup fails after about 10 s if no connection
        // arrives.
        await(server::isConnected);
    }

    @Test
    void toolWindowShowsTheChatAndSayReachesIt() throws Exception {
        // The Window service's content must be the first child of the tool window's content
        // component.
        assertEquals(project.getService(Window.class).getContent(), toolWindow.getContentManager().getComponent().getComponent(0));
        server.send("{\"type\":\"say\",\"data\":{\"message\":\"hello\"}}");
        // A say with no author is shown under CodeAssist: the name, a colon, a blank line, then
        // the message.
        assertEquals("CodeAssist:\n\nhello", chat(project));
    }

    @Test
    void sayAppendsOnlyToTheSameAuthor() throws Exception {
        tell("say", "message", "a", "author", "Bot");
        // b has append and the same author Bot, so it joins a directly, with no new heading.
        tell("say", "message", "b", "author", "Bot", "append", true);
        // c asks to append but takes the default author CodeAssist, so it starts a new block after
        // a blank line.
        tell("say", "message", "c", "append", true);
        assertEquals("Bot:\n\nab\n\nCodeAssist:\n\nc", chat(project));
    }

    @Test
    void sendButtonShowsAndSendsTheMessage() throws Exception {
        JTextArea area = find(project.getService(Window.class).getContent(), JTextArea.class);
        // The surrounding spaces and the trailing newline must be trimmed before sending, as the
        // expected hi shows.
        area.setText(" hi \n");
        // The send button is taken as the content's second child. The click runs on the event
        // thread, and the test waits until it has been handled.
        SwingUtilities.invokeAndWait(((JButton) project.getService(Window.class).getContent().getComponent(1))::doClick);
        assertEquals("{\"data\":{\"message\":\"hi\"},\"type\":\"listen\"}", server.receive());
        assertEquals("", area.getText());
        assertEquals("You:\n\nhi", chat(project));
    }

    @Test
    void enterSendsAndShiftEnterPutsANewlineAtTheCaret() throws Exception {
        JTextArea area = find(project.getService(Window.class).getContent(), JTextArea.class);
        area.setText("ab");
        area.setCaretPosition(1);
        // Shift+Enter with the caret at 1 in ab inserts a newline there, giving a\nb with the
        // caret after it at 2. Nothing is sent, because the next message received is the one from
        // the plain Enter.
        release(area, KeyEvent.SHIFT_DOWN_MASK);
        assertEquals("a\nb", area.getText());
        assertEquals(2, area.getCaretPosition());
        // Modifiers 0 gives a plain Enter, which sends the whole text, newline included.
        release(area, 0);
        assertEquals("a\nb", new JSONObject(server.receive()).getJSONObject("data").getString("message"));
        assertEquals("You:\n\na\nb", chat(project));
    }

    @Test
    void caretPositionIsClosedWithNoEditor() throws Exception {
        // With no file opened yet, the reply holds nothing but open false.
        assertEquals("{\"open\":false}", ask("getCaretPosition").toString());
    }

    @Test
    void setCaretPositionMovesToTheLineStartOfTheOpenedFile() throws Exception {
        Path file = Files.writeString(folder.resolve("a.txt"), "one\ntwo\nthree");
        tell("openFile", "path", file.toString());
        tell("setCaretPosition", "line", 2);
        JSONObject caret = ask("getCaretPosition");
        assertEquals(file.toString(), caret.getString("filePath"));
        assertEquals(2, caret.getInt("line"));
        assertEquals(0, caret.getInt("column"));
    }

    @Test
    void openFileIgnoresAMissingFile() throws Exception {
        Path file = Files.writeString(folder.resolve("a.txt"), "one");
        tell("openFile", "path", file.toString());
        // The missing file is neither opened nor created, so the first file stays selected.
        tell("openFile", "path", folder.resolve("missing.txt").toString());
        assertEquals(file.toString(), ask("getCaretPosition").getString("filePath"));
        assertFalse(Files.exists(folder.resolve("missing.txt")));
    }

    @Test
    void getFileCodeAnswersTheText() throws Exception {
        Path file = Files.writeString(folder.resolve("a.txt"), "code");
        JSONObject reply = ask("getFileCode", "filePath", file.toString());
        assertTrue(reply.getBoolean("exists"));
        assertEquals("code", reply.getString("code"));
    }

    @Test
    void getFileCodeOfAMissingOrOutsideFileDoesNotExist() throws Exception {
        Path outside = Files.createTempFile("outside", ".txt");
        try {
            // The path climbs out of the project folder with ..; wherever it resolves, the reply
            // must be exists false, the same as for a missing file.
            assertEquals("{\"exists\":false}", ask("getFileCode", "filePath", folder + "/../" + outside.getFileName()).toString());
            assertEquals("{\"exists\":false}", ask("getFileCode", "filePath", folder + "/missing.txt").toString());
        } finally {
            Files.delete(outside);
        }
    }

    @Test
    void getFileMetadataListsEveryFile() throws Exception {
        Files.createDirectories(folder.resolve("src"));
        Files.writeString(folder.resolve("src/a.txt"), "abc");
        Files.writeString(folder.resolve("b.txt"), "");
        Set<String> files = new HashSet<>();
        // The walk also visits the root and src folders, but the expected set has only the two
        // files, so folders must not be listed.
        for (Object file : ask("getFileMetadata").getJSONArray("files")) {
            files.add(((JSONObject) file).getString("path") + " " + ((JSONObject) file).getLong("length"));
        }
        assertEquals(Set.of(folder.resolve("src/a.txt") + " 3", folder.resolve("b.txt") + " 0"), files);
    }

    @Test
    void saveFileCreatesFoldersOpensAndWritesTheFile() throws Exception {
        Path file = folder.resolve("new/dir/a.txt");
        // Both missing parent folders are created, and the saved file also becomes the selected
        // editor.
        tell("saveFile", "path", file.toString(), "code", "saved");
        assertEquals(file.toString(), ask("getCaretPosition").getString("filePath"));
        assertEquals("saved", Files.readString(file));
    }

    @Test
    void insertCodeGoesInAtLineAndColumnAndCreatesAMissingFile() throws Exception {
        Path file = Files.writeString(folder.resolve("a.txt"), "one\ntwo");
        tell("insertCode", "path", file.toString(), "code", "X", "line", 1, "column", 2);
        // b.txt does not exist, so it is created holding only the inserted text.
        tell("insertCode", "path", folder + "/b.txt", "code", "new", "line", 0, "column", 0);
        // The reply is not used; asking only waits until the earlier commands have run on the
        // event thread.
        ask("getCaretPosition");
        assertEquals("one\ntwXo", Files.readString(file));
        assertEquals("new", Files.readString(folder.resolve("b.txt")));
    }

    @Test
    void commandsOnAPathOutsideTheProjectChangeNothing() throws Exception {
        Path outside = Files.createTempFile("outside", ".txt");
        try {
            String path = folder + "/../" + outside.getFileName();
            tell("saveFile", "path", path, "code", "saved");
            tell("insertCode", "path", path, "code", "inserted", "line", 0, "column", 0);
            tell("openFile", "path", path);
            // None of the three commands opened an editor or wrote anything, so the outside file
            // stays empty.
            assertEquals("{\"open\":false}", ask("getCaretPosition").toString());
            assertEquals("", Files.readString(outside));
        } finally {
            Files.delete(outside);
        }
    }

    @Test
    void settingsPageStoresTheKeyThatGetApiKeyAnswers() throws Exception {
        // SettingsState is one application-wide component shared by all tests, so the key is set
        // to a known value first.
        SettingsState.getInstance().setApiKey("old");
        SettingsConfigurable page = new SettingsConfigurable();
        JTextField field = find(page.createComponent(), JTextField.class);
        // reset copies the stored key into the field, and isModified compares the field with the
        // stored key.
        page.reset();
        assertEquals("old", field.getText());
        assertFalse(page.isModified());
        field.setText("new");
        assertTrue(page.isModified());
        page.apply();
        assertFalse(page.isModified());
        // getApiKey answers from the same SettingsState that apply wrote to.
        assertEquals("new", ask("getApiKey").getString("apiKey"));
    }

    @Test
    void completeActionSendsItsEvent() throws Exception {
        // The event carries the project, and the action's message arrives at that project's
        // server.
        new Complete().actionPerformed(new AnActionEvent(project));
        assertEquals("{\"data\":{\"name\":\"complete_action_executed\"},\"type\":\"event\"}", server.receive());
    }

    @Test
    void lostConnectionIsShownOnceAndConnectsAgain() throws Exception {
        int port;
        // Binding port 0 finds a free port; closing the socket leaves nothing listening there yet.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The reserved .invalid name never resolves, so the first connection fails. Changing the
        // property afterwards sends later reconnects to the free port.
        System.setProperty("codeassist.server.uri", "ws://server.invalid/");
        // A separate project gives a separate Window and ClientEndpoint, apart from the test's own
        // server.
        Project offline = new Project(new File(folder.toFile(), "offline"));
        new WindowFactory().createToolWindowContent(offline, new ToolWindow());
        System.setProperty("codeassist.server.uri", "ws://localhost:" + port + "/");
        ClientEndpoint endpoint = offline.getService(ClientEndpoint.class);
        // Both sends fail while offline, yet after 2.5 s the chat holds the lost-connection notice
        // only once, under System.
        endpoint.sendMessage("dropped");
        endpoint.sendMessage("dropped");
        Thread.sleep(2500);
        assertEquals("System:\n\n" + ClientEndpoint.CONNECTION_LOST_MESSAGE, chat(offline));

        // Once a server listens on the port, the endpoint connects by itself; after a further wait
        // it has still made just one connection.
        StandInServer started = new StandInServer(port);
        await(started::isConnected);
        Thread.sleep(2500);
        assertEquals(1, started.connections());
        started.stop();
        // After stop, the endpoint must notice the loss before a new server takes the port.
        await(() -> !endpoint.isConnected());
        StandInServer restarted = new StandInServer(port);
        endpoint.sendMessage("sent");
        // A message sent right after the restart reaches the new server, and the later check shows
        // that only one connection was made to it.
        assertEquals("sent", restarted.receive());
        Thread.sleep(2500);
        assertEquals(1, restarted.connections());
    }

    private void tell(String type, Object... data) throws Exception {
        JSONObject json = new JSONObject();
        // data alternates key and value; an odd count throws on the last key's missing value, and
        // a key that is not a String throws on the cast.
        for (int i = 0; i < data.length; i += 2) {
            json.put((String) data[i], data[i + 1]);
        }
        server.send(new JSONObject().put("type", type).put("data", json).toString());
    }

    /**
     * Replies come in order, and getCaretPosition's runs on the event thread, so its reply also
     * waits for the work that earlier commands left there.
     */
    private JSONObject ask(String type, Object... data) throws Exception {
        tell(type, data);
        JSONObject reply = new JSONObject(server.receive());
        // A reply of another type means replies have fallen out of step with commands.
        assertEquals(type, reply.getString("type"));
        return reply.getJSONObject("data");
    }

    private String chat(Project project) throws Exception {
        // Only the test's own server can answer getCaretPosition, so the offline project skips
        // this flush.
        if (project == this.project) {
            ask("getCaretPosition");
        }
        // The empty task waits until chat updates already queued on the event thread have run.
        SwingUtilities.invokeAndWait(() -> { });
        return find(project.getService(Window.class).getContent(), JTextPane.class).getText();
    }

    private static void release(JTextArea area, int modifiers) {
        // The listeners are called directly with a KEY_RELEASED Enter, so the text area's own key
        // bindings never see the event.
        KeyEvent event = new KeyEvent(area, KeyEvent.KEY_RELEASED, 0, modifiers, KeyEvent.VK_ENTER, '\n');
        for (KeyListener listener : area.getKeyListeners()) {
            listener.keyReleased(event);
        }
    }

    /**
     * Depth-first search in child order, giving the first match or null.
     */
    private static <T> T find(Component component, Class<T> type) {
        if (type.isInstance(component)) {
            return type.cast(component);
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
