package com.duanqu.qupai.emoji;

import android.content.Context;
import android.text.Spannable;
import android.util.SparseIntArray;

/**
 * Replaces emoji code points in a Spannable with EmojiconSpan images, using a fixed code point to
 * drawable table.
 */
public final class EmojiconHandler {

    /**
     * A missing key reads back as 0, which addEmojis takes as "no emoji". The table has 146 puts
     * but 141 distinct keys, so 846 slots never need to grow.
     */
    private static final SparseIntArray sEmojisMap = new SparseIntArray(846);

    static {

        // Code point -> drawable resource, in the order of the People pages
        sEmojisMap.put(0x1F604, 2130839956);
        // Keys must match the People pages entry for entry, or a picked emoji stays plain text.
        sEmojisMap.put(0x1F60A, 2130839962);
        sEmojisMap.put(0x263A, 2130840023);
        sEmojisMap.put(0x1F609, 2130839961);
        sEmojisMap.put(0x1F60D, 2130839965);
        sEmojisMap.put(0x1F618, 2130839975);
        sEmojisMap.put(0x1F619, 2130839976);
        sEmojisMap.put(0x1F61C, 2130839977);
        sEmojisMap.put(0x1F61D, 2130839978);
        sEmojisMap.put(0x1F633, 2130839996);
        sEmojisMap.put(0x1F601, 2130839954);
        sEmojisMap.put(0x1F614, 2130839972);
        sEmojisMap.put(0x1F60C, 2130839964);
        sEmojisMap.put(0x1F612, 2130839970);
        sEmojisMap.put(0x1F61E, 2130839979);
        sEmojisMap.put(0x1F623, 2130839982);
        sEmojisMap.put(0x1F622, 2130839981);
        sEmojisMap.put(0x1F602, 2130839955);
        sEmojisMap.put(0x1F62D, 2130839990);
        sEmojisMap.put(0x1F62A, 2130839987);
        sEmojisMap.put(0x1F630, 2130839993);
        sEmojisMap.put(0x1F605, 2130839957);
        sEmojisMap.put(0x1F613, 2130839971);
        sEmojisMap.put(0x1F629, 2130839986);
        sEmojisMap.put(0x1F62B, 2130839988);
        sEmojisMap.put(0x1F628, 2130839985);
        sEmojisMap.put(0x1F631, 2130839994);
        // Each page's list ends with 0x1F000. Later puts of the same key replace it with the same
        // value, so it stays a single entry.
        sEmojisMap.put(0x1F000, 2130838036);
        sEmojisMap.put(0x1F621, 2130839980);
        sEmojisMap.put(0x1F624, 2130839983);
        sEmojisMap.put(0x1F616, 2130839974);
        sEmojisMap.put(0x1F606, 2130839958);
        sEmojisMap.put(0x1F60B, 2130839963);
        sEmojisMap.put(0x1F637, 2130839999);
        sEmojisMap.put(0x1F60E, 2130839966);
        sEmojisMap.put(0x1F634, 2130839997);
        sEmojisMap.put(0x1F632, 2130839995);
        sEmojisMap.put(0x1F627, 2130839984);
        sEmojisMap.put(0x1F608, 2130839960);
        sEmojisMap.put(0x1F62E, 2130839991);
        sEmojisMap.put(0x1F62C, 2130839989);
        sEmojisMap.put(0x1F610, 2130839968);
        sEmojisMap.put(0x1F615, 2130839973);
        sEmojisMap.put(0x1F62F, 2130839992);
        sEmojisMap.put(0x1F636, 2130839998);
        sEmojisMap.put(0x1F607, 2130839959);
        sEmojisMap.put(0x1F60F, 2130839967);
        sEmojisMap.put(0x1F611, 2130839969);
        sEmojisMap.put(0x1F638, 2130840000);
        sEmojisMap.put(0x1F63B, 2130840002);
        sEmojisMap.put(0x1F63D, 2130840004);
        sEmojisMap.put(0x1F63C, 2130840003);
        sEmojisMap.put(0x1F640, 2130840006);
        sEmojisMap.put(0x1F63F, 2130840005);
        sEmojisMap.put(0x1F639, 2130840001);
        sEmojisMap.put(0x1F000, 2130838036);
        sEmojisMap.put(0x1F648, 2130840010);
        sEmojisMap.put(0x1F649, 2130840011);
        sEmojisMap.put(0x1F64A, 2130840012);
        sEmojisMap.put(0x1F48A, 2130839935);
        sEmojisMap.put(0x1F4B0, 2130839951);
        sEmojisMap.put(0x2615, 2130840022);
        sEmojisMap.put(0x1F37A, 2130839905);
        sEmojisMap.put(0x1F37B, 2130839906);
        sEmojisMap.put(0x1F379, 2130839904);
        sEmojisMap.put(0x1F377, 2130839903);
        sEmojisMap.put(0x1F355, 2130839895);
        sEmojisMap.put(0x1F354, 2130839894);
        sEmojisMap.put(0x1F356, 2130839896);
        sEmojisMap.put(0x1F374, 2130839902);
        sEmojisMap.put(0x1F35A, 2130839897);
        sEmojisMap.put(0x1F35C, 2130839898);
        sEmojisMap.put(0x1F372, 2130839901);
        sEmojisMap.put(0x1F36D, 2130839900);
        sEmojisMap.put(0x1F382, 2130839908);
        sEmojisMap.put(0x1F366, 2130839899);
        sEmojisMap.put(0x1F34C, 2130839893);
        sEmojisMap.put(0x1F4A9, 2130839948);
        sEmojisMap.put(0x1F525, 2130839953);
        sEmojisMap.put(0x2728, 2130840028);
        sEmojisMap.put(0x1F31F, 2130839891);
        sEmojisMap.put(0x1F4A5, 2130839944);
        sEmojisMap.put(0x1F4A2, 2130839942);
        sEmojisMap.put(0x1F000, 2130838036);
        sEmojisMap.put(0x1F4A6, 2130839945);
        sEmojisMap.put(0x1F4A7, 2130839946);
        sEmojisMap.put(0x1F4A4, 2130839943);
        sEmojisMap.put(0x1F4A8, 2130839947);
        sEmojisMap.put(0x1F4AF, 2130839950);
        sEmojisMap.put(0x1F44D, 2130839927);
        sEmojisMap.put(0x1F44E, 2130839928);
        sEmojisMap.put(0x1F44C, 2130839926);
        sEmojisMap.put(0x270C, 2130840027);
        sEmojisMap.put(0x270B, 2130840026);
        sEmojisMap.put(0x1F64C, 2130840014);
        sEmojisMap.put(0x1F64F, 2130840015);
        sEmojisMap.put(0x1F44F, 2130839929);
        sEmojisMap.put(0x1F4AA, 2130839949);
        sEmojisMap.put(0x1F46C, 2130839930);
        sEmojisMap.put(0x1F46D, 2130839931);
        sEmojisMap.put(0x1F48F, 2130839940);
        sEmojisMap.put(0x1F646, 2130840008);
        sEmojisMap.put(0x1F645, 2130840007);
        sEmojisMap.put(0x1F481, 2130839933);
        sEmojisMap.put(0x1F64B, 2130840013);
        sEmojisMap.put(0x1F647, 2130840009);
        sEmojisMap.put(0x1F484, 2130839934);
        sEmojisMap.put(0x1F494, 2130839941);
        sEmojisMap.put(0x1F339, 2130839892);
        sEmojisMap.put(0x1F48B, 2130839936);
        sEmojisMap.put(0x1F48C, 2130839937);
        sEmojisMap.put(0x1F000, 2130838036);
        sEmojisMap.put(0x1F48D, 2130839938);
        sEmojisMap.put(0x1F48E, 2130839939);
        sEmojisMap.put(0x1F436, 2130839921);
        sEmojisMap.put(0x1F431, 2130839919);
        sEmojisMap.put(0x1F42D, 2130839917);
        sEmojisMap.put(0x1F439, 2130839923);
        sEmojisMap.put(0x1F430, 2130839918);
        sEmojisMap.put(0x1F428, 2130839916);
        sEmojisMap.put(0x1F43B, 2130839924);
        sEmojisMap.put(0x1F437, 2130839922);
        sEmojisMap.put(0x1F435, 2130839920);
        sEmojisMap.put(0x1F43C, 2130839925);
        sEmojisMap.put(0x1F424, 2130839915);
        sEmojisMap.put(0x1F414, 2130839914);
        sEmojisMap.put(0x2600, 2130840019);
        sEmojisMap.put(0x26C5, 2130840024);
        sEmojisMap.put(0x2601, 2130840020);
        sEmojisMap.put(0x2614, 2130840021);
        sEmojisMap.put(0x2744, 2130840029);
        sEmojisMap.put(0x1F383, 2130839909);
        sEmojisMap.put(0x1F47B, 2130839932);
        sEmojisMap.put(0x1F381, 2130839907);
        sEmojisMap.put(0x1F384, 2130839910);
        sEmojisMap.put(0x1F385, 2130839911);
        sEmojisMap.put(0x1F389, 2130839912);
        sEmojisMap.put(0x1F38A, 2130839913);
        sEmojisMap.put(0x2708, 2130840025);
        sEmojisMap.put(0x1F000, 2130838036);
        sEmojisMap.put(0x1F684, 2130840016);
        sEmojisMap.put(0x1F68C, 2130840017);
        sEmojisMap.put(0x1F6B2, 2130840018);
        sEmojisMap.put(0x3299, 2130840030);
        sEmojisMap.put(0x1F51E, 2130839952);
        sEmojisMap.put(0x1F000, 2130838036);
    }

    /**
     * Static members only; never instantiated.
     */
    private EmojiconHandler() {}

    @SuppressWarnings("unused")
    private static boolean isSoftBankEmoji(char c) {
        return c >> 12 == 0xE;
    }

    /**
     * Returns 0 for any code point not in the table; context is not read.
     */
    private static int getEmojiResource(Context context, int codePoint) {
        return sEmojisMap.get(codePoint);
    }

    /**
     * Safe to call repeatedly on the same text: earlier spans are stripped before new ones are
     * laid. Empty text does nothing.
     */
    public static void addEmojis(Context context, Spannable text, int emojiSize) {

        int textLength = text.length();
        int textLengthToProcessCount = 0;

        // Drop earlier emoji spans so a second pass does not stack images over the same
        // characters.
        EmojiconSpan[] oldSpans = text.getSpans(0, textLength, EmojiconSpan.class);
        for (int i = 0; i < oldSpans.length; i++) {
            text.removeSpan(oldSpans[i]);
        }

        // The index moves by textLengthToProcessCount, which is at least 1, so the loop always
        // ends.
        for (int i = 0; i < textLength; ) {

            textLengthToProcessCount = 0;
            int resource = 0;

            if (resource == 0) {

                // A surrogate pair gives one code point and a count of 2; a lone surrogate gives
                // count 1.
                int unicode = Character.codePointAt(text, i);
                int unicodeCount = Character.charCount(unicode);

                // Every key is above 255, so ASCII and Latin-1 characters skip the lookup.
                if (unicode > 255) {
                    resource = getEmojiResource(context, unicode);
                }

                textLengthToProcessCount = unicodeCount;

                // Look ahead only when no image was found and another code point follows.
                if (resource == 0 && (i + unicodeCount) < textLength) {
                    int followingUnicode = Character.codePointAt(text, i + unicodeCount);

                    if (followingUnicode == 8419) {
                        // the combining keycap mark is not joined to the preceding character
                        int unicodeFollowingCount = 0;

                        textLengthToProcessCount += unicodeFollowingCount;
                    } else {
                        int followingUnicodeCount = Character.charCount(followingUnicode);
                        // Any code point other than 0 resets the follow-on count, so only the
                        // current code point is consumed.
                        switch (unicode) {
                            case 0:
                                resource = 2130837933;
                                break;
                            default:
                                followingUnicodeCount = 0;
                                break;
                        }

                        textLengthToProcessCount += followingUnicodeCount;
                    }
                }
            }

            // Exclusive at both ends, so text typed next to the emoji does not join its span. For
            // "a😄", length 3: 'a' advances 1, then the pair at 1 gets a span over [1, 3).
            if (resource > 0) {
                text.setSpan(new EmojiconSpan(context, resource, emojiSize), i, i + textLengthToProcessCount, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            i += textLengthToProcessCount;
        }
    }
}
