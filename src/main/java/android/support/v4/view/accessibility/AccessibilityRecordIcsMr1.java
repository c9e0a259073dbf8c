/*
 * Static setters for an accessibility record's maximum scroll offsets. The record arrives as a
 * plain Object and is cast, so passing anything else throws ClassCastException.
 */
package android.support.v4.view.accessibility;

import android.annotation.TargetApi;
import android.view.accessibility.AccessibilityRecord;

/**
 * The API 15 setters, used by Api15Impl. Like AccessibilityRecordIcs, each method casts the Object
 * to AccessibilityRecord.
 */
@TargetApi(15)
class AccessibilityRecordIcsMr1
{
    public static void setMaxScrollX(Object record, int maxScrollX)
    {
        ((AccessibilityRecord)record).setMaxScrollX(maxScrollX);
    }

    public static void setMaxScrollY(Object record, int maxScrollY)
    {
        ((AccessibilityRecord)record).setMaxScrollY(maxScrollY);
    }
}
