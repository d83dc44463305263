/*
 * Treats null, strings that are blank after trim, and empty maps, lists and object arrays as
 * empty. Any other object, including primitive arrays and sets, counts as non-empty.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public class EmptyUtils {

    public static boolean isEmpty(final Object object) {
        if (object == null) {
            return true;
        } else if (object instanceof String) {
            return ((String) object).trim().length() == 0;
        } else if (object instanceof Map) {
            return ((Map) object).isEmpty();
        } else if (object instanceof List) {
            return ((List) object).isEmpty();
        } else if (object instanceof Object[]) {
            return (((Object[]) object).length == 0);
        }
        return false;
    }
}
