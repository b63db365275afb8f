package app.sdk.core.response;

import app.model.TaskInfo;

/** Answer of the task request; the payload is the task to show in the web view. */
public class TaskResult extends ApiResult<TaskInfo> {
}
