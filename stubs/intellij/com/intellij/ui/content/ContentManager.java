// Stand-in for the IntelliJ Platform (not the real one): a tool window's panel, holding its contents.
package com.intellij.ui.content;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class ContentManager {
    private final JPanel panel = new JPanel(new BorderLayout());

    public ContentFactory getFactory() {
        return new ContentFactory();
    }

    public void addContent(Content content) {
        panel.add(content.component);
    }

    public JPanel getComponent() {
        return panel;
    }
}
