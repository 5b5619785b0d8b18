/*
 * Holds the user's entries for a new barcoded food (brand, name, description, barcode, food type,
 * alcohol flag), checks them with isValid, and passes between Android components as a Parcelable.
 * The public constructor trims each text field and turns blank ones into null. writeToParcel and
 * the private Parcel constructor must write and read the same six values in the same order, or
 * fields would shift into each other.
 */
package com.cyvavel.caloriecounter.ui.barcode.create;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.barcode.Barcode;

import java.util.regex.Pattern;

public class BarcodeFoodCategoryModel implements Parcelable {

    private final String brand;
    private final String name;
    private final String description;
    private final String barcode;
    private final int foodType;
    private final boolean isAlcoholDrink;
    /**
     * Matches runs of UTF-16 surrogate code units in the listed ranges, which is how supplementary
     * characters such as most emoji are encoded; it is rebuilt by this initializer for each
     * instance, including parceled ones.
     */
    private final Pattern emojiPattern = Pattern.compile("[\\uD83C-\\uDBFF\\uDC00-\\uDFFF]+");

    public BarcodeFoodCategoryModel(
        String brand,
        String name,
        String description,
        String barcode,
        int foodType,
        boolean isAlcoholDrink)
    {
        this.brand = trimIfNotNull(brand);
        this.name = trimIfNotNull(name);
        this.description = trimIfNotNull(description);
        this.barcode = trimIfNotNull(barcode);
        this.foodType = foodType;
        this.isAlcoholDrink = isAlcoholDrink;
    }
    
    /**
     * Reads values that were already trimmed when written, so no trimming happens here; the
     * alcohol flag comes back from the int written as 1 or 0.
     */
    private BarcodeFoodCategoryModel(Parcel parcel) {
        brand = parcel.readString();
        name = parcel.readString();
        description = parcel.readString();
        barcode = parcel.readString();
        foodType = parcel.readInt();
        isAlcoholDrink = parcel.readInt() == 1;
    }

    /**
     * Returns null for null or whitespace-only input, e.g. "  " becomes null, so the checks in
     * isValid treat a blank field as missing.
     */
    private String trimIfNotNull(String s) {
        if (s == null) return null;
        s = s.trim();
        if (s.isEmpty()) return null;
        return s;
    }

    /**
     * Builds a new Barcode on each call from the trimmed value, which is null if the barcode was
     * blank.
     */
    public Barcode barcode() {
        return new Barcode(barcode);
    }

    public String brand() {
        return brand;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String description() {
        return description;
    }

    public int foodType() {
        return foodType;
    }

    public boolean isAlcoholDrink() {
        return isAlcoholDrink;
    }
    
    public boolean isSelectedFoodTypeDrinks() {
        return foodType == 13;
    }

    /**
     * Brand, name and barcode are required, at 3 to 100 characters and without emoji; the barcode
     * also must not contain "/" or "http", and the description is optional.
     */
    public boolean isValid() {
        return isValidText(brand)
            && isValidText(name)
            && isValidText(barcode)
            && isValidBarcode(barcode)
            && isDescriptionValid()
            && isFoodTypeValid()
            ;
    }

    private boolean containsEmoji(String s) {
        return emojiPattern.matcher(s).find();
    }

    /**
     * A null or empty description passes; otherwise its length must be 3 to 120, so "ab" fails and
     * "abc" passes.
     */
    private boolean isDescriptionValid() {
        if (TextUtils.isEmpty(description)) {
            return true;
        } else if (description.length() < 3 || description.length() > 120) {
            return false;
        } else {
            return true;
        }
    }

    private boolean isFoodTypeValid() {
        // Zero, negative values and 20 fail.
        return foodType > 0 && foodType != 20;
    }

    private boolean isValidText(String text) {
        if (text == null) return false;
        if (text.length() < 3 || text.length() > 100) return false;
        if (containsEmoji(text)) return false;
        return true;
    }

    private boolean isValidBarcode(String barcode) {
        if (barcode == null) return false;
        if (barcode.contains("/") || barcode.contains("http")) return false;
        return true;
    }

    public String name() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(brand);
        parcel.writeString(name);
        parcel.writeString(description);
        parcel.writeString(barcode);
        parcel.writeInt(foodType);
        parcel.writeInt(isAlcoholDrink ? 1 : 0);
    }
    
    public static final Creator<BarcodeFoodCategoryModel> CREATOR = new Creator<>() {
        @Override
        public BarcodeFoodCategoryModel createFromParcel(Parcel in) {
            return new BarcodeFoodCategoryModel(in);
        }

        @Override
        public BarcodeFoodCategoryModel[] newArray(int size) {
            return new BarcodeFoodCategoryModel[size];
        }
    };
}
