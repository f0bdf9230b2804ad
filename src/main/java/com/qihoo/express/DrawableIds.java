/*
 * One hundred ninety-two int constants cover 0x7f020000 through 0x7f0200bf exactly once each, and
 * every name spells its own value in decimal. Declarations come in blocks that don't follow
 * numeric order: runs of twenty-six consecutive values, three single values at the bottom of the
 * range, one run of ten and one of twenty-three. The base 0x7f020000 is 2130837504, so a constant
 * whose name ends in N holds the value N − 2130837504 above the base. As compile-time constants
 * they are copied into every class that reads them, so a change here means recompiling those
 * classes.
 */
package com.qihoo.express;

public final class DrawableIds {
    /**
     * First block, 0x1a to 0x33, twenty-six values: 0x1a is 26, so its name is 2130837504 + 26 =
     * 2130837530, and the block ends at 2130837555.
     */
    public final static int drawableId2130837530 = 0x7f02001a;

    public final static int drawableId2130837531 = 0x7f02001b;

    public final static int drawableId2130837532 = 0x7f02001c;

    public final static int drawableId2130837533 = 0x7f02001d;

    public final static int drawableId2130837534 = 0x7f02001e;

    public final static int drawableId2130837535 = 0x7f02001f;

    public final static int drawableId2130837536 = 0x7f020020;

    public final static int drawableId2130837537 = 0x7f020021;

    public final static int drawableId2130837538 = 0x7f020022;

    public final static int drawableId2130837539 = 0x7f020023;

    public final static int drawableId2130837540 = 0x7f020024;

    public final static int drawableId2130837541 = 0x7f020025;

    public final static int drawableId2130837542 = 0x7f020026;

    public final static int drawableId2130837543 = 0x7f020027;

    public final static int drawableId2130837544 = 0x7f020028;

    public final static int drawableId2130837545 = 0x7f020029;

    public final static int drawableId2130837546 = 0x7f02002a;

    public final static int drawableId2130837547 = 0x7f02002b;

    public final static int drawableId2130837548 = 0x7f02002c;

    public final static int drawableId2130837549 = 0x7f02002d;

    public final static int drawableId2130837550 = 0x7f02002e;

    public final static int drawableId2130837551 = 0x7f02002f;

    public final static int drawableId2130837552 = 0x7f020030;

    public final static int drawableId2130837553 = 0x7f020031;

    public final static int drawableId2130837554 = 0x7f020032;

    public final static int drawableId2130837555 = 0x7f020033;

    /**
     * The lowest value of the whole set sits between two blocks; its low bits are zero, so its
     * name is the base itself.
     */
    public final static int drawableId2130837504 = 0x7f020000;

    /**
     * Block 0x4e to 0x67: 0x4e is 78, giving 2130837582, and 0x67 is 103, giving 2130837607.
     */
    public final static int drawableId2130837582 = 0x7f02004e;

    public final static int drawableId2130837583 = 0x7f02004f;

    public final static int drawableId2130837584 = 0x7f020050;

    public final static int drawableId2130837585 = 0x7f020051;

    public final static int drawableId2130837586 = 0x7f020052;

    public final static int drawableId2130837587 = 0x7f020053;

    public final static int drawableId2130837588 = 0x7f020054;

    public final static int drawableId2130837589 = 0x7f020055;

    public final static int drawableId2130837590 = 0x7f020056;

    public final static int drawableId2130837591 = 0x7f020057;

    public final static int drawableId2130837592 = 0x7f020058;

    public final static int drawableId2130837593 = 0x7f020059;

    public final static int drawableId2130837594 = 0x7f02005a;

    public final static int drawableId2130837595 = 0x7f02005b;

    public final static int drawableId2130837596 = 0x7f02005c;

    public final static int drawableId2130837597 = 0x7f02005d;

    public final static int drawableId2130837598 = 0x7f02005e;

    /**
     * 0x5f is 95, so the name is 2130837599. Name and value always differ by exactly the base,
     * which is a quick check on any hand-edited line.
     */
    public final static int drawableId2130837599 = 0x7f02005f;

    public final static int drawableId2130837600 = 0x7f020060;

    public final static int drawableId2130837601 = 0x7f020061;

    public final static int drawableId2130837602 = 0x7f020062;

    public final static int drawableId2130837603 = 0x7f020063;

    public final static int drawableId2130837604 = 0x7f020064;

    public final static int drawableId2130837605 = 0x7f020065;

    public final static int drawableId2130837606 = 0x7f020066;

    public final static int drawableId2130837607 = 0x7f020067;

    /**
     * 0x34 to 0x4d fills the gap between the first block and the 0x4e block; 0x34 is 52, giving
     * 2130837556.
     */
    public final static int drawableId2130837556 = 0x7f020034;

    public final static int drawableId2130837557 = 0x7f020035;

    public final static int drawableId2130837558 = 0x7f020036;

    public final static int drawableId2130837559 = 0x7f020037;

    public final static int drawableId2130837560 = 0x7f020038;

    public final static int drawableId2130837561 = 0x7f020039;

    public final static int drawableId2130837562 = 0x7f02003a;

    public final static int drawableId2130837563 = 0x7f02003b;

    public final static int drawableId2130837564 = 0x7f02003c;

    public final static int drawableId2130837565 = 0x7f02003d;

    public final static int drawableId2130837566 = 0x7f02003e;

    public final static int drawableId2130837567 = 0x7f02003f;

    public final static int drawableId2130837568 = 0x7f020040;

    public final static int drawableId2130837569 = 0x7f020041;

    public final static int drawableId2130837570 = 0x7f020042;

    public final static int drawableId2130837571 = 0x7f020043;

    public final static int drawableId2130837572 = 0x7f020044;

    public final static int drawableId2130837573 = 0x7f020045;

    public final static int drawableId2130837574 = 0x7f020046;

    public final static int drawableId2130837575 = 0x7f020047;

    public final static int drawableId2130837576 = 0x7f020048;

    public final static int drawableId2130837577 = 0x7f020049;

    public final static int drawableId2130837578 = 0x7f02004a;

    public final static int drawableId2130837579 = 0x7f02004b;

    public final static int drawableId2130837580 = 0x7f02004c;

    public final static int drawableId2130837581 = 0x7f02004d;

    /**
     * Second of the three single values at the bottom of the range: 0x01, named 2130837505.
     */
    public final static int drawableId2130837505 = 0x7f020001;

    /**
     * Block 0x82 to 0x9b: 0x82 is 130, giving 2130837634, and 0x9b is 155, giving 2130837659.
     */
    public final static int drawableId2130837634 = 0x7f020082;

    public final static int drawableId2130837635 = 0x7f020083;

    public final static int drawableId2130837636 = 0x7f020084;

    public final static int drawableId2130837637 = 0x7f020085;

    public final static int drawableId2130837638 = 0x7f020086;

    public final static int drawableId2130837639 = 0x7f020087;

    public final static int drawableId2130837640 = 0x7f020088;

    public final static int drawableId2130837641 = 0x7f020089;

    public final static int drawableId2130837642 = 0x7f02008a;

    public final static int drawableId2130837643 = 0x7f02008b;

    /**
     * 0x8c is 140, giving 2130837644. Hex letters in the value never appear in the decimal name,
     * so a text search by hex value won't find the name.
     */
    public final static int drawableId2130837644 = 0x7f02008c;

    public final static int drawableId2130837645 = 0x7f02008d;

    public final static int drawableId2130837646 = 0x7f02008e;

    public final static int drawableId2130837647 = 0x7f02008f;

    public final static int drawableId2130837648 = 0x7f020090;

    public final static int drawableId2130837649 = 0x7f020091;

    public final static int drawableId2130837650 = 0x7f020092;

    public final static int drawableId2130837651 = 0x7f020093;

    public final static int drawableId2130837652 = 0x7f020094;

    public final static int drawableId2130837653 = 0x7f020095;

    public final static int drawableId2130837654 = 0x7f020096;

    public final static int drawableId2130837655 = 0x7f020097;

    public final static int drawableId2130837656 = 0x7f020098;

    public final static int drawableId2130837657 = 0x7f020099;

    public final static int drawableId2130837658 = 0x7f02009a;

    public final static int drawableId2130837659 = 0x7f02009b;

    /**
     * 0x68 to 0x81 closes the gap below the 0x82 block: 0x68 is 104, giving 2130837608, and 0x81
     * is 129, giving 2130837633.
     */
    public final static int drawableId2130837608 = 0x7f020068;

    public final static int drawableId2130837609 = 0x7f020069;

    public final static int drawableId2130837610 = 0x7f02006a;

    public final static int drawableId2130837611 = 0x7f02006b;

    public final static int drawableId2130837612 = 0x7f02006c;

    public final static int drawableId2130837613 = 0x7f02006d;

    public final static int drawableId2130837614 = 0x7f02006e;

    public final static int drawableId2130837615 = 0x7f02006f;

    public final static int drawableId2130837616 = 0x7f020070;

    public final static int drawableId2130837617 = 0x7f020071;

    /**
     * 0x72 is 114, so the name is 2130837504 + 114 = 2130837618.
     */
    public final static int drawableId2130837618 = 0x7f020072;

    public final static int drawableId2130837619 = 0x7f020073;

    public final static int drawableId2130837620 = 0x7f020074;

    public final static int drawableId2130837621 = 0x7f020075;

    public final static int drawableId2130837622 = 0x7f020076;

    public final static int drawableId2130837623 = 0x7f020077;

    public final static int drawableId2130837624 = 0x7f020078;

    public final static int drawableId2130837625 = 0x7f020079;

    public final static int drawableId2130837626 = 0x7f02007a;

    public final static int drawableId2130837627 = 0x7f02007b;

    public final static int drawableId2130837628 = 0x7f02007c;

    public final static int drawableId2130837629 = 0x7f02007d;

    public final static int drawableId2130837630 = 0x7f02007e;

    public final static int drawableId2130837631 = 0x7f02007f;

    public final static int drawableId2130837632 = 0x7f020080;

    public final static int drawableId2130837633 = 0x7f020081;

    /**
     * Third single value, 0x02, named 2130837506.
     */
    public final static int drawableId2130837506 = 0x7f020002;

    /**
     * The only run of ten, 0xb6 to 0xbf. 0xbf is 191, giving 2130837695, the highest value in the
     * set, so there are 192 values counting from zero.
     */
    public final static int drawableId2130837686 = 0x7f0200b6;

    public final static int drawableId2130837687 = 0x7f0200b7;

    public final static int drawableId2130837688 = 0x7f0200b8;

    public final static int drawableId2130837689 = 0x7f0200b9;

    public final static int drawableId2130837690 = 0x7f0200ba;

    public final static int drawableId2130837691 = 0x7f0200bb;

    public final static int drawableId2130837692 = 0x7f0200bc;

    public final static int drawableId2130837693 = 0x7f0200bd;

    public final static int drawableId2130837694 = 0x7f0200be;

    public final static int drawableId2130837695 = 0x7f0200bf;

    /**
     * 0x9c to 0xb5 sits between the 0x82 block and the run of ten; 0x9c is 156, giving 2130837660.
     */
    public final static int drawableId2130837660 = 0x7f02009c;

    public final static int drawableId2130837661 = 0x7f02009d;

    public final static int drawableId2130837662 = 0x7f02009e;

    public final static int drawableId2130837663 = 0x7f02009f;

    public final static int drawableId2130837664 = 0x7f0200a0;

    public final static int drawableId2130837665 = 0x7f0200a1;

    public final static int drawableId2130837666 = 0x7f0200a2;

    public final static int drawableId2130837667 = 0x7f0200a3;

    public final static int drawableId2130837668 = 0x7f0200a4;

    public final static int drawableId2130837669 = 0x7f0200a5;

    public final static int drawableId2130837670 = 0x7f0200a6;

    /**
     * 0xa7 is 167, so the name is 2130837671.
     */
    public final static int drawableId2130837671 = 0x7f0200a7;

    public final static int drawableId2130837672 = 0x7f0200a8;

    public final static int drawableId2130837673 = 0x7f0200a9;

    public final static int drawableId2130837674 = 0x7f0200aa;

    public final static int drawableId2130837675 = 0x7f0200ab;

    public final static int drawableId2130837676 = 0x7f0200ac;

    public final static int drawableId2130837677 = 0x7f0200ad;

    public final static int drawableId2130837678 = 0x7f0200ae;

    public final static int drawableId2130837679 = 0x7f0200af;

    public final static int drawableId2130837680 = 0x7f0200b0;

    public final static int drawableId2130837681 = 0x7f0200b1;

    public final static int drawableId2130837682 = 0x7f0200b2;

    public final static int drawableId2130837683 = 0x7f0200b3;

    public final static int drawableId2130837684 = 0x7f0200b4;

    public final static int drawableId2130837685 = 0x7f0200b5;

    /**
     * The final run of twenty-three, 0x03 to 0x19, completes, with the three single values, the
     * range below the first block at 0x1a.
     */
    public final static int drawableId2130837507 = 0x7f020003;

    public final static int drawableId2130837508 = 0x7f020004;

    public final static int drawableId2130837509 = 0x7f020005;

    public final static int drawableId2130837510 = 0x7f020006;

    public final static int drawableId2130837511 = 0x7f020007;

    public final static int drawableId2130837512 = 0x7f020008;

    public final static int drawableId2130837513 = 0x7f020009;

    public final static int drawableId2130837514 = 0x7f02000a;

    public final static int drawableId2130837515 = 0x7f02000b;

    public final static int drawableId2130837516 = 0x7f02000c;

    public final static int drawableId2130837517 = 0x7f02000d;

    /**
     * 0x0e is 14, giving 2130837518.
     */
    public final static int drawableId2130837518 = 0x7f02000e;

    public final static int drawableId2130837519 = 0x7f02000f;

    public final static int drawableId2130837520 = 0x7f020010;

    public final static int drawableId2130837521 = 0x7f020011;

    public final static int drawableId2130837522 = 0x7f020012;

    public final static int drawableId2130837523 = 0x7f020013;

    public final static int drawableId2130837524 = 0x7f020014;

    public final static int drawableId2130837525 = 0x7f020015;

    public final static int drawableId2130837526 = 0x7f020016;

    public final static int drawableId2130837527 = 0x7f020017;

    public final static int drawableId2130837528 = 0x7f020018;

    /**
     * Last declaration, 0x19 = 25, named 2130837529; the order of declarations has no effect on
     * any value.
     */
    public final static int drawableId2130837529 = 0x7f020019;

}
