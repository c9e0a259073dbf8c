/*
 * Static helpers that cast an untyped record to the platform AccessibilityRecord and call the
 * matching setter. This lets code holding only an Object reach these methods. Each cast throws
 * ClassCastException if the object is not an AccessibilityRecord.
 */
package android.support.v4.view.accessibility;

import android.annotation.TargetApi;
import android.view.accessibility.AccessibilityRecord;

/**
 * Callers must reach these methods only on API 14 or later, which the compat dispatcher arranges.
 */
@TargetApi(14)
class AccessibilityRecordIcs
{
    public static void setFromIndex(Object record, int fromIndex)
    {
        ((AccessibilityRecord)record).setFromIndex(fromIndex);
    }

    public static void setItemCount(Object record, int itemCount)
    {
        ((AccessibilityRecord)record).setItemCount(itemCount);
    }

    public static void setScrollX(Object record, int scrollX)
    {
        ((AccessibilityRecord)record).setScrollX(scrollX);
    }

    public static void setScrollY(Object record, int scrollY)
    {
        ((AccessibilityRecord)record).setScrollY(scrollY);
    }

    public static void setScrollable(Object record, boolean scrollable)
    {
        ((AccessibilityRecord)record).setScrollable(scrollable);
    }

    public static void setToIndex(Object record, int toIndex)
    {
        ((AccessibilityRecord)record).setToIndex(toIndex);
    }
}
