/*
 * Twenty-five int constants are declared in ascending order from 0x7f030000 to 0x7f030018, each
 * named after its own decimal value. The base 0x7f030000 is 2130903040 and each step adds one, so
 * 0x7f030018 is 2130903040 + 24 = 2130903064. As compile-time constants, their values are copied
 * into every class that uses them, so changing one needs those classes recompiled.
 */
package com.qihoo.express;

public final class LayoutIds {
    /**
     * The base of the block; no other constant class here uses the 0x7f03 high half.
     */
    public final static int layoutId2130903040 = 0x7f030000;

    public final static int layoutId2130903041 = 0x7f030001;

    public final static int layoutId2130903042 = 0x7f030002;

    public final static int layoutId2130903043 = 0x7f030003;

    public final static int layoutId2130903044 = 0x7f030004;

    public final static int layoutId2130903045 = 0x7f030005;

    public final static int layoutId2130903046 = 0x7f030006;

    public final static int layoutId2130903047 = 0x7f030007;

    public final static int layoutId2130903048 = 0x7f030008;

    public final static int layoutId2130903049 = 0x7f030009;

    public final static int layoutId2130903050 = 0x7f03000a;

    public final static int layoutId2130903051 = 0x7f03000b;

    public final static int layoutId2130903052 = 0x7f03000c;

    public final static int layoutId2130903053 = 0x7f03000d;

    public final static int layoutId2130903054 = 0x7f03000e;

    public final static int layoutId2130903055 = 0x7f03000f;

    public final static int layoutId2130903056 = 0x7f030010;

    public final static int layoutId2130903057 = 0x7f030011;

    public final static int layoutId2130903058 = 0x7f030012;

    public final static int layoutId2130903059 = 0x7f030013;

    public final static int layoutId2130903060 = 0x7f030014;

    public final static int layoutId2130903061 = 0x7f030015;

    public final static int layoutId2130903062 = 0x7f030016;

    public final static int layoutId2130903063 = 0x7f030017;

    /**
     * The highest value, 24 above the base.
     */
    public final static int layoutId2130903064 = 0x7f030018;

}
