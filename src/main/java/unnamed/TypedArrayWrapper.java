/*
 * Pairs a TypedArray with its Context. Simple reads go straight to the TypedArray. Colors,
 * drawables and fonts are first resolved through their resource id with Context or loader helpers,
 * and fall back to the TypedArray's own value where the code provides one. Callers must recycle
 * typedArray themselves, as SeekBarTintHelper does.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class TypedArrayWrapper {
    public final Context context;
    public final TypedArray typedArray;
    /**
     * Created on the first getFont call and reused by later calls on this instance.
     */
    public TypedValue tmpValue;

    public boolean getBoolean(int index, boolean defValue) {
        return this.typedArray.getBoolean(index, defValue);
    }

    public int getColor(int index, int defValue) {
        return this.typedArray.getColor(index, defValue);
    }

    /**
     * A resource reference is loaded through the Context; an inline color (id 0) or a null lookup
     * falls back to the TypedArray's own ColorStateList.
     */
    public ColorStateList getColorStateList(int index) {
        if (this.typedArray.hasValue(index)) {
            int resourceId = this.typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList value = this.context.getColorStateList(resourceId);
                if (value != null) {
                    return value;
                }
            }
        }
        return this.typedArray.getColorStateList(index);
    }

    public int getDimensionPixelOffset(int index, int defValue) {
        return this.typedArray.getDimensionPixelOffset(index, defValue);
    }

    public int getDimensionPixelSize(int index, int defValue) {
        return this.typedArray.getDimensionPixelSize(index, defValue);
    }

    /**
     * Resource references load through ResourceDrawables; inline values fall back to the
     * TypedArray.
     */
    public Drawable getDrawable(int index) {
        if (this.typedArray.hasValue(index)) {
            int id = this.typedArray.getResourceId(index, 0);
            if (id != 0) {
                return ResourceDrawables.getDrawable(this.context, id);
            }
        }
        return this.typedArray.getDrawable(index);
    }

    /**
     * Unlike getDrawable, an absent or non-reference value returns null here, with no fallback.
     */
    public Drawable getDrawableIfKnown(int index) {
        if (this.typedArray.hasValue(index)) {
            int resourceId = this.typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                return DrawableCache.get().getDrawable(this.context, resourceId, true);
            }
        }
        return null;
    }

    /**
     * Returns null without a callback when the id is 0 or the context is restricted. A value with
     * no string throws NotFoundException. A path outside "res/" posts an empty callback with -3
     * and returns null. On a cache hit, keyed by resources, id and style, the cached font goes to
     * the callback and is returned. XML resources build a font family, and other files load
     * directly. Parse and read errors are logged, then the -3 callback is posted and null is
     * returned.
     */
    public Typeface getFont(int index, int style, TypefaceResultCallback fontCallback) {
        Typeface typeface = null;
        int id = this.typedArray.getResourceId(index, 0);
        if (id == 0) {
            return null;
        }
        if (this.tmpValue == null) {
            this.tmpValue = new TypedValue();
        }
        TypedValue outValue = this.tmpValue;
        if (!this.context.isRestricted()) {
            Resources resources = this.context.getResources();
            // resolveRefs true follows references through to the final value, whose string is the
            // font file path.
            resources.getValue(id, outValue, true);
            TypedValue value = outValue;
            if (value.string == null) {
                throw new Resources.NotFoundException("Resource \"" + resources.getResourceName(id) + "\" (" + Integer.toHexString(id) + ") is not a Font: " + outValue);
            }
            String file = value.string.toString();
            String str = "ResourcesCompat";
            if (!file.startsWith("res/")) {
                fontCallback.postEmptyCallback(-3, null);
            } else {
                Typeface cachedFont = TypefaceLoader.cache.get(TypefaceLoader.createCacheKey(resources, id, style));
                if (cachedFont != null) {
                    fontCallback.postTypefaceCallback(cachedFont, null);
                    typeface = cachedFont;
                } else {
                    try {
                        if (file.toLowerCase().endsWith(".xml")) {
                            FontXmlParser.FontFamilyEntry fontFamily = FontXmlParser.parse(resources.getXml(id), resources);
                            // A missing font-family tag is logged and reported through the -3
                            // callback, and null is returned.
                            if (fontFamily == null) {
                                Log.e(str, "Failed to find font-family tag");
                                fontCallback.postEmptyCallback(-3, null);
                                return null;
                            }
                            // The family loader gets the callback and its result is returned
                            // directly, so no callback is posted here.
                            return TypefaceLoader.createFromFontFamily(this.context, fontFamily, resources, id, style, fontCallback, null, true);
                        }
                        // A single font file: the callback receives the typeface, or -3 if loading
                        // returned null.
                        Typeface fileTypeface = TypefaceLoader.createFromResourcesFontFile(this.context, resources, id, file, style);
                        if (fileTypeface != null) {
                            fontCallback.postTypefaceCallback(fileTypeface, null);
                        } else {
                            fontCallback.postEmptyCallback(-3, null);
                        }
                        return fileTypeface;
                    } catch (XmlPullParserException e) {
                        Log.e(str, "Failed to parse xml resource " + file, e);
                    } catch (IOException e) {
                        Log.e(str, "Failed to read xml resource " + file, e);
                    }
                    fontCallback.postEmptyCallback(-3, null);
                }
            }
        }
        return typeface;
    }

    public int getInt(int index, int defValue) {
        return this.typedArray.getInt(index, defValue);
    }

    public int getLayoutDimension(int index, int defValue) {
        return this.typedArray.getLayoutDimension(index, defValue);
    }

    public int getResourceId(int index, int defValue) {
        return this.typedArray.getResourceId(index, defValue);
    }

    public CharSequence getText(int index) {
        return this.typedArray.getText(index);
    }

    public boolean hasValue(int index) {
        return this.typedArray.hasValue(index);
    }

    /**
     * Takes the TypedArray as given; this class never recycles it.
     */
    public TypedArrayWrapper(Context context, TypedArray typedArray) {
        this.context = context;
        this.typedArray = typedArray;
    }

    /**
     * defStyleRes is passed through to obtainStyledAttributes, and the caller owns the returned
     * array and must recycle it.
     */
    public static TypedArrayWrapper obtainStyled(Context context, AttributeSet attrs, int[] attrsRef, int defStyleAttr, int defStyleRes) {
        return new TypedArrayWrapper(context, context.obtainStyledAttributes(attrs, attrsRef, defStyleAttr, defStyleRes));
    }
}
