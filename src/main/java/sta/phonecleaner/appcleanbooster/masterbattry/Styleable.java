package sta.phonecleaner.appcleanbooster.masterbattry;

/**
 * The attribute sets that views read from XML, declared in res/values/attrs.xml.
 * FlowLayout_LayoutParams: 0 android:layout_gravity, 1 layout_newLine, 2 layout_weight.
 * Gallery1: 0 android:galleryItemBackground.
 */
public final class Styleable {
    public static final int[] FlowLayout_LayoutParams = R.styleable.FlowLayout_LayoutParams;
    public static final int[] Gallery1 = R.styleable.Gallery1;
}
