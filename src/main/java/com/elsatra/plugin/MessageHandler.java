/*
 * Parses each server message as JSON and routes it by its type field to the project's Executor.
 * Query results are sent back through ClientEndpoint. Command types carry a data object and get no
 * reply, while query types reply with a message that has the same type. Unknown types are ignored;
 * malformed JSON or a missing type throws JSONException.
 */
package com.elsatra.plugin;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

import org.json.JSONObject;

@Service
public final class MessageHandler {
    private final Project project;

    public MessageHandler(Project project) {
        this.project = project;
    }

    public void handle(String message) {
        Executor executor = project.getService(Executor.class);
        ClientEndpoint clientEndpoint = project.getService(ClientEndpoint.class);

        JSONObject json = new JSONObject(message);

        String type = json.getString("type");

        if (type.equals("say")) {
            JSONObject data = json.getJSONObject("data");
            executor.say(data);
        }

        if (type.equals("getCaretPosition")) {
            // Caret state must be read on the UI thread, so this query is both computed and sent
            // from there, while the other queries answer on the calling thread.
            ApplicationManager.getApplication().invokeLater(() -> {
                JSONObject response = executor.getCaretPosition();
                clientEndpoint.sendMessage(response.toString());
            });
        }

        if (type.equals("getFileCode")) {
            JSONObject data = json.getJSONObject("data");
            JSONObject response = executor.getFileCode(data);
            clientEndpoint.sendMessage(response.toString());
        }

        if (type.equals("getFileMetadata")) {
            JSONObject response = executor.getFileMetadata();
            clientEndpoint.sendMessage(response.toString());
        }

        if (type.equals("saveFile")) {
            JSONObject data = json.getJSONObject("data");
            executor.saveFile(data);
        }

        if (type.equals("openFile")) {
            JSONObject data = json.getJSONObject("data");
            executor.openFile(data);
        }

        if (type.equals("setCaretPosition")) {
            JSONObject data = json.getJSONObject("data");
            executor.setCaretPosition(data);
        }

        if (type.equals("insertCode")) {
            JSONObject data = json.getJSONObject("data");
            executor.insertCode(data);
        }

        if (type.equals("getApiKey")) {
            JSONObject response = executor.getApiKey();
            clientEndpoint.sendMessage(response.toString());
        }
    }
}
