/*
 * Settings page with a single API key field bound to the application's SettingsState: reset copies
 * the stored key into the field, isModified compares the two, and apply writes the field back.
 */
package com.elsatra.plugin;

import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBTextField;
import com.intellij.util.ui.FormBuilder;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SettingsConfigurable implements SearchableConfigurable {
    private final SettingsState settingsState;
    private final JBTextField apiKeyField = new JBTextField();

    public SettingsConfigurable() {
        this.settingsState = SettingsState.getInstance();
    }

    @NotNull
    @Override
    public String getId() {
        return "com.elsatra.plugin.SettingsConfigurable";
    }

    @Nullable
    @Override
    public JComponent createComponent() {
        return FormBuilder.createFormBuilder()
            .addLabeledComponent(new JBLabel("API key: "), apiKeyField, 1, false)
            .addComponentFillVertically(new JPanel(), 0)
            .getPanel();
    }

    @Override
    public boolean isModified() {
        // Compares the raw text, so added whitespace counts as a change, and a null stored key
        // never equals the field text, so the page then reports a change.
        return !this.apiKeyField.getText().equals(this.settingsState.getApiKey());
    }

    @Override
    public void apply() {
        this.settingsState.setApiKey(this.apiKeyField.getText());
    }

    @Override
    public void reset() {
        this.apiKeyField.setText(this.settingsState.getApiKey());
    }

    @Override
    public String getDisplayName() {
        return "CodeAssist";
    }
}
