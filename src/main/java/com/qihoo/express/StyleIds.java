/*
 * Sixteen int constants run in ascending order from 0x7f040000 to 0x7f04000f, each named after its
 * decimal value, from 2130968576 to 2130968591.
 */
package com.qihoo.express;

public final class StyleIds {
    /**
     * The base of the block; no other constant class here uses the 0x7f04 high half.
     */
    public final static int styleId2130968576 = 0x7f040000;

    public final static int styleId2130968577 = 0x7f040001;

    public final static int styleId2130968578 = 0x7f040002;

    public final static int styleId2130968579 = 0x7f040003;

    public final static int styleId2130968580 = 0x7f040004;

    public final static int styleId2130968581 = 0x7f040005;

    public final static int styleId2130968582 = 0x7f040006;

    public final static int styleId2130968583 = 0x7f040007;

    public final static int styleId2130968584 = 0x7f040008;

    public final static int styleId2130968585 = 0x7f040009;

    public final static int styleId2130968586 = 0x7f04000a;

    public final static int styleId2130968587 = 0x7f04000b;

    public final static int styleId2130968588 = 0x7f04000c;

    public final static int styleId2130968589 = 0x7f04000d;

    public final static int styleId2130968590 = 0x7f04000e;

    /**
     * The last value, 0x0f = 15 above the base, so 2130968576 + 15 = 2130968591.
     */
    public final static int styleId2130968591 = 0x7f04000f;

}
