/*
 * Twelve int constants, 0x7f070000 to 0x7f07000b in mixed order, each named after its decimal
 * value; for example, 0x7f07000b is 2131165184 + 11 = 2131165195.
 */
package com.qihoo.express;

public final class DimenIds {
    public final static int dimenId2131165185 = 0x7f070001;

    public final static int dimenId2131165191 = 0x7f070007;

    public final static int dimenId2131165190 = 0x7f070006;

    public final static int dimenId2131165193 = 0x7f070009;

    public final static int dimenId2131165194 = 0x7f07000a;

    /**
     * The lowest value, whose zero low bits make its name the base, 2131165184.
     */
    public final static int dimenId2131165184 = 0x7f070000;

    public final static int dimenId2131165189 = 0x7f070005;

    public final static int dimenId2131165195 = 0x7f07000b;

    public final static int dimenId2131165192 = 0x7f070008;

    public final static int dimenId2131165187 = 0x7f070003;

    public final static int dimenId2131165188 = 0x7f070004;

    public final static int dimenId2131165186 = 0x7f070002;

}
