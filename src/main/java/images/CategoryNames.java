/*
 * Static helpers that tidy category strings read from JSON and turn category keys into readable
 * titles. The class holds no state and cannot be instantiated.
 */
package images;

/**
 * Text helpers for category keys and names.
 */
public class CategoryNames {

    private CategoryNames() {
    }

    /**
     * Cleans a raw JSON value: null stays null, anything else is trimmed.
     */
    public static String format(String raw) {
        return raw == null ? null : raw.trim();
    }

    /**
     * Builds a display name from a category key, for records without a name: words split on
     * underscores, dashes and spaces, each starting with a capital, e.g. "city_lights" gives
     * "City Lights". A null key gives "".
     */
    public static String toDisplayName(String categoryKey) {
        if (categoryKey == null) {
            return "";
        }
        StringBuilder name = new StringBuilder();
        for (String word : categoryKey.split("[_\\-\\s]+")) {
            // Skips the empty first word that a leading separator produces: "_sea" splits into ""
            // and "sea", giving "Sea".
            if (word.isEmpty()) {
                continue;
            }
            if (name.length() > 0) {
                name.append(' ');
            }
            // Only the first letter changes; the rest keeps its case, so "NEW_york" gives "NEW
            // York".
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.toString();
    }
}
