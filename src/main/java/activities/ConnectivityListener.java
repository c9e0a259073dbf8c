package activities;

/**
 * Told about network state changes by ConnectivityPresenter.
 */
public interface ConnectivityListener {
    /**
     * @param offline true when the network went away, false when it came back
     */
    void onConnectivityChanged(boolean offline);
}
