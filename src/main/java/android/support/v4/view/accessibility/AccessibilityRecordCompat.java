/*
 * Wraps an opaque accessibility record object and forwards its scroll, index and item-count
 * setters to one implementation chosen once per process from the running API level. Each public
 * setter passes the held record and its argument to the static IMPL. The implementations form a
 * chain: BaseImpl ignores every call, Api14Impl adds six setters, Api15Impl adds the two
 * max-scroll setters, and Api16Impl inherits all of them unchanged. Equality and hashing defer to
 * the wrapped record, so two wrappers around equal records compare equal.
 */
package android.support.v4.view.accessibility;

import android.os.Build;

public class AccessibilityRecordCompat
{
    /**
     * Assigned only in the static initializer, before any instance exists, and shared by every
     * wrapper.
     */
    private static AccessibilityRecordImpl IMPL;
    /**
     * Held as Object; typed access happens only inside the per-level helper classes. It may be
     * null, and equals and hashCode handle that case.
     */
    private final Object mRecord;

    // pick the implementation matching the running API level
    static
    {
        // The checks run newest first. A device at level 15 fails the first test and takes
        // Api15Impl, and below level 14 every setter becomes a no-op.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            IMPL = new Api16Impl();
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        {
            IMPL = new Api15Impl();
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            IMPL = new Api14Impl();
        }
        else
        {
            IMPL = new BaseImpl();
        }
    }

    /**
     * Stores the argument without checking its type. An object that is not a record fails only
     * when a setter on API 14 or later casts it.
     */
    @Deprecated
    public AccessibilityRecordCompat(Object record)
    {
        this.mRecord = record;
    }

    @Override
    public boolean equals(Object other)
    {
        if (this == other)
            return true;
        if (other == null)
            return false;
        // Requires an exact class match, so a subclass instance never equals a base instance, even
        // around the same record.
        if (getClass() != other.getClass())
            return false;
        AccessibilityRecordCompat otherRecord = (AccessibilityRecordCompat)other;
        // Two wrappers around null are equal. Otherwise the record's own equals decides.
        if (this.mRecord == null)
            return otherRecord.mRecord == null;
        return this.mRecord.equals(otherRecord.mRecord);
    }

    @Override
    public int hashCode()
    {
        // A null record hashes to 0, which stays consistent with equals treating two null-wrapping
        // instances as equal.
        if (this.mRecord == null)
            return 0;
        return this.mRecord.hashCode();
    }

    public void setFromIndex(int fromIndex)
    {
        IMPL.setFromIndex(this.mRecord, fromIndex);
    }

    public void setItemCount(int itemCount)
    {
        IMPL.setItemCount(this.mRecord, itemCount);
    }

    /**
     * On API 14 the two max-scroll setters reach BaseImpl and do nothing, because Api14Impl does
     * not override them.
     */
    public void setMaxScrollX(int maxScrollX)
    {
        IMPL.setMaxScrollX(this.mRecord, maxScrollX);
    }

    public void setMaxScrollY(int maxScrollY)
    {
        IMPL.setMaxScrollY(this.mRecord, maxScrollY);
    }

    public void setScrollX(int scrollX)
    {
        IMPL.setScrollX(this.mRecord, scrollX);
    }

    public void setScrollY(int scrollY)
    {
        IMPL.setScrollY(this.mRecord, scrollY);
    }

    public void setScrollable(boolean scrollable)
    {
        IMPL.setScrollable(this.mRecord, scrollable);
    }

    public void setToIndex(int toIndex)
    {
        IMPL.setToIndex(this.mRecord, toIndex);
    }

    /**
     * Fallback for levels below 14. Every method is empty, so the setters silently drop their
     * values.
     */
    static class BaseImpl
        implements AccessibilityRecordImpl
    {
        @Override
        public void setFromIndex(Object record, int fromIndex)
        {
        }

        @Override
        public void setScrollable(Object record, boolean scrollable)
        {
        }

        @Override
        public void setItemCount(Object record, int itemCount)
        {
        }

        @Override
        public void setScrollX(Object record, int scrollX)
        {
        }

        @Override
        public void setScrollY(Object record, int scrollY)
        {
        }

        @Override
        public void setToIndex(Object record, int toIndex)
        {
        }

        @Override
        public void setMaxScrollX(Object record, int maxScrollX)
        {
        }

        @Override
        public void setMaxScrollY(Object record, int maxScrollY)
        {
        }
    }

    /**
     * Forwards the six setters to the typed helper; the max-scroll methods stay empty here.
     */
    static class Api14Impl extends BaseImpl
    {
        @Override
        public void setFromIndex(Object record, int fromIndex)
        {
            AccessibilityRecordIcs.setFromIndex(record, fromIndex);
        }

        @Override
        public void setScrollable(Object record, boolean scrollable)
        {
            AccessibilityRecordIcs.setScrollable(record, scrollable);
        }

        @Override
        public void setItemCount(Object record, int itemCount)
        {
            AccessibilityRecordIcs.setItemCount(record, itemCount);
        }

        @Override
        public void setScrollX(Object record, int scrollX)
        {
            AccessibilityRecordIcs.setScrollX(record, scrollX);
        }

        @Override
        public void setScrollY(Object record, int scrollY)
        {
            AccessibilityRecordIcs.setScrollY(record, scrollY);
        }

        @Override
        public void setToIndex(Object record, int toIndex)
        {
            AccessibilityRecordIcs.setToIndex(record, toIndex);
        }
    }

    /**
     * Adds the max-scroll setters through AccessibilityRecordIcsMr1 and inherits the rest from
     * Api14Impl.
     */
    static class Api15Impl extends Api14Impl
    {
        @Override
        public void setMaxScrollX(Object record, int maxScrollX)
        {
            AccessibilityRecordIcsMr1.setMaxScrollX(record, maxScrollX);
        }

        @Override
        public void setMaxScrollY(Object record, int maxScrollY)
        {
            AccessibilityRecordIcsMr1.setMaxScrollY(record, maxScrollY);
        }
    }

    /**
     * Adds no behaviour, so level 16 and later make the same calls as Api15Impl.
     */
    static class Api16Impl extends Api15Impl
    {
    }

    /**
     * Contract between the wrapper and the per-level implementations. Each method receives the raw
     * record, so the implementations hold no per-record state.
     */
    interface AccessibilityRecordImpl
    {
        void setFromIndex(Object record, int fromIndex);

        void setScrollable(Object record, boolean scrollable);

        void setItemCount(Object record, int itemCount);

        void setScrollX(Object record, int scrollX);

        void setScrollY(Object record, int scrollY);

        void setToIndex(Object record, int toIndex);

        void setMaxScrollX(Object record, int maxScrollX);

        void setMaxScrollY(Object record, int maxScrollY);
    }
}
