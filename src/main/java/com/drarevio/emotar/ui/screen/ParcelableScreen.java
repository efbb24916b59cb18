package com.drarevio.emotar.ui.screen;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Array;

/**
 * A Flow screen that can be kept in a parcel. Subclasses write their state in doWriteToParcel and
 * read it back in their ScreenCreator's doCreateFromParcel, in the same order.
 */
public abstract class ParcelableScreen implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        doWriteToParcel(out, flags);
    }

    protected void doWriteToParcel(Parcel out, int flags) {
    }

    public abstract static class ScreenCreator<T extends ParcelableScreen> implements Parcelable.Creator<T> {
        @Override
        public final T createFromParcel(Parcel in) {
            return doCreateFromParcel(in);
        }

        protected abstract T doCreateFromParcel(Parcel in);
    }

    /**
     * A creator for screens that carry no state and have a public no-argument constructor.
     */
    protected static <T extends ParcelableScreen> ScreenCreator<T> zeroArgsScreenCreator(final Class<T> type) {
        return new ScreenCreator<T>() {
            @Override
            protected T doCreateFromParcel(Parcel in) {
                try {
                    return type.newInstance();
                } catch (Exception e) {
                    throw new IllegalStateException("cannot create " + type.getName(), e);
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            public T[] newArray(int size) {
                return (T[]) Array.newInstance(type, size);
            }
        };
    }
}
