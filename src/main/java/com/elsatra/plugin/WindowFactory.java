/*
 * When the platform creates the tool window, fills it with the project's Window panel and then
 * opens the server connection, so the websocket starts when the tool window is first built.
 */
package com.elsatra.plugin;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import com.intellij.ui.content.ContentManager;

import org.jetbrains.annotations.NotNull;

public class WindowFactory implements ToolWindowFactory {

    @Override
    public void createToolWindowContent(@NotNull Project project, @NotNull ToolWindow toolWindow) {
        Window window = project.getService(Window.class);
        ContentManager contentManager = toolWindow.getContentManager();
        ContentFactory contentFactory = contentManager.getFactory();
        Content content = contentFactory.createContent(window.getContent(), null, false);
        toolWindow.getContentManager().addContent(content);
        ClientEndpoint clientEndpoint = project.getService(ClientEndpoint.class);
        // Runs on the calling thread; if the connect fails, ClientEndpoint's own timer takes care
        // of retrying.
        clientEndpoint.connectToServer();
    }
}
