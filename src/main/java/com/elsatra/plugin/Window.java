/*
 * Builds the project's chat panel, a read-only transcript above a message box and a Send button,
 * and keeps the transcript in step with the server. Send or Enter posts the trimmed text as a
 * "You" entry and sends it as a listen message through ClientEndpoint; Shift+Enter inserts a
 * newline instead. addMessage and appendLastMessage queue their document edits with
 * SwingUtilities.invokeLater but update lastAuthor and lastMessage at once. Because of that, an
 * append is checked against the latest entry even before that entry is drawn.
 */
package com.elsatra.plugin;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.plaf.FontUIResource;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.json.JSONObject;

@Service
public final class Window {
    private JTextArea messageTextArea;
    private JPanel mainPanel;
    private JButton sendButton;
    private JScrollPane chatScroll;
    private JTextPane chatText;
    private final Project project;
    /**
     * Author and text of the newest entry; both stay null until the first entry, which is how
     * addMessage knows whether a separator is needed.
     */
    private String lastAuthor;
    private String lastMessage;

    public Window(Project project) {
        this.project = project;

        this.setupUI();

        sendButton.addActionListener(e -> {
            send();
        });

        messageTextArea.addKeyListener(new MessageTextAreaKeyListener());
    }

    public class MessageTextAreaKeyListener implements KeyListener {
        public void keyPressed(KeyEvent keyEvent) {
        }

        public void keyTyped(KeyEvent keyEvent) {
        }

        public void keyReleased(KeyEvent keyEvent) {
            if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
                if (!keyEvent.isShiftDown()) {
                    send();
                } else {
                    // Rebuilds the text with a newline at the caret and moves the caret just past
                    // it; "ab|c" with the caret at 2 becomes "ab\n|c" with the caret at 3.
                    String currentText = messageTextArea.getText();

                    int caretPosition = messageTextArea.getCaretPosition();
                    String textBeforeCaret = currentText.substring(0, caretPosition);
                    String textAfterCaret = currentText.substring(caretPosition);

                    messageTextArea.setText(textBeforeCaret + "\n" + textAfterCaret);
                    messageTextArea.setCaretPosition(caretPosition + 1);
                }
            }
        }
    }

    public JPanel getContent() {
        return this.mainPanel;
    }

    private void send() {
        // Nothing checks for empty input, so a blank message is still posted and sent.
        String message = messageTextArea.getText().trim();

        addMessage("You", message);

        this.sendListenResponse(message);

        messageTextArea.setText("");
    }

    private void sendListenResponse(String message) {
        JSONObject response = new JSONObject();
        response.put("type", "listen");

        JSONObject data = new JSONObject();
        data.put("message", message);
        response.put("data", data);

        ClientEndpoint clientEndpoint = project.getService(ClientEndpoint.class);
        clientEndpoint.sendMessage(response.toString());
    }

    public void addMessage(String author, String message) {
        // Read before lastMessage is overwritten below, since the UI update runs later
        boolean hasPreviousMessage = lastMessage != null;
        // Entries are separated by a blank line; each one is a bold author, a colon, a blank line
        // and then the text, giving "\n\nYou:\n\nhi" for a second entry.
        SwingUtilities.invokeLater(() -> {
            SimpleAttributeSet set = new SimpleAttributeSet();
            StyleConstants.setBold(set, true);
            Document document = chatText.getDocument();
            try {
                if (hasPreviousMessage) {
                    document.insertString(document.getLength(), "\n\n", null);
                }
                document.insertString(document.getLength(), author, set);
                document.insertString(document.getLength(), ":\n\n" + message, null);
            } catch (BadLocationException e) {
                throw new RuntimeException(e);
            }

            // Queued from inside this task, so the scroll runs after the new text is in the
            // document.
            moveScrollBarToBottom();
        });

        lastAuthor = author;
        lastMessage = message;
    }

    public void appendLastMessage(String author, String message) {
        // Only a matching author extends the last entry; any other author starts a new entry with
        // its own header.
        if (lastAuthor != null && lastAuthor.equals(author)) {
            SwingUtilities.invokeLater(() -> {
                Document document = chatText.getDocument();
                try {
                    document.insertString(document.getLength(), message, null);
                } catch (BadLocationException e) {
                    throw new RuntimeException(e);
                }
            });

            // Updated right away, alongside the queued insert, so the stored text matches what the
            // transcript will show.
            lastMessage = lastMessage + message;
        } else {
            this.addMessage(author, message);
        }

        this.moveScrollBarToBottom();
    }

    private void moveScrollBarToBottom() {
        SwingUtilities.invokeLater(() -> {
            JScrollBar verticalScrollBar = chatScroll.getVerticalScrollBar();
            verticalScrollBar.setValue(verticalScrollBar.getMaximum());
        });
    }

    /**
     * Lays out three rows in a single column: the transcript in row 0 with weight 2, the message
     * box in row 1 with weight 1, and the Send button in row 2 with no vertical weight. Extra
     * height therefore splits two to one in favour of the transcript.
     */
    private void setupUI() {
        mainPanel = new JPanel();
        mainPanel.setLayout(new GridBagLayout());
        chatScroll = new JScrollPane();
        chatScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        GridBagConstraints gbc;
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.weighty = 2.0;
        gbc.fill = GridBagConstraints.BOTH;
        mainPanel.add(chatScroll, gbc);
        chatScroll.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        chatText = new JTextPane();
        chatText.setContentType("text/plain");
        chatText.setEditable(false);
        // Null name with -1 style and size keeps the component's own font and only rebuilds it as
        // a UI resource.
        Font chatTextFont = this.getFont(null, -1, -1, chatText.getFont());
        if (chatTextFont != null) chatText.setFont(chatTextFont);
        chatText.setText("");
        chatScroll.setViewportView(chatText);
        sendButton = new JButton();
        sendButton.setText("Send");
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 5, 0, 5);
        mainPanel.add(sendButton, gbc);
        final JScrollPane messageScroll = new JScrollPane();
        messageScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        mainPanel.add(messageScroll, gbc);
        messageScroll.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        messageTextArea = new JTextArea();
        Font messageTextAreaFont = this.getFont(null, -1, -1, messageTextArea.getFont());
        if (messageTextAreaFont != null) messageTextArea.setFont(messageTextAreaFont);
        messageTextArea.setLineWrap(true);
        messageTextArea.setWrapStyleWord(true);
        messageScroll.setViewportView(messageTextArea);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

    /**
     * @noinspection ALL
     */
    private Font getFont(String fontName, int style, int size, Font currentFont) {
        if (currentFont == null) return null;
        String resultName;
        if (fontName == null) {
            resultName = currentFont.getName();
        } else {
            Font testFont = new Font(fontName, Font.PLAIN, 10);
            // A named font is used only if it can draw both a letter and a digit; otherwise the
            // current font's name is kept.
            if (testFont.canDisplay('a') && testFont.canDisplay('1')) {
                resultName = fontName;
            } else {
                resultName = currentFont.getName();
            }
        }
        // A negative style or size keeps the current font's value.
        Font font = new Font(resultName, style >= 0 ? style : currentFont.getStyle(), size >= 0 ? size : currentFont.getSize());
        boolean isMac = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH).startsWith("mac");
        Font fontWithFallback = isMac ? new Font(font.getFamily(), font.getStyle(), font.getSize()) : new StyleContext().getFont(font.getFamily(), font.getStyle(), font.getSize());
        // Wrapped as a FontUIResource so the look and feel treats it as a default value and may
        // replace it when it updates the component.
        return fontWithFallback instanceof FontUIResource ? fontWithFallback : new FontUIResource(fontWithFallback);
    }

}
