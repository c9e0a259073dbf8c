package activities;

/**
 * Told about network state changes by ConnectivityPresenter.
 */
public interface ConnectivityListener {
    /**
     * @param connected passed as "show the offline message": true when the network went away,
     *                  false when it came back
     */
    void onConnectivityChanged(boolean connected);
}
