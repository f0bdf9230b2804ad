/*
 * Twenty int constants cover 0x7f060000 through 0x7f060013 with no gaps, each named after its
 * decimal value. 0x7f060000 is 2131099648, so 0x7f060013 is 2131099648 + 19 = 2131099667. As
 * compile-time constants they are copied into the classes that use them, so those classes need
 * recompiling if a value changes.
 */
package com.qihoo.express;

public final class ColorIds {
    public final static int colorId2131099649 = 0x7f060001;

    public final static int colorId2131099648 = 0x7f060000;

    public final static int colorId2131099650 = 0x7f060002;

    public final static int colorId2131099653 = 0x7f060005;

    public final static int colorId2131099654 = 0x7f060006;

    public final static int colorId2131099655 = 0x7f060007;

    public final static int colorId2131099659 = 0x7f06000b;

    public final static int colorId2131099660 = 0x7f06000c;

    public final static int colorId2131099666 = 0x7f060012;

    public final static int colorId2131099665 = 0x7f060011;

    public final static int colorId2131099656 = 0x7f060008;

    /**
     * This is the highest value; declaration order doesn't follow the numbers, and nothing relies
     * on it.
     */
    public final static int colorId2131099667 = 0x7f060013;

    public final static int colorId2131099662 = 0x7f06000e;

    public final static int colorId2131099663 = 0x7f06000f;

    public final static int colorId2131099661 = 0x7f06000d;

    public final static int colorId2131099658 = 0x7f06000a;

    public final static int colorId2131099651 = 0x7f060003;

    public final static int colorId2131099652 = 0x7f060004;

    public final static int colorId2131099664 = 0x7f060010;

    public final static int colorId2131099657 = 0x7f060009;

}
