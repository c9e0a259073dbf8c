/*
 * Three performance levels with no data or behavior beyond the constants.
 */
package global;

public enum PerformanceMode {

    BEST_PERFORMANCE,
    NORMAL_PERFORMANCE,
    SLOW_PERFORMANCE

}
