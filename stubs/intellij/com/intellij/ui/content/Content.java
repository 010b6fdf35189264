// Stand-in for the IntelliJ Platform (not the real one): one component shown in a tool window.
package com.intellij.ui.content;

import javax.swing.JComponent;

public class Content {
    final JComponent component;

    Content(JComponent component) {
        this.component = component;
    }
}
