/*
 * Keeps one static status that every instance reads and writes, so all holders see the same value.
 */
package wallpaper.data;

/**
 * Connection quality shared by every holder: ConnectionQualityPresenter writes it through one
 * instance and WallpaperDetailPresenter reads it through another. GOOD until measured.
 */
public class StatusHolder {

    public enum Status {
        GOOD,
        BAD
    }

    /**
     * volatile makes a write from one thread visible to reads on other threads.
     */
    private static volatile Status status = Status.GOOD;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status newStatus) {
        status = newStatus;
    }
}
