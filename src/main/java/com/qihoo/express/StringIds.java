/*
 * Eighty-one int constants cover 0x7f050000 through 0x7f050050 once each, in no numeric order, and
 * every name gives its value in decimal. The base 0x7f050000 equals 2131034112, so a name is that
 * base plus the low bits; 0x7f05001d is 2131034112 + 29 = 2131034141. No other constant class here
 * uses the 0x7f05 high half, so no value here repeats one there.
 */
package com.qihoo.express;

public final class StringIds {
    /**
     * The first declared is not the lowest: it is 0x03 above the base, so its name is 2131034115.
     */
    public final static int stringId2131034115 = 0x7f050003;

    public final static int stringId2131034141 = 0x7f05001d;

    /**
     * 0x46 is 70, so the name is 2131034112 + 70 = 2131034182.
     */
    public final static int stringId2131034182 = 0x7f050046;

    public final static int stringId2131034187 = 0x7f05004b;

    public final static int stringId2131034138 = 0x7f05001a;

    public final static int stringId2131034134 = 0x7f050016;

    public final static int stringId2131034135 = 0x7f050017;

    public final static int stringId2131034119 = 0x7f050007;

    public final static int stringId2131034124 = 0x7f05000c;

    public final static int stringId2131034183 = 0x7f050047;

    /**
     * As int constants these work as switch case labels; two equal values would clash there, which
     * the one-to-one coverage rules out.
     */
    public final static int stringId2131034190 = 0x7f05004e;

    public final static int stringId2131034150 = 0x7f050026;

    public final static int stringId2131034143 = 0x7f05001f;

    public final static int stringId2131034149 = 0x7f050025;

    public final static int stringId2131034148 = 0x7f050024;

    public final static int stringId2131034133 = 0x7f050015;

    public final static int stringId2131034191 = 0x7f05004f;

    public final static int stringId2131034163 = 0x7f050033;

    public final static int stringId2131034189 = 0x7f05004d;

    public final static int stringId2131034132 = 0x7f050014;

    public final static int stringId2131034179 = 0x7f050043;

    public final static int stringId2131034173 = 0x7f05003d;

    public final static int stringId2131034121 = 0x7f050009;

    /**
     * The lowest value; its zero low bits make the name exactly the base, 2131034112.
     */
    public final static int stringId2131034112 = 0x7f050000;

    public final static int stringId2131034113 = 0x7f050001;

    public final static int stringId2131034171 = 0x7f05003b;

    public final static int stringId2131034185 = 0x7f050049;

    public final static int stringId2131034167 = 0x7f050037;

    public final static int stringId2131034166 = 0x7f050036;

    public final static int stringId2131034158 = 0x7f05002e;

    public final static int stringId2131034114 = 0x7f050002;

    public final static int stringId2131034127 = 0x7f05000f;

    public final static int stringId2131034180 = 0x7f050044;

    /**
     * The highest value, 0x50 = 80 above the base, so the name is 2131034192.
     */
    public final static int stringId2131034192 = 0x7f050050;

    public final static int stringId2131034162 = 0x7f050032;

    public final static int stringId2131034118 = 0x7f050006;

    public final static int stringId2131034131 = 0x7f050013;

    public final static int stringId2131034144 = 0x7f050020;

    public final static int stringId2131034181 = 0x7f050045;

    public final static int stringId2131034130 = 0x7f050012;

    public final static int stringId2131034136 = 0x7f050018;

    public final static int stringId2131034178 = 0x7f050042;

    public final static int stringId2131034137 = 0x7f050019;

    public final static int stringId2131034176 = 0x7f050040;

    public final static int stringId2131034140 = 0x7f05001c;

    public final static int stringId2131034139 = 0x7f05001b;

    public final static int stringId2131034184 = 0x7f050048;

    public final static int stringId2131034161 = 0x7f050031;

    public final static int stringId2131034160 = 0x7f050030;

    public final static int stringId2131034152 = 0x7f050028;

    public final static int stringId2131034159 = 0x7f05002f;

    public final static int stringId2131034122 = 0x7f05000a;

    public final static int stringId2131034174 = 0x7f05003e;

    public final static int stringId2131034172 = 0x7f05003c;

    public final static int stringId2131034116 = 0x7f050004;

    public final static int stringId2131034170 = 0x7f05003a;

    public final static int stringId2131034169 = 0x7f050039;

    public final static int stringId2131034168 = 0x7f050038;

    public final static int stringId2131034145 = 0x7f050021;

    public final static int stringId2131034175 = 0x7f05003f;

    public final static int stringId2131034129 = 0x7f050011;

    public final static int stringId2131034126 = 0x7f05000e;

    public final static int stringId2131034164 = 0x7f050034;

    public final static int stringId2131034128 = 0x7f050010;

    public final static int stringId2131034186 = 0x7f05004a;

    public final static int stringId2131034142 = 0x7f05001e;

    public final static int stringId2131034151 = 0x7f050027;

    public final static int stringId2131034146 = 0x7f050022;

    public final static int stringId2131034147 = 0x7f050023;

    public final static int stringId2131034188 = 0x7f05004c;

    public final static int stringId2131034123 = 0x7f05000b;

    public final static int stringId2131034177 = 0x7f050041;

    public final static int stringId2131034125 = 0x7f05000d;

    public final static int stringId2131034165 = 0x7f050035;

    public final static int stringId2131034120 = 0x7f050008;

    public final static int stringId2131034156 = 0x7f05002c;

    public final static int stringId2131034157 = 0x7f05002d;

    public final static int stringId2131034154 = 0x7f05002a;

    public final static int stringId2131034153 = 0x7f050029;

    public final static int stringId2131034155 = 0x7f05002b;

    /**
     * Last declared, 0x05 above the base, so 2131034117; code reaches these by name, so
     * declaration order changes nothing.
     */
    public final static int stringId2131034117 = 0x7f050005;

}
