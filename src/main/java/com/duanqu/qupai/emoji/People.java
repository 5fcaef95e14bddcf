/*
 * Lists the emoji for each picker page as six fixed arrays, built once when the class loads. Every
 * array ends with the Emojicon for 0x1F000, which EmojiconHandler maps to its delete image.
 * Entries run in the same order as the puts in EmojiconHandler's table, starting from DATA_FIRST.
 * DATA_FIRST through DATA_Five each hold 27 emoji plus that key, and DATA_Six holds five plus the
 * key. An emoji added here must also be put in that table, or addEmojis will leave it as plain
 * text.
 */
package com.duanqu.qupai.emoji;

public class People {
    /**
     * Sixth page. U+3299 fits in one char and is built with fromChar; every other entry lies above
     * 0xFFFF and uses fromCodePoint, as in all the arrays here.
     */
    public static final Emojicon[] DATA_Six = {
            Emojicon.fromCodePoint(0x1F684), Emojicon.fromCodePoint(0x1F68C),
            Emojicon.fromCodePoint(0x1F6B2), Emojicon.fromChar('\u3299'), Emojicon.fromCodePoint(0x1F51E),
            Emojicon.fromCodePoint(0x1F000)
    };
    /**
     * Fifth page, matching the handler's puts from 0x1F48D up to the fifth 0x1F000. The
     * single-char symbols U+2600, U+26C5, U+2601, U+2614, U+2744 and U+2708 are built with
     * fromChar.
     */
    public static final Emojicon[] DATA_Five = {
            Emojicon.fromCodePoint(0x1F48D), Emojicon.fromCodePoint(0x1F48E),
            Emojicon.fromCodePoint(0x1F436), Emojicon.fromCodePoint(0x1F431),
            Emojicon.fromCodePoint(0x1F42D), Emojicon.fromCodePoint(0x1F439),
            Emojicon.fromCodePoint(0x1F430), Emojicon.fromCodePoint(0x1F428),
            Emojicon.fromCodePoint(0x1F43B), Emojicon.fromCodePoint(0x1F437),
            Emojicon.fromCodePoint(0x1F435), Emojicon.fromCodePoint(0x1F43C),
            Emojicon.fromCodePoint(0x1F424),  Emojicon.fromCodePoint(0x1F414),
            Emojicon.fromChar('\u2600'), Emojicon.fromChar('\u26C5'), Emojicon.fromChar('\u2601'),
            Emojicon.fromChar('\u2614'), Emojicon.fromChar('\u2744'), Emojicon.fromCodePoint(0x1F383),
            Emojicon.fromCodePoint(0x1F47B), Emojicon.fromCodePoint(0x1F381),
            Emojicon.fromCodePoint(0x1F384), Emojicon.fromCodePoint(0x1F385),
            Emojicon.fromCodePoint(0x1F389), Emojicon.fromCodePoint(0x1F38A),  Emojicon.fromChar('\u2708'), Emojicon.fromCodePoint(0x1F000)
    };
    /**
     * Fourth page, matching the handler's puts from 0x1F4A6 up to the fourth 0x1F000. U+270C and
     * U+270B are its only single-char entries.
     */
    public static final Emojicon[] DATA_Four = {
            Emojicon.fromCodePoint(0x1F4A6), Emojicon.fromCodePoint(0x1F4A7),
            Emojicon.fromCodePoint(0x1F4A4), Emojicon.fromCodePoint(0x1F4A8),
            Emojicon.fromCodePoint(0x1F4AF), Emojicon.fromCodePoint(0x1F44D),
            Emojicon.fromCodePoint(0x1F44E), Emojicon.fromCodePoint(0x1F44C),  Emojicon.fromChar('\u270C'), Emojicon.fromChar('\u270B'),
            Emojicon.fromCodePoint(0x1F64C), Emojicon.fromCodePoint(0x1F64F),
            Emojicon.fromCodePoint(0x1F44F), Emojicon.fromCodePoint(0x1F4AA),
            Emojicon.fromCodePoint(0x1F46C), Emojicon.fromCodePoint(0x1F46D),
            Emojicon.fromCodePoint(0x1F48F), Emojicon.fromCodePoint(0x1F646),
            Emojicon.fromCodePoint(0x1F645), Emojicon.fromCodePoint(0x1F481),
            Emojicon.fromCodePoint(0x1F64B), Emojicon.fromCodePoint(0x1F647),
            Emojicon.fromCodePoint(0x1F484), Emojicon.fromCodePoint(0x1F494),
            Emojicon.fromCodePoint(0x1F339), Emojicon.fromCodePoint(0x1F48B),
            Emojicon.fromCodePoint(0x1F48C), Emojicon.fromCodePoint(0x1F000)
    };

    /**
     * Third page, matching the handler's puts from 0x1F648 up to the third 0x1F000. U+2615 and
     * U+2728 are its only single-char entries.
     */
    public static final Emojicon[] DATA_Third = {
            Emojicon.fromCodePoint(0x1F648), Emojicon.fromCodePoint(0x1F649),
            Emojicon.fromCodePoint(0x1F64A), Emojicon.fromCodePoint(0x1F48A),
            Emojicon.fromCodePoint(0x1F4B0),
            Emojicon.fromChar('\u2615'), Emojicon.fromCodePoint(0x1F37A),
            Emojicon.fromCodePoint(0x1F37B), Emojicon.fromCodePoint(0x1F379),
            Emojicon.fromCodePoint(0x1F377), Emojicon.fromCodePoint(0x1F355),
            Emojicon.fromCodePoint(0x1F354), Emojicon.fromCodePoint(0x1F356),
            Emojicon.fromCodePoint(0x1F374), Emojicon.fromCodePoint(0x1F35A),
            Emojicon.fromCodePoint(0x1F35C), Emojicon.fromCodePoint(0x1F372),
            Emojicon.fromCodePoint(0x1F36D), Emojicon.fromCodePoint(0x1F382),
            Emojicon.fromCodePoint(0x1F366), Emojicon.fromCodePoint(0x1F34C),
            Emojicon.fromCodePoint(0x1F4A9), Emojicon.fromCodePoint(0x1F525),
            Emojicon.fromChar('\u2728'), Emojicon.fromCodePoint(0x1F31F),
            Emojicon.fromCodePoint(0x1F4A5), Emojicon.fromCodePoint(0x1F4A2),
            Emojicon.fromCodePoint(0x1F000)
    };

    /**
     * Second page, matching the handler's puts from 0x1F621 up to the second 0x1F000. Every entry
     * lies above 0xFFFF, so each one takes two chars once inserted into text.
     */
    public static final Emojicon[] DATA_SECOND = {
            Emojicon.fromCodePoint(0x1F621), Emojicon.fromCodePoint(0x1F624),
            Emojicon.fromCodePoint(0x1F616), Emojicon.fromCodePoint(0x1F606),
            Emojicon.fromCodePoint(0x1F60B), Emojicon.fromCodePoint(0x1F637),
            Emojicon.fromCodePoint(0x1F60E), Emojicon.fromCodePoint(0x1F634),
            Emojicon.fromCodePoint(0x1F632), Emojicon.fromCodePoint(0x1F627),
            Emojicon.fromCodePoint(0x1F608), Emojicon.fromCodePoint(0x1F62E),
            Emojicon.fromCodePoint(0x1F62C), Emojicon.fromCodePoint(0x1F610),
            Emojicon.fromCodePoint(0x1F615), Emojicon.fromCodePoint(0x1F62F),
            Emojicon.fromCodePoint(0x1F636), Emojicon.fromCodePoint(0x1F607),
            Emojicon.fromCodePoint(0x1F60F), Emojicon.fromCodePoint(0x1F611),
            Emojicon.fromCodePoint(0x1F638), Emojicon.fromCodePoint(0x1F63B),
            Emojicon.fromCodePoint(0x1F63D), Emojicon.fromCodePoint(0x1F63C),
            Emojicon.fromCodePoint(0x1F640), Emojicon.fromCodePoint(0x1F63F),
            Emojicon.fromCodePoint(0x1F639),
            Emojicon.fromCodePoint(0x1F000)
    };

    /**
     * First page, in the same order that EmojiconHandler's table starts with. U+263A is its only
     * single-char entry, and the delete key closes it as on every page.
     */
    public static final Emojicon[] DATA_FIRST = {
            Emojicon.fromCodePoint(0x1F604), Emojicon.fromCodePoint(0x1F60A),
                Emojicon.fromChar('\u263A'), Emojicon.fromCodePoint(0x1F609),
            Emojicon.fromCodePoint(0x1F60D), Emojicon.fromCodePoint(0x1F618),
            Emojicon.fromCodePoint(0x1F619), Emojicon.fromCodePoint(0x1F61C),
            Emojicon.fromCodePoint(0x1F61D), Emojicon.fromCodePoint(0x1F633),
            Emojicon.fromCodePoint(0x1F601), Emojicon.fromCodePoint(0x1F614),
            Emojicon.fromCodePoint(0x1F60C), Emojicon.fromCodePoint(0x1F612),
            Emojicon.fromCodePoint(0x1F61E), Emojicon.fromCodePoint(0x1F623),
            Emojicon.fromCodePoint(0x1F622), Emojicon.fromCodePoint(0x1F602),
            Emojicon.fromCodePoint(0x1F62D), Emojicon.fromCodePoint(0x1F62A),
            Emojicon.fromCodePoint(0x1F630), Emojicon.fromCodePoint(0x1F605),
            Emojicon.fromCodePoint(0x1F613), Emojicon.fromCodePoint(0x1F629),
            Emojicon.fromCodePoint(0x1F62B), Emojicon.fromCodePoint(0x1F628),
            Emojicon.fromCodePoint(0x1F631), Emojicon.fromCodePoint(0x1F000)
    };
}
