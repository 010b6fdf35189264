package com.elsatra.plugin;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;

/**
 * Application-level settings, kept by the IDE between runs: the API key that the settings page
 * edits and getApiKey sends to the server. Registered as an application component, so
 * getInstance() and getComponent(SettingsState.class) give the same instance.
 */
@State(name = "com.elsatra.plugin.SettingsState", storages = @Storage("CodeAssistSettings.xml"))
public final class SettingsState implements PersistentStateComponent<SettingsState> {
    public String apiKey;

    public static SettingsState getInstance() {
        return ApplicationManager.getApplication().getComponent(SettingsState.class);
    }

    @Override
    public SettingsState getState() {
        return this;
    }

    @Override
    public void loadState(SettingsState state) {
        this.apiKey = state.apiKey;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }
}
