/*
 * Gson model of one register: address, memory area, type, count, charset, a list read from the
 * JSON key changes, and an access map from mode keys to permission strings. isReadable and
 * isWritable look up the REGISTER_MODE entry in that map and fall back to the * entry. They then
 * test that string for the letter r or w. getAddress normalizes the stored address in place by
 * dropping everything up to and including its first x.
 */
package ch.brimetra.connect.gsonentities.registers;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class Register {

    /**
     * Public and not final, so other code can change the mode key that isReadable and isWritable
     * look up first. While it holds *, the first lookup and the fallback use the same key.
     */
    public static String REGISTER_MODE = "*";

    @SerializedName("address")
    private String address;

    @SerializedName("memory")
    private String memory;

    /**
     * Filled from the JSON key changes, not relates.
     */
    @SerializedName("changes")
    private List<String> relates;

    @SerializedName("name")
    private String name;

    @SerializedName("type")
    private String type;

    @SerializedName("count")
    private int count;

    @SerializedName("access")
    private Map<String, String> access;
    @SerializedName("charset")
    private String charset;

    @Override
    public String toString() {
        return "Register{" +
                ",address = '" + address + '\'' +
                ",memory = '" + memory + '\'' +
                ",relates = '" + relates + '\'' +
                ",name = '" + name + '\'' +
                ",type = '" + type + '\'' +
                ",access = '" + access + '\'' +
                ",charset = '" + charset + '\'' +
                "}";
    }

    public Map<String, String> getAccess() {
        return access;
    }

    public String getAddress() {
        // Same in-place strip as the device slave: 0x0010 becomes 0010 and is stored back, so
        // repeated calls return the same value. A null address throws a NullPointerException.
        if (this.address.contains("x")) {
            this.address = this.address.substring(this.address.indexOf("x") + 1);
        }
        return address;
    }

    public String getCharset() {
        return charset;
    }
    public int getCount() { return count; }

    public String getMemory() {
        return memory;
    }

    public String getName() {
        return name;
    }

    public List<String> getRelates() {
        return relates;
    }

    public String getType() {
        return type;
    }

    /**
     * With access {"*": "rw"} this gives true, and with {"*": "w"} it gives false. A map holding
     * neither the current mode key nor *, or a null map, also gives false. A null value under a
     * matching key makes contains throw.
     */
    public boolean isReadable() {
        if (getAccess() == null)
            return false;

        if (getAccess().containsKey(REGISTER_MODE))
            return getAccess().get(REGISTER_MODE).contains("r");
        else if (getAccess().containsKey("*"))
            return getAccess().get("*").contains("r");

        return false;
    }

    /**
     * Mirrors isReadable but tests for w, so {"*": "r"} gives false and {"*": "rw"} gives true.
     */
    public boolean isWritable() {
        if (getAccess() == null)
            return false;

        if (getAccess().containsKey(REGISTER_MODE))
            return getAccess().get(REGISTER_MODE).contains("w");
        else if (getAccess().containsKey("*"))
            return getAccess().get("*").contains("w");

        return false;
    }

    public void setAccess(final Map<String, String> access) {
        this.access = access;
    }

    public void setAddress(final String address) {
        this.address = address;
    }

    public void setCharset(final String charset) {
        this.charset = charset;
    }

    public void setCount(final int count) {
        this.count = count;
    }

    public void setMemory(final String memory) {
        this.memory = memory;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setRelates(final List<String> relates) {
        this.relates = relates;
    }

    public void setType(final String type) {
        this.type = type;
    }


}
