package app.request;

import java.util.Map;

/**
 * Request with a path, a file name and a string parameter map. The map is stored as passed, not
 * copied.
 */
public class ParamRequest extends BaseRequest {
    private String path;
    private String fileName;
    private Map<String, String> params;

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
