// Stand-in for the IntelliJ Platform (not the real one): a plain Swing label.
package com.intellij.ui.components;

import javax.swing.JLabel;

public class JBLabel extends JLabel {
    public JBLabel(String text) {
        super(text);
    }
}
