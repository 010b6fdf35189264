// Stand-in for the IntelliJ Platform (not the real one): a settings page.
package com.intellij.openapi.options;

import javax.swing.JComponent;

public interface SearchableConfigurable {
    String getId();

    JComponent createComponent();

    boolean isModified();

    void apply();

    void reset();

    String getDisplayName();
}
