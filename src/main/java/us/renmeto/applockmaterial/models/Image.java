/*
 * Holds one entry's size, label, package, flags, checked state, icon id and file path, sorts by
 * label ignoring case, and travels between Android components as a Parcelable. Writing and reading
 * a Parcel must use one shared field order.
 */
package us.renmeto.applockmaterial.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Image implements Comparable, Parcelable {


    private long size;


    private String filePath;
    private String label;
    private String packageName;
    private int flags = 0;
    private boolean checked = false;
    private int iconId;

    public int getFlags() {
        return flags;
    }



    public Image(String pkgName) {
        packageName = pkgName;
    }

    /**
     * The argument is cast to Image, so comparing with any other type throws ClassCastException.
     */
    @Override
    public int compareTo(Object obj) {
        Image other = (Image) obj;
        return this.label.compareToIgnoreCase(other.label);
    }

    public long getSize() {
        return size;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getLabel() {
        return label;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getIconId() {
        return iconId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes size, label, package, flags, checked as one byte, icon and path in that fixed order;
     * the Parcel constructor must read them in exactly this order, so adding a field means
     * changing both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.size);
        dest.writeString(this.label);
        dest.writeString(this.packageName);
        dest.writeInt(this.flags);
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
        dest.writeInt(this.iconId);
        dest.writeString(this.filePath);
    }

    public Image() {
    }

    /**
     * Reads fields back in the order writeToParcel wrote them; checked becomes true for any
     * nonzero byte.
     */
    protected Image(Parcel in) {
        this.size = in.readLong();
        this.label = in.readString();
        this.packageName = in.readString();
        this.flags = in.readInt();
        this.checked = in.readByte() != 0;
        this.iconId = in.readInt();
        this.filePath = in.readString();
    }

    /**
     * Lets Parcel rebuild single Image objects and arrays of them.
     */
    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel source) {
            return new Image(source);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
