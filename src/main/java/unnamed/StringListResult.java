/*
 * Carries a success flag and a list of strings. The fields are public and mutable, and the getters
 * return the same references.
 */
package unnamed;

import java.util.ArrayList;

public class StringListResult {

    public boolean success;
    public ArrayList<String> items;

    public StringListResult(boolean success, ArrayList<String> items) {
        this.success = success;
        this.items = items;
    }

    public boolean getSuccess() {
        return success;
    }

    public ArrayList<String> getItems() {
        return items;
    }
}
