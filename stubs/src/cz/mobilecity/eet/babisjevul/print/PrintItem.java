// Stand-in for the eKasa app's print item: type 1 text, 3 PNG image; passed between apps as a Parcel.
package cz.mobilecity.eet.babisjevul.print;

import android.os.Parcel;
import android.os.Parcelable;

public class PrintItem implements Parcelable {
    public final int type;
    public final String text;
    public final byte[] data;

    public PrintItem(int type, String text, byte[] data) {
        this.type = type;
        this.text = text;
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(text);
        dest.writeByteArray(data);
    }

    public static final Creator<PrintItem> CREATOR = new Creator<PrintItem>() {
        @Override
        public PrintItem createFromParcel(Parcel in) {
            return new PrintItem(in.readInt(), in.readString(), in.createByteArray());
        }

        @Override
        public PrintItem[] newArray(int size) {
            return new PrintItem[size];
        }
    };
}
