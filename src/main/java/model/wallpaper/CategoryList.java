/*
 * Mutable wrapper around a category list that starts empty, so getCount returns 0 before any set.
 */
package model.wallpaper;

import java.util.ArrayList;
import java.util.List;

public class CategoryList {
    private List<Category> categories = new ArrayList<>();

    /**
     * Stores the given reference rather than a copy; passing null makes getCount throw.
     */
    public CategoryList setCategories(List<Category> categories) {
        this.categories = categories;

        return this;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public int getCount() {
        return categories.size();
    }

}
