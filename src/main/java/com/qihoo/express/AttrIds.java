/*
 * Five int constants, 0x7f010000 to 0x7f010004, each named after its own decimal value; for
 * example, 0x7f010000 is 2130771968.
 */
package com.qihoo.express;

public final class AttrIds {
    public final static int attrId2130771968 = 0x7f010000;

    public final static int attrId2130771969 = 0x7f010001;

    public final static int attrId2130771971 = 0x7f010003;

    public final static int attrId2130771970 = 0x7f010002;

    public final static int attrId2130771972 = 0x7f010004;

}
