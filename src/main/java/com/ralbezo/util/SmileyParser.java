/*
 * Replaces text smileys in a message with inline images. init builds the single instance from the
 * string array of smiley texts, pairs each text with the icon at the same index in SMILEY_ICONS,
 * and compiles one pattern that matches any of the texts. getInstance returns null until init has
 * run. replaceSmileys then puts an image span over every match while keeping the original text.
 */
package com.ralbezo.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.ralbezo.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmileyParser {
    private static SmileyParser observer;
    /**
     * Order matters: entry i is the icon for the i-th string in default_smiley_texts.
     */
    public final static int[] SMILEY_ICONS = new int[]{
            ResourceIds.getDrawableId(ResourceIds.SMILEY_1), ResourceIds.getDrawableId(ResourceIds.SMILEY_2), ResourceIds.getDrawableId(ResourceIds.SMILEY_3),
            ResourceIds.getDrawableId(ResourceIds.SMILEY_4), ResourceIds.getDrawableId(ResourceIds.SMILEY_5), ResourceIds.getDrawableId(ResourceIds.SMILEY_6),
            ResourceIds.getDrawableId(ResourceIds.SMILEY_7), ResourceIds.getDrawableId(ResourceIds.SMILEY_8), ResourceIds.getDrawableId(ResourceIds.SMILEY_9),
            ResourceIds.getDrawableId(ResourceIds.SMILEY_10), ResourceIds.getDrawableId(ResourceIds.SMILEY_11), ResourceIds.getDrawableId(ResourceIds.SMILEY_12),
            ResourceIds.getDrawableId(ResourceIds.SMILEY_13), ResourceIds.getDrawableId(ResourceIds.SMILEY_14), ResourceIds.getDrawableId(ResourceIds.SMILEY_15),
            ResourceIds.getDrawableId(ResourceIds.SMILEY_16), ResourceIds.getDrawableId(ResourceIds.SMILEY_17), ResourceIds.getDrawableId(ResourceIds.SMILEY_18),};
    private final Context context;
    private final String[] smileyTexts;
    private final HashMap smileyMap;
    private final Pattern smileyPattern;

    public static SmileyParser getInstance() {
        return observer;
    }

    public static void init(Context context) {
        observer = new SmileyParser(context);
    }

    private SmileyParser(Context context) {
        this.context = context;
        smileyTexts = this.context.getResources().getStringArray(R.array.default_smiley_texts);
        smileyMap = buildSmileyMap();
        smileyPattern = buildPattern();
    }

    private HashMap buildSmileyMap() {
        // Texts and icons are paired by index, so a length mismatch would assign the wrong icons;
        // construction fails instead.
        if (SMILEY_ICONS.length != smileyTexts.length) {
            throw new IllegalStateException("Smiley resource ID/text mismatch");
        }
        HashMap tmp = new HashMap(smileyTexts.length);
        for (int i = 0; i < smileyTexts.length; i++) {
            // A text listed twice keeps the icon of its last occurrence.
            tmp.put(smileyTexts[i], SMILEY_ICONS[i]);
        }

        return tmp;
    }

    /**
     * Builds an alternation of quoted texts; for example, ":)" and ":(" give "(\Q:)\E|\Q:(\E)", so
     * regex symbols in smileys match literally. Alternatives are tried in array order, so a text
     * that is a prefix of a later one wins wherever both match.
     */
    private Pattern buildPattern() {
        StringBuilder patternString = new StringBuilder(smileyTexts.length * 3);
        patternString.append('(');
        for (String s : smileyTexts) {
            patternString.append(Pattern.quote(s));
            patternString.append('|');
        }
        // replace last | with )
        patternString.replace(patternString.length() - 1, patternString.length(), ")");

        return Pattern.compile(patternString.toString());
    }

    public CharSequence replaceSmileys(CharSequence msg) {
        final SpannableStringBuilder builder = new SpannableStringBuilder(msg);
        final Matcher matcher = smileyPattern.matcher(msg);

        while (matcher.find()) {
            // The matched text is always a key, because the pattern is built only from the map's
            // keys.
            int resId = ((Integer) smileyMap.get(matcher.group())).intValue();
            // The builder holds the same characters as msg, so the matcher's offsets apply
            // unchanged. Exclusive bounds keep text typed next to a span from joining it.
            builder.setSpan(new ImageSpan(context, resId, ImageSpan.ALIGN_BASELINE), matcher.start(),
                    matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return builder;
    }
}
