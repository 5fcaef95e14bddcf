/*
 * Turns emoji code points inside a Spannable into image spans. A static SparseIntArray, filled
 * once when the class loads, maps each supported code point to a drawable resource id. addEmojis
 * first strips any EmojiconSpan already on the text, then walks it one code point at a time, looks
 * each one up through getEmojiResource and attaches a new EmojiconSpan over the chars it matched.
 * Calls keep no state of their own, so the only shared state is that table, which is never written
 * after loading.
 */
package com.duanqu.qupai.emoji;

import com.duanqu.qupai.R;
import android.content.Context;
import android.text.Spannable;
import android.util.SparseIntArray;

public final class EmojiconHandler {

    /**
     * Keyed by Unicode code point and valued by drawable id. SparseIntArray.get returns 0 for a
     * missing key, and addEmojis treats 0 as "no image". 846 is only the initial capacity, and the
     * array grows if more entries are put.
     */
    private static final SparseIntArray sEmojisMap = new SparseIntArray(846);

    static {

        // Code point -> drawable resource, in the order of the People pages
        sEmojisMap.put(0x1F604, R.drawable.emoji_1f604);
        sEmojisMap.put(0x1F60A, R.drawable.emoji_1f60a);
        // 0x263A fits in one UTF-16 char, so addEmojis consumes a single char for it, while
        // supplementary entries such as 0x1F60A take two.
        sEmojisMap.put(0x263A, R.drawable.emoji_263a);
        sEmojisMap.put(0x1F609, R.drawable.emoji_1f609);
        sEmojisMap.put(0x1F60D, R.drawable.emoji_1f60d);
        sEmojisMap.put(0x1F618, R.drawable.emoji_1f618);
        sEmojisMap.put(0x1F619, R.drawable.emoji_1f619);
        sEmojisMap.put(0x1F61C, R.drawable.emoji_1f61c);
        sEmojisMap.put(0x1F61D, R.drawable.emoji_1f61d);
        sEmojisMap.put(0x1F633, R.drawable.emoji_1f633);
        sEmojisMap.put(0x1F601, R.drawable.emoji_1f601);
        sEmojisMap.put(0x1F614, R.drawable.emoji_1f614);
        sEmojisMap.put(0x1F60C, R.drawable.emoji_1f60c);
        sEmojisMap.put(0x1F612, R.drawable.emoji_1f612);
        sEmojisMap.put(0x1F61E, R.drawable.emoji_1f61e);
        sEmojisMap.put(0x1F623, R.drawable.emoji_1f623);
        sEmojisMap.put(0x1F622, R.drawable.emoji_1f622);
        sEmojisMap.put(0x1F602, R.drawable.emoji_1f602);
        sEmojisMap.put(0x1F62D, R.drawable.emoji_1f62d);
        sEmojisMap.put(0x1F62A, R.drawable.emoji_1f62a);
        sEmojisMap.put(0x1F630, R.drawable.emoji_1f630);
        sEmojisMap.put(0x1F605, R.drawable.emoji_1f605);
        sEmojisMap.put(0x1F613, R.drawable.emoji_1f613);
        sEmojisMap.put(0x1F629, R.drawable.emoji_1f629);
        sEmojisMap.put(0x1F62B, R.drawable.emoji_1f62b);
        sEmojisMap.put(0x1F628, R.drawable.emoji_1f628);
        sEmojisMap.put(0x1F631, R.drawable.emoji_1f631);
        // 0x1F000 closes every page and maps to the delete image. Each repeated put of this key
        // overwrites the same entry with the same id, so the map holds one entry for it.
        sEmojisMap.put(0x1F000, R.drawable.emoji_delete);
        // Each run of puts up to the next 0x1F000 lists one People array in the same order: 27
        // emoji, then the delete key.
        sEmojisMap.put(0x1F621, R.drawable.emoji_1f621);
        sEmojisMap.put(0x1F624, R.drawable.emoji_1f624);
        sEmojisMap.put(0x1F616, R.drawable.emoji_1f616);
        sEmojisMap.put(0x1F606, R.drawable.emoji_1f606);
        sEmojisMap.put(0x1F60B, R.drawable.emoji_1f60b);
        sEmojisMap.put(0x1F637, R.drawable.emoji_1f637);
        sEmojisMap.put(0x1F60E, R.drawable.emoji_1f60e);
        sEmojisMap.put(0x1F634, R.drawable.emoji_1f634);
        sEmojisMap.put(0x1F632, R.drawable.emoji_1f632);
        sEmojisMap.put(0x1F627, R.drawable.emoji_1f627);
        sEmojisMap.put(0x1F608, R.drawable.emoji_1f608);
        sEmojisMap.put(0x1F62E, R.drawable.emoji_1f62e);
        sEmojisMap.put(0x1F62C, R.drawable.emoji_1f62c);
        sEmojisMap.put(0x1F610, R.drawable.emoji_1f610);
        sEmojisMap.put(0x1F615, R.drawable.emoji_1f615);
        sEmojisMap.put(0x1F62F, R.drawable.emoji_1f62f);
        sEmojisMap.put(0x1F636, R.drawable.emoji_1f636);
        sEmojisMap.put(0x1F607, R.drawable.emoji_1f607);
        sEmojisMap.put(0x1F60F, R.drawable.emoji_1f60f);
        sEmojisMap.put(0x1F611, R.drawable.emoji_1f611);
        sEmojisMap.put(0x1F638, R.drawable.emoji_1f638);
        sEmojisMap.put(0x1F63B, R.drawable.emoji_1f63b);
        sEmojisMap.put(0x1F63D, R.drawable.emoji_1f63d);
        sEmojisMap.put(0x1F63C, R.drawable.emoji_1f63c);
        sEmojisMap.put(0x1F640, R.drawable.emoji_1f640);
        sEmojisMap.put(0x1F63F, R.drawable.emoji_1f63f);
        sEmojisMap.put(0x1F639, R.drawable.emoji_1f639);
        sEmojisMap.put(0x1F000, R.drawable.emoji_delete);
        sEmojisMap.put(0x1F648, R.drawable.emoji_1f648);
        sEmojisMap.put(0x1F649, R.drawable.emoji_1f649);
        sEmojisMap.put(0x1F64A, R.drawable.emoji_1f64a);
        sEmojisMap.put(0x1F48A, R.drawable.emoji_1f48a);
        sEmojisMap.put(0x1F4B0, R.drawable.emoji_1f4b0);
        sEmojisMap.put(0x2615, R.drawable.emoji_2615);
        sEmojisMap.put(0x1F37A, R.drawable.emoji_1f37a);
        sEmojisMap.put(0x1F37B, R.drawable.emoji_1f37b);
        sEmojisMap.put(0x1F379, R.drawable.emoji_1f379);
        sEmojisMap.put(0x1F377, R.drawable.emoji_1f377);
        sEmojisMap.put(0x1F355, R.drawable.emoji_1f355);
        sEmojisMap.put(0x1F354, R.drawable.emoji_1f354);
        sEmojisMap.put(0x1F356, R.drawable.emoji_1f356);
        sEmojisMap.put(0x1F374, R.drawable.emoji_1f374);
        sEmojisMap.put(0x1F35A, R.drawable.emoji_1f35a);
        sEmojisMap.put(0x1F35C, R.drawable.emoji_1f35c);
        sEmojisMap.put(0x1F372, R.drawable.emoji_1f372);
        sEmojisMap.put(0x1F36D, R.drawable.emoji_1f36d);
        sEmojisMap.put(0x1F382, R.drawable.emoji_1f382);
        sEmojisMap.put(0x1F366, R.drawable.emoji_1f366);
        sEmojisMap.put(0x1F34C, R.drawable.emoji_1f34c);
        sEmojisMap.put(0x1F4A9, R.drawable.emoji_1f4a9);
        sEmojisMap.put(0x1F525, R.drawable.emoji_1f525);
        sEmojisMap.put(0x2728, R.drawable.emoji_2728);
        sEmojisMap.put(0x1F31F, R.drawable.emoji_1f31f);
        sEmojisMap.put(0x1F4A5, R.drawable.emoji_1f4a5);
        sEmojisMap.put(0x1F4A2, R.drawable.emoji_1f4a2);
        sEmojisMap.put(0x1F000, R.drawable.emoji_delete);
        sEmojisMap.put(0x1F4A6, R.drawable.emoji_1f4a6);
        sEmojisMap.put(0x1F4A7, R.drawable.emoji_1f4a7);
        sEmojisMap.put(0x1F4A4, R.drawable.emoji_1f4a4);
        sEmojisMap.put(0x1F4A8, R.drawable.emoji_1f4a8);
        sEmojisMap.put(0x1F4AF, R.drawable.emoji_1f4af);
        sEmojisMap.put(0x1F44D, R.drawable.emoji_1f44d);
        sEmojisMap.put(0x1F44E, R.drawable.emoji_1f44e);
        sEmojisMap.put(0x1F44C, R.drawable.emoji_1f44c);
        sEmojisMap.put(0x270C, R.drawable.emoji_270c);
        sEmojisMap.put(0x270B, R.drawable.emoji_270b);
        sEmojisMap.put(0x1F64C, R.drawable.emoji_1f64c);
        sEmojisMap.put(0x1F64F, R.drawable.emoji_1f64f);
        sEmojisMap.put(0x1F44F, R.drawable.emoji_1f44f);
        sEmojisMap.put(0x1F4AA, R.drawable.emoji_1f4aa);
        sEmojisMap.put(0x1F46C, R.drawable.emoji_1f46c);
        sEmojisMap.put(0x1F46D, R.drawable.emoji_1f46d);
        sEmojisMap.put(0x1F48F, R.drawable.emoji_1f48f);
        sEmojisMap.put(0x1F646, R.drawable.emoji_1f646);
        sEmojisMap.put(0x1F645, R.drawable.emoji_1f645);
        sEmojisMap.put(0x1F481, R.drawable.emoji_1f481);
        sEmojisMap.put(0x1F64B, R.drawable.emoji_1f64b);
        sEmojisMap.put(0x1F647, R.drawable.emoji_1f647);
        sEmojisMap.put(0x1F484, R.drawable.emoji_1f484);
        sEmojisMap.put(0x1F494, R.drawable.emoji_1f494);
        sEmojisMap.put(0x1F339, R.drawable.emoji_1f339);
        sEmojisMap.put(0x1F48B, R.drawable.emoji_1f48b);
        sEmojisMap.put(0x1F48C, R.drawable.emoji_1f48c);
        sEmojisMap.put(0x1F000, R.drawable.emoji_delete);
        sEmojisMap.put(0x1F48D, R.drawable.emoji_1f48d);
        sEmojisMap.put(0x1F48E, R.drawable.emoji_1f48e);
        sEmojisMap.put(0x1F436, R.drawable.emoji_1f436);
        sEmojisMap.put(0x1F431, R.drawable.emoji_1f431);
        sEmojisMap.put(0x1F42D, R.drawable.emoji_1f42d);
        sEmojisMap.put(0x1F439, R.drawable.emoji_1f439);
        sEmojisMap.put(0x1F430, R.drawable.emoji_1f430);
        sEmojisMap.put(0x1F428, R.drawable.emoji_1f428);
        sEmojisMap.put(0x1F43B, R.drawable.emoji_1f43b);
        sEmojisMap.put(0x1F437, R.drawable.emoji_1f437);
        sEmojisMap.put(0x1F435, R.drawable.emoji_1f435);
        sEmojisMap.put(0x1F43C, R.drawable.emoji_1f43c);
        sEmojisMap.put(0x1F424, R.drawable.emoji_1f424);
        sEmojisMap.put(0x1F414, R.drawable.emoji_1f414);
        sEmojisMap.put(0x2600, R.drawable.emoji_2600);
        sEmojisMap.put(0x26C5, R.drawable.emoji_26c5);
        sEmojisMap.put(0x2601, R.drawable.emoji_2601);
        sEmojisMap.put(0x2614, R.drawable.emoji_2614);
        sEmojisMap.put(0x2744, R.drawable.emoji_2744);
        sEmojisMap.put(0x1F383, R.drawable.emoji_1f383);
        sEmojisMap.put(0x1F47B, R.drawable.emoji_1f47b);
        sEmojisMap.put(0x1F381, R.drawable.emoji_1f381);
        sEmojisMap.put(0x1F384, R.drawable.emoji_1f384);
        sEmojisMap.put(0x1F385, R.drawable.emoji_1f385);
        sEmojisMap.put(0x1F389, R.drawable.emoji_1f389);
        sEmojisMap.put(0x1F38A, R.drawable.emoji_1f38a);
        sEmojisMap.put(0x2708, R.drawable.emoji_2708);
        sEmojisMap.put(0x1F000, R.drawable.emoji_delete);
        // Last page: five emoji and the delete key, in the order of People.DATA_Six.
        sEmojisMap.put(0x1F684, R.drawable.emoji_1f684);
        sEmojisMap.put(0x1F68C, R.drawable.emoji_1f68c);
        sEmojisMap.put(0x1F6B2, R.drawable.emoji_1f6b2);
        sEmojisMap.put(0x3299, R.drawable.emoji_3299);
        sEmojisMap.put(0x1F51E, R.drawable.emoji_1f51e);
        sEmojisMap.put(0x1F000, R.drawable.emoji_delete);
    }

    /**
     * Only static members are used; the private constructor blocks instances.
     */
    private EmojiconHandler() {}

    /**
     * True when the char lies in 0xE000–0xEFFF: shifting right by 12 keeps the top four of its 16
     * bits, e.g. 0xE415 >> 12 == 0xE.
     */
    @SuppressWarnings("unused")
    private static boolean isSoftBankEmoji(char c) {
        return c >> 12 == 0xE;
    }

    /**
     * Returns the drawable id mapped to codePoint, or 0 when none is mapped: 0x1F604 gives
     * R.drawable.emoji_1f604 and 0x41 gives 0.
     */
    private static int getEmojiResource(Context context, int codePoint) {
        return sEmojisMap.get(codePoint);
    }

    /**
     * Edits the spans of text in place, so text must be a mutable Spannable. For "a" followed by
     * U+1F604: at i=0, 'a' is 97, which skips the lookup and is not 0, so one char is consumed
     * with no span. At i=1, codePointAt joins the surrogate pair into 0x1F604 with charCount 2,
     * the lookup succeeds, and a span covers [1,3). i then becomes 3 and the loop ends.
     */
    public static void addEmojis(Context context, Spannable text, int emojiSize) {

        int textLength = text.length();
        int textLengthToProcessCount = 0;

        // Old spans go first, so calling this again after an edit leaves no stale or stacked
        // images over ranges that have changed.
        EmojiconSpan[] oldSpans = text.getSpans(0, textLength, EmojiconSpan.class);
        for (int i = 0; i < oldSpans.length; i++) {
            text.removeSpan(oldSpans[i]);
        }

        // i grows by textLengthToProcessCount each pass. That count is at least unicodeCount (1 or
        // 2), so the loop always moves forward and stops at textLength.
        for (int i = 0; i < textLength; ) {

            textLengthToProcessCount = 0;
            int resource = 0;

            if (resource == 0) {

                // For a high surrogate followed by a low one, this returns the combined code
                // point. A lone surrogate comes back as its own char value, with a count of 1.
                int unicode = Character.codePointAt(text, i);
                int unicodeCount = Character.charCount(unicode);

                // Code points 0–255 are never looked up, so plain Latin-1 text never reaches the
                // table.
                if (unicode > 255) {
                    resource = getEmojiResource(context, unicode);
                }

                textLengthToProcessCount = unicodeCount;

                // The next code point is read only when no image was found and at least one char
                // remains, which also keeps this codePointAt call inside the text.
                if (resource == 0 && (i + unicodeCount) < textLength) {
                    int followingUnicode = Character.codePointAt(text, i + unicodeCount);

                    // 8419 is 0x20E3. This branch adds no extra chars, so the span, if any, covers
                    // only the current code point and the loop reaches the mark on its next pass.
                    if (followingUnicode == 8419) {
                        // the combining keycap mark is not joined to the preceding character
                        int unicodeFollowingCount = 0;

                        textLengthToProcessCount += unicodeFollowingCount;
                    } else {
                        // Only a NUL code point (case 0) gets an image here, and its span then
                        // also covers the following code point. For NUL followed by 'x', the span
                        // is two chars long. Every other value resets the extra count to 0, so
                        // just the current code point is consumed.
                        int followingUnicodeCount = Character.charCount(followingUnicode);
                        switch (unicode) {
                            case 0:
                                resource = R.drawable.emoji_code_point_zero;
                                break;
                            default:
                                followingUnicodeCount = 0;
                                break;
                        }

                        textLengthToProcessCount += followingUnicodeCount;
                    }
                }
            }

            // 0 comes both from a failed table lookup and from the switch default, so only a found
            // id produces a span.
            if (resource > 0) {
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside the image span.
                text.setSpan(new EmojiconSpan(context, resource, emojiSize), i, i + textLengthToProcessCount, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            i += textLengthToProcessCount;
        }
    }
}
