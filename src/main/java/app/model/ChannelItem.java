package app.model;

import java.io.Serializable;

public class ChannelItem implements Serializable {
    /**
     * Package-private fields, so other classes in app.model can read them directly.
     */
    String key;
    String label;
    String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * setPlaceholder and setHint keep nothing.
     */
    public void setPlaceholder(String str) {

    }

    public String getLabel() {
        return label;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setHint(String str) {

    }
}
