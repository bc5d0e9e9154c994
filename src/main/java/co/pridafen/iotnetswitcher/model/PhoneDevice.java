/*
 * Bean form of one phone's record. The export writes it and the import reads it back with
 * getValue, so it needs the no-arg constructor and matching getter/setter pairs.
 */
package co.pridafen.iotnetswitcher.model;

import java.util.HashMap;

/**
 * A phone's switches as saved in the database under users/<uid>/devList/<uuid>.
 */
public class PhoneDevice {
    private String name;
    private String uuid;
    /**
     * Keyed by switch id as a decimal string, the same shape as the local Variables map.
     */
    private HashMap<String, Kapcsolo> kapcsoloList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public HashMap<String, Kapcsolo> getKapcsoloList() {
        return kapcsoloList;
    }

    public void setKapcsoloList(HashMap<String, Kapcsolo> kapcsoloList) {
        this.kapcsoloList = kapcsoloList;
    }

    @Override
    public String toString() {
        return "PhoneDevice{name=" + name + ", uuid=" + uuid + ", switches=" + kapcsoloList + "}";
    }
}
