// Stand-in for the IntelliJ Platform (not the real one): a tool window shows its contents.
package com.intellij.openapi.wm;

import com.intellij.ui.content.ContentManager;

public class ToolWindow {
    private final ContentManager contentManager = new ContentManager();

    public ContentManager getContentManager() {
        return contentManager;
    }
}
