package app.model;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable, so the ChannelItem elements in items must stay Serializable too.
 */
public class Channel implements Serializable {
    private String name;
    private String id;
    private String type;
    /**
     * Null until setItems is called, so getItems can return null.
     */
    private List<ChannelItem> items = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setItems(List<ChannelItem> items) {
        this.items = items;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<ChannelItem> getItems() {
        return items;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
