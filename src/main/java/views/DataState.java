/*
 * Lists the loading and failure states a data-backed screen can show.
 */
package views;

public enum DataState {
    NORMAL,
    LOADING,
    NO_DATA_AVAILABLE,
    ERROR_SERVICE,
    ERROR_NETWORK
}
