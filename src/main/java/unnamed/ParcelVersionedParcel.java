/*
 * Implements versioned-parcel read and write primitives on an Android Parcel. Writing a field
 * starts with p(id), which reserves a size int and writes the id, and a() later fills in that size
 * once the field's data is written. Reading uses i(id) to walk those size/id headers from
 * readOffset up to endOffset until the wanted field is found. b() opens a nested instance on the
 * same Parcel that shares the three method and class caches and adds to the indent.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import java.lang.reflect.Method;

public class ParcelVersionedParcel extends androidx.versionedparcelable.a {
    /**
     * Exclusive end of the region this instance may scan for field headers.
     */
    public final int endOffset;

    /**
     * Id from the last header scanned by i(), or -1 before any scan.
     */
    public int currentFieldValue;

    /**
     * Position of the next unread field header. It advances by each field's recorded size.
     */
    public int readOffset;

    public final int startOffset;

    public final String indent;

    public final Parcel parcel;

    /**
     * Maps each written field id to the position of its size slot, so a() can return there and
     * fill it.
     */
    public final SparseIntArray fieldPositions = new SparseIntArray();

    /**
     * Id of the field being written. -1 means none is open, so a() has nothing to close.
     */
    public int currentFieldId;

    public ParcelVersionedParcel(Parcel parcel) {
        this(
                parcel,
                parcel.dataPosition(),
                parcel.dataSize(),
                "",
                new ArrayMapView<String, Method>(),
                new ArrayMapView<String, Method>(),
                new ArrayMapView<String, Class>());
    }

    public ParcelVersionedParcel(Parcel parcelIn, int offset, int endOffset, String prefix,
                                 ArrayMapView<String, Method> readCache, ArrayMapView<String, Method> writeCache,
                                 ArrayMapView<String, Class> classCache) {
        super(readCache, writeCache, classCache);
        currentFieldId = -1;
        readOffset = 0;
        currentFieldValue = -1;
        parcel = parcelIn;
        startOffset = offset;
        this.endOffset = endOffset;
        readOffset = offset;
        indent = prefix;
    }

    @Override
    public void a() {
        // Seeks to the open field's size slot, writes the bytes written since then, and returns to
        // the end. For example, a slot at 100 with the position now at 124 gives a size of 24: the
        // size and id ints plus 16 data bytes.
        if (currentFieldId >= 0) {
            final int fieldStart = fieldPositions.get(currentFieldId);
            final int current = parcel.dataPosition();
            parcel.setDataPosition(fieldStart);
            parcel.writeInt(current - fieldStart);
            parcel.setDataPosition(current);
        }
    }

    @Override
    public androidx.versionedparcelable.a b() {
        Parcel source = parcel;
        int position = parcel.dataPosition();
        int end;

        // A child made before any scan inherits this instance's end. After a scan, its end is
        // readOffset, which is where the next field starts.
        if (readOffset == startOffset) {
            end = endOffset;
        } else {
            end = readOffset;
        }

        return new ParcelVersionedParcel(
                source, position, end, indent + "  ", a, b, c);
    }

    @Override
    public boolean f() {
        return parcel.readInt() != 0;
    }

    @Override
    public byte[] g() {
        // r() writes -1 for a null array, and any negative length returns null.
        final int length = parcel.readInt();
        if (length < 0) {
            return null;
        } else {
            byte[] bytes = new byte[length];
            parcel.readByteArray(bytes);
            return bytes;
        }
    }

    @Override
    public CharSequence h() {
        return (CharSequence) TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
    }

    @Override
    public boolean i(int fieldId) {
        // Reading starts at readOffset and jumps field to field. It returns true once the last id
        // read matches, which leaves the Parcel at that field's data. It returns false when the
        // current id's decimal string sorts after the wanted one. At endOffset it reports whether
        // the last id matches. For example, seeking 3 after reading id 5 gives "5" > "3", so it
        // returns false without moving.
        while (true) {
            if (readOffset >= endOffset) {
                return currentFieldValue == fieldId;
            }

            if (currentFieldValue == fieldId) {
                return true;
            }

            if (Integer.toString(currentFieldValue).compareTo(Integer.toString(fieldId)) > 0) {
                return false;
            }

            parcel.setDataPosition(readOffset);
            int fieldSize = parcel.readInt();
            currentFieldValue = parcel.readInt();
            readOffset += fieldSize;
        }
    }

    @Override
    public int j() {
        return parcel.readInt();
    }

    @Override
    public <T extends Parcelable> T l() {
        // The Parcelable's class is resolved with this class's loader, and the cast to T is
        // unchecked.
        return (T) parcel.readParcelable(ParcelVersionedParcel.class.getClassLoader());
    }

    @Override
    public String n() {
        return parcel.readString();
    }

    /**
     * Any open field is closed first. Then a 0 size placeholder and the id are written, and a()
     * later replaces the placeholder.
     */
    @Override
    public void p(int fieldId) {
        a();
        currentFieldId = fieldId;
        fieldPositions.put(fieldId, parcel.dataPosition());
        parcel.writeInt(0);
        parcel.writeInt(fieldId);
    }

    @Override
    public void q(boolean value) {
        parcel.writeInt(value ? 1 : 0);
    }

    @Override
    public void r(byte[] bytes) {
        if (bytes != null) {
            parcel.writeInt(bytes.length);
            parcel.writeByteArray(bytes);
        } else {
            parcel.writeInt(-1);
        }
    }

    @Override
    public void s(CharSequence text) {
        TextUtils.writeToParcel(text, parcel, 0);
    }

    @Override
    public void t(int value) {
        parcel.writeInt(value);
    }

    @Override
    public void u(Parcelable value) {
        parcel.writeParcelable(value, 0);
    }

    @Override
    public void v(String value) {
        parcel.writeString(value);
    }
}
