/*
 * Ordered, mutable list of wallpapers, built from an id-keyed map or set directly. Its in-place
 * sorts, by id or by view count, return this for chaining. Ids compare as strings, so ordering is
 * lexicographic, not numeric.
 */
package model.wallpaper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class WallpaperList {

    public static WallpaperList fromMap(Map<String, Wallpaper> wallpaperMap) {
        WallpaperList wallpaperList = new WallpaperList();

        // Mutates each Wallpaper passed in, replacing its id with the map key.
        for (Map.Entry<String, Wallpaper> idWallpaperEntry : wallpaperMap.entrySet()) {
            Wallpaper wallpaper = idWallpaperEntry.getValue();
            wallpaper.setId(idWallpaperEntry.getKey());

            wallpaperList.addWallpaper(wallpaper);
        }

        // Sorts ascending by string id: keys "10", "9" and "2" end up as "10", "2", "9".
        Collections.sort(wallpaperList.wallpapers, new Comparator<Wallpaper>() {
            @Override
            public int compare(Wallpaper wallpaper, Wallpaper wallpaper2) {
                return wallpaper.getId().compareTo(wallpaper2.getId());
            }
        });

        return wallpaperList;
    }

    private List<Wallpaper> wallpapers = new ArrayList<>();

    public Wallpaper getWallpaper(int position) {
        return wallpapers.get(position);
    }

    /**
     * Reverses the id order, so the earlier example becomes "9", "2", "10"; a null id throws.
     */
    public WallpaperList sortByIdDescending() {
        Collections.sort(wallpapers, new Comparator<Wallpaper>() {
            @Override
            public int compare(Wallpaper wallpaper, Wallpaper wallpaper2) {
                return wallpaper2.getId().compareTo(wallpaper.getId());
            }
        });

        return this;
    }

    /**
     * Keeps the caller's list, so later sorts and additions change that list too.
     */
    public WallpaperList setWallpapers(List<Wallpaper> wallpapers) {
        this.wallpapers = wallpapers;

        return this;
    }

    public void addWallpaper(Wallpaper wallpaper) {
        wallpapers.add(wallpaper);
    }

    public WallpaperList sortByViewedCount() {
        Collections.sort(wallpapers, new ViewedCountComparator());

        return this;
    }

    public List<Wallpaper> getWallpapers() {
        return wallpapers;
    }

    public int getSize() {
        return wallpapers.size();
    }

    public int getCount() {
        return getSize();
    }

    /**
     * Orders by descending view count, so 5, 12, 3 sorts to 12, 5, 3. Equal counts return 0, and
     * Collections.sort is stable, so ties keep their prior order.
     */
    private static class ViewedCountComparator implements Comparator<Wallpaper> {
        @Override
        public int compare(Wallpaper currentWallpaper, Wallpaper anotherWallpaper) {
            int comparisonResult = 0;

            if (currentWallpaper.getViewedCount() < anotherWallpaper.getViewedCount()) {
                comparisonResult = 1;
            } else if (currentWallpaper.getViewedCount() > anotherWallpaper.getViewedCount()) {
                comparisonResult = -1;
            }

            return comparisonResult;
        }
    }

}
