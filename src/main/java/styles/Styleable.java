package styles;

// The attributes the frame gallery reads for its item background.
public final class Styleable {

    /**
     * A single entry, so the item background sits at index 0 of the styled attributes.
     */
    public static final int[] Gallery1 = { android.R.attr.galleryItemBackground };
}
