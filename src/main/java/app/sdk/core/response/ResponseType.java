package app.sdk.core.response;

import app.model.TaskInfo;

/** What the web view activity gets for a task: the task, or the error code and message. */
public class ResponseType {
    private final TaskInfo taskInfo;
    private final String errorCode;
    private final String errorMessage;

    public ResponseType(TaskInfo taskInfo, String errorCode, String errorMessage) {
        this.taskInfo = taskInfo;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public TaskInfo getTaskInfo() {
        return taskInfo;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
