/*
 * IDE action that reports to the server that the complete action ran, by sending
 * {"type":"event","data":{"name":"complete_action_executed"}} through the project's
 * ClientEndpoint.
 */
package com.elsatra.plugin;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class Complete extends AnAction {
    public void actionPerformed(@NotNull AnActionEvent event) {
        JSONObject message = new JSONObject();
        message.put("type", "event");

        JSONObject data = new JSONObject();
        data.put("name", "complete_action_executed");
        message.put("data", data);

        Project project = event.getProject();
        // An action can fire without a project, and then nothing is sent.
        if (project == null) {
            return;
        }

        ClientEndpoint clientEndpoint = project.getService(ClientEndpoint.class);
        clientEndpoint.sendMessage(message.toString());
    }
}
