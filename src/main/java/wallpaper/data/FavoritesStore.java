/*
 * Each operation reads the whole list from Prefs, changes it in memory and writes it all back.
 * indexOf matches by id only, so a wallpaper counts as stored whatever its other fields hold.
 * Every write pushes a copy of the new list into the static subject, and observeFavorites puts a
 * fresh read in front of that stream for each subscriber.
 */
package wallpaper.data;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import global.Prefs;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import model.wallpaper.Wallpaper;
import model.wallpaper.WallpaperList;

import rx.Observable;
import rx.functions.Func0;
import rx.subjects.PublishSubject;

/**
 * Favourite wallpapers, newest first, stored in Prefs as a JSON array so they survive restarts.
 * Every instance reads the same stored list and reports changes through one shared subject.
 */
public class FavoritesStore {

    private static final int MAX_FAVORITES = 100;
    private static final String FAVORITES_KEY = "favoriteWallpapers";
    private static final Type LIST_TYPE = new TypeToken<List<Wallpaper>>() {}.getType();
    private static final Gson gson = new Gson();
    private static final PublishSubject<WallpaperList> changes = PublishSubject.create();

    public boolean isFavorite(Wallpaper wallpaper) {
        return indexOf(read(), wallpaper) >= 0;
    }

    /**
     * Adds the wallpaper at the front; adding one already stored changes nothing.
     *
     * @throws IllegalAccessException when MAX_FAVORITES are already stored
     */
    public void addFavorite(Wallpaper wallpaper) throws IllegalAccessException {
        List<Wallpaper> favorites = read();
        if (indexOf(favorites, wallpaper) >= 0) {
            return;
        }
        if (favorites.size() >= MAX_FAVORITES) {
            // A checked IllegalAccessException only signals the limit here, so callers must catch
            // it.
            throw new IllegalAccessException("Maximum of " + MAX_FAVORITES + " favorites reached");
        }
        // Index 0 keeps newest first. Since the limit check runs before this, adds through this
        // class never grow the list past MAX_FAVORITES.
        favorites.add(0, wallpaper);
        write(favorites);
    }

    public void removeFavorite(Wallpaper wallpaper) {
        List<Wallpaper> favorites = read();
        int index = indexOf(favorites, wallpaper);
        if (index >= 0) {
            favorites.remove(index);
            write(favorites);
        }
    }

    /**
     * Emits the stored list at subscription, then a fresh list after every add or remove made
     * through any FavoritesStore.
     */
    public Observable<WallpaperList> observeFavorites() {
        // defer does the read at each subscription, not when the Observable is built, so a late
        // subscriber starts from the current list.
        return Observable.defer(new Func0<Observable<WallpaperList>>() {
            @Override
            public Observable<WallpaperList> call() {
                // PublishSubject replays nothing, so without startWith a subscriber would see no
                // list until the next change.
                return changes.startWith(new WallpaperList().setWallpapers(read()));
            }
        });
    }

    private static List<Wallpaper> read() {
        String json = Prefs.getString(FAVORITES_KEY);
        // A null from Prefs, or a stored JSON null that Gson reads back as null, both yield an
        // empty list.
        List<Wallpaper> favorites = json == null ? null : gson.<List<Wallpaper>>fromJson(json, LIST_TYPE);
        return favorites == null ? new ArrayList<Wallpaper>() : favorites;
    }

    private static void write(List<Wallpaper> favorites) {
        Prefs.putString(FAVORITES_KEY, gson.toJson(favorites, LIST_TYPE));
        changes.onNext(new WallpaperList().setWallpapers(new ArrayList<>(favorites)));
    }

    private static int indexOf(List<Wallpaper> favorites, Wallpaper wallpaper) {
        for (int i = 0; i < favorites.size(); i++) {
            // TextUtils.equals counts two null ids as equal.
            if (TextUtils.equals(favorites.get(i).getId(), wallpaper.getId())) {
                return i;
            }
        }
        return -1;
    }
}
