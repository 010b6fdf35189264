// Stand-in for the IDE itself (not the real one): started with a project folder, it reads
// META-INF/plugin.xml, opens the tool window in a window, and gives a menu that runs each action
// and opens each settings page.
package com.intellij.idea;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Main {
    public static void main(String[] args) throws Exception {
        Project project = new Project(new File(args[0]));
        Element plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(Main.class.getResourceAsStream("/META-INF/plugin.xml")).getDocumentElement();

        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame("CodeAssist - " + project.getBaseDir());
            JMenu menu = new JMenu("Tools");
            // Every action goes under one Tools menu, unlike the IDE, which places actions by the
            // groups that plugin.xml names.
            for (Element action : elements(plugin, "action")) {
                JMenuItem item = new JMenuItem(action.getAttribute("text"));
                item.addActionListener(e -> create(action.getAttribute("class"), AnAction.class)
                        .actionPerformed(new AnActionEvent(project)));
                menu.add(item);
            }
            for (Element page : elements(plugin, "applicationConfigurable")) {
                JMenuItem item = new JMenuItem(page.getAttribute("displayName") + " settings");
                item.addActionListener(e -> {
                    SearchableConfigurable configurable = create(page.getAttribute("instance"), SearchableConfigurable.class);
                    JComponent component = configurable.createComponent();
                    configurable.reset();
                    if (JOptionPane.showConfirmDialog(frame, component, configurable.getDisplayName(),
                            JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
                        configurable.apply();
                    }
                });
                menu.add(item);
            }
            JMenuBar menuBar = new JMenuBar();
            menuBar.add(menu);
            frame.setJMenuBar(menuBar);

            // Each tool window is filled at start-up here, unlike the IDE, which calls
            // createToolWindowContent when the window is first shown.
            for (Element toolWindowElement : elements(plugin, "toolWindow")) {
                ToolWindow toolWindow = new ToolWindow();
                create(toolWindowElement.getAttribute("factoryClass"), ToolWindowFactory.class)
                        .createToolWindowContent(project, toolWindow);
                frame.add(toolWindow.getContentManager().getComponent());
            }
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setSize(480, 640);
            frame.setVisible(true);
        });
    }

    private static Iterable<Element> elements(Element plugin, String tag) {
        NodeList nodes = plugin.getElementsByTagName(tag);
        List<Element> list = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            list.add((Element) nodes.item(i));
        }
        return list;
    }

    private static <T> T create(String className, Class<T> type) {
        try {
            return type.cast(Class.forName(className).getConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
