/*
 * Carries out the server's editor requests for one project: reading the caret, the file list and
 * file text, and writing, inserting into, opening and focusing files. Query methods build their
 * answer through wrapWithType as {type, data}, with type echoing the request name, and
 * MessageHandler sends that answer back. Each incoming path first goes through resolveProjectPath,
 * and a request whose path lies outside every content root is dropped or reported as missing.
 * Editing requests run later on the UI thread, where createAndOpenIfNeeded makes the target the
 * selected editor, and they change its text inside write command actions.
 */
package com.elsatra.plugin;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

@Service
public final class Executor {
    private final Project project;

    public Executor(Project project) {
        this.project = project;
    }

    public void say(JSONObject data) {
        Window window = project.getService(Window.class);

        String message = data.getString("message");

        // Defaults apply when author or append is absent or JSON null; a missing message makes
        // getString throw JSONException.
        String author = "CodeAssist";
        if (data.has("author") && !data.isNull("author")) {
            author = data.getString("author");
        }

        boolean append = false;
        if (data.has("append") && !data.isNull("append")) {
            append = data.getBoolean("append");
        }

        // Window checks whether the author matches the last entry; if it does not, the text starts
        // a new entry.
        if (append) {
            window.appendLastMessage(author, message);
        } else {
            window.addMessage(author, message);
        }
    }

    public JSONObject getFileMetadata() {
        JSONArray files = new JSONArray();
        // Walks every file in the project content and skips directories; returning true keeps the
        // iteration going. Each entry holds the file's path and its length in bytes.
        ProjectRootManager.getInstance(this.project).getFileIndex()
                .iterateContent(file -> {
                    if (!file.isDirectory()) {
                        JSONObject fileJson = new JSONObject();
                        fileJson.put("path", file.getPath());
                        fileJson.put("length", file.getLength());
                        files.put(fileJson);
                    }

                    return true;
                });

        JSONObject result = new JSONObject();
        result.put("files", files);
        return wrapWithType("getFileMetadata", result);
    }

    private JSONObject wrapWithType(String type, JSONObject data) {
        JSONObject result = new JSONObject();
        result.put("type", type);
        result.put("data", data);
        return result;
    }

    public JSONObject getCaretPosition() {
        JSONObject result = new JSONObject();

        // Reads editor state directly, so callers run this on the UI thread, as MessageHandler
        // does through invokeLater.
        Editor editor = FileEditorManager.getInstance(this.project).getSelectedTextEditor();
        if (editor == null) {
            result.put("open", false);

            return wrapWithType("getCaretPosition", result);
        }

        result.put("open", true);

        Document document = editor.getDocument();
        VirtualFile file = FileDocumentManager.getInstance().getFile(document);
        assert file != null;
        result.put("filePath", file.getPath());

        CaretModel caretModel = editor.getCaretModel();
        Caret primaryCaret = caretModel.getPrimaryCaret();
        LogicalPosition position = primaryCaret.getLogicalPosition();
        result.put("line", position.line);
        result.put("column", position.column);

        return wrapWithType("getCaretPosition", result);
    }

    public JSONObject getFileCode(JSONObject data) {
        JSONObject result = new JSONObject();

        // Runs under a read action so the document can be read off the UI thread; result is filled
        // inside the lambda and returned once it finishes.
        ApplicationManager.getApplication().runReadAction(() -> {
            String filePath = resolveProjectPath(data.getString("filePath"));
            if (filePath == null) {
                result.put("exists", false);
                return;
            }
            File file = new File(filePath);
            VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByIoFile(file);
            if (virtualFile == null) {
                // A file created on disk after the last VFS scan is not known yet, so the
                // refreshing lookup tries again before reporting it missing.
                virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(file);
                if (virtualFile == null) {
                    result.put("exists", false);
                    return;
                }
            }

            result.put("exists", true);

            Document document = FileDocumentManager.getInstance().getDocument(virtualFile);
            assert document != null;
            result.put("code", document.getText());
        });

        return wrapWithType("getFileCode", result);
    }

    public void saveFile(JSONObject data) {
        // Both fields are read before the path check, so a missing code field throws even when the
        // path is rejected.
        String path = resolveProjectPath(data.getString("path"));
        String code = data.getString("code");
        if (path == null) {
            return;
        }

        // Editors can only be opened and changed on the UI thread, so the work is queued with
        // invokeLater.
        ApplicationManager.getApplication().invokeLater(() -> {
            createAndOpenIfNeeded(path);

            // The file that was just opened with focus is expected to be the selected editor, so
            // that editor's document receives the text.
            Editor editor = FileEditorManager.getInstance(this.project).getSelectedTextEditor();
            if (editor == null) {
                return;
            }

            Document document = editor.getDocument();

            // Replaces the whole document inside an undoable command; the document is not
            // explicitly saved to disk here.
            WriteCommandAction.runWriteCommandAction(this.project, () -> {
                document.setText(code);
            });
        });
    }

    private String resolveProjectPath(String path) {
        // Separators are normalized and . and .. segments resolved before the check, so
        // root/src/../../x ends up outside the root and is rejected. Returns the normalized path
        // when some content root contains it (non-strict, so the root itself also matches), and
        // null otherwise.
        String normalized = FileUtil.toCanonicalPath(FileUtil.toSystemIndependentName(path));
        for (VirtualFile root : ProjectRootManager.getInstance(this.project).getContentRoots()) {
            if (FileUtil.isAncestor(root.getPath(), normalized, false)) {
                return normalized;
            }
        }
        return null;
    }

    private void createAndOpenIfNeeded(String path) {
        VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByPath(path);
        if (virtualFile == null) {
            virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(path);
        }
        // Creates the missing parent directories and an empty file, then refreshes the VFS so the
        // new file can be opened.
        if (virtualFile == null) {
            File file = new File(path);

            File parentDir = file.getParentFile();
            if (!parentDir.exists()) {
                boolean created = parentDir.mkdirs();
                if (!created) {
                    throw new RuntimeException("Trying to create a file with the path that already exists");
                }
            }

            try {
                boolean created = file.createNewFile();
                if (!created) {
                    throw new RuntimeException("Trying to create a file with the path that already exists");
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

            virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(path);
            if (virtualFile == null) {
                throw new RuntimeException("File " + path + " should already exist");
            }
        }

        // Opening with focus makes this file the selected editor, which the callers read next.
        FileEditorManager.getInstance(this.project).openFile(virtualFile, true);
    }

    public void insertCode(JSONObject data) {
        String path = resolveProjectPath(data.getString("path"));
        String code = data.getString("code");
        int line = data.getInt("line");
        int column = data.getInt("column");
        if (path == null) {
            return;
        }

        ApplicationManager.getApplication().invokeLater(() -> {
            createAndOpenIfNeeded(path);

            Editor editor = FileEditorManager.getInstance(this.project).getSelectedTextEditor();
            if (editor == null) {
                return;
            }

            Document document = editor.getDocument();

            WriteCommandAction.runWriteCommandAction(this.project, () -> {
                int offset = document.getLineStartOffset(line) + column;
                document.insertString(offset, code);
            });
        });
    }

    public void openFile(JSONObject data) {
        String path = resolveProjectPath(data.getString("path"));
        if (path == null) {
            return;
        }

        ApplicationManager.getApplication().invokeLater(() -> {
            // Unlike saveFile and insertCode, a missing file is not created, and the request is
            // simply dropped.
            VirtualFile file = LocalFileSystem.getInstance().findFileByPath(path);
            if (file == null) {
                return;
            }

            FileEditorManager.getInstance(this.project).openFile(file, true);
        });
    }

    public void setCaretPosition(JSONObject data) {
        int line = data.getInt("line");

        ApplicationManager.getApplication().invokeLater(() -> {
            Editor editor = FileEditorManager.getInstance(this.project).getSelectedTextEditor();
            if (editor == null) {
                return;
            }

            // Moves to column 0 of the zero-based line in whichever editor is selected.
            editor.getCaretModel().moveToOffset(editor.getDocument().getLineStartOffset(line));
        });
    }

    public JSONObject getApiKey() {
        JSONObject result = new JSONObject();

        // Reads the application-wide settings, so every project answers with the same key.
        SettingsState settingsState = ApplicationManager.getApplication().getComponent(SettingsState.class);
        String apiKey = settingsState.getApiKey();

        result.put("apiKey", apiKey);

        return wrapWithType("getApiKey", result);
    }
}
