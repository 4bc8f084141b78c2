package mivavo.lib.awabeapp;

import java.io.Serializable;

/**
 * One of the maker's apps, as read from the app database; passed between screens as an extra.
 */
@SuppressWarnings("serial")
public class AppEntry implements Serializable {
    /**
     * Instances travel as intent extras, so all fields must stay serializable. No serialVersionUID
     * is declared.
     */
    private final String name;
    private final String strpackage;
    private final String description;

    public AppEntry(String name, String strpackage, String description) {
        this.name = name;
        this.strpackage = strpackage;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getStrpackage() {
        return strpackage;
    }

    public String getDescription() {
        return description;
    }
}
