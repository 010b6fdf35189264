// Stand-in for the IntelliJ Platform (not the real one): lays out a form, a row per component.
package com.intellij.util.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class FormBuilder {
    private final JPanel panel = new JPanel(new GridBagLayout());
    private int row;

    public static FormBuilder createFormBuilder() {
        return new FormBuilder();
    }

    /**
     * The label stands left of the component; labelOnTop is not laid out here.
     */
    public FormBuilder addLabeledComponent(JComponent label, JComponent component, int topInset, boolean labelOnTop) {
        add(label, 0, 1, 0, topInset);
        add(component, 1, 1, 0, topInset);
        row++;
        return this;
    }

    public FormBuilder addComponentFillVertically(JComponent component, int topInset) {
        add(component, 0, 2, 1, topInset);
        row++;
        return this;
    }

    public JPanel getPanel() {
        return panel;
    }

    private void add(JComponent component, int column, int width, double weighty, int topInset) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = column;
        gbc.gridy = row;
        gbc.gridwidth = width;
        gbc.weightx = column + width > 1 ? 1 : 0;
        gbc.weighty = weighty;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(topInset, 0, 0, 0);
        panel.add(component, gbc);
    }
}
