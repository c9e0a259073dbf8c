/*
 * Builds a ColorStateList from a color selector XML resource, resolving item attributes against a
 * theme when one is given. createFromXml skips to the root tag, createFromXmlInner requires that
 * tag to be a selector, and parseColorStateList walks the item children. Each item becomes a color
 * with its alpha scaled, paired with a state spec of signed attribute ids. Item order is kept, so
 * the first matching spec wins when the list is queried.
 */
package android.support.v7.content.res;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.appcompat.R;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.Xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

final class ColorStateListInflater
{
    /**
     * Scales the color's existing alpha by the modifier and rounds the result, leaving the other
     * channels as they are. For example, alpha 200 with modifier 0.5 gives 100.
     */
    private static int applyAlpha(int color, float alphaMod)
    {
        return ColorUtils.setAlphaComponent(color, Math.round(alphaMod * Color.alpha(color)));
    }

    public static ColorStateList createFromXml(Resources resources, XmlPullParser parser, Resources.Theme theme)
        throws IOException, XmlPullParserException
    {
        // The attribute view follows the parser's current tag, so reading it later yields the
        // attributes of the item being parsed.
        AttributeSet attrs = Xml.asAttributeSet(parser);
        int type;
        // Skips to the first START_TAG. Reaching END_DOCUMENT first ends the loop and throws
        // "No start tag found".
        do
        {
            type = parser.next();
        }
        while ((type != XmlPullParser.START_TAG) && (type != XmlPullParser.END_DOCUMENT));
        if (type != XmlPullParser.START_TAG)
            throw new XmlPullParserException("No start tag found");
        return createFromXmlInner(resources, parser, attrs, theme);
    }

    private static ColorStateList createFromXmlInner(Resources resources, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme)
        throws IOException, XmlPullParserException
    {
        String name = parser.getName();
        // Any other root tag is rejected, and the parser position is included in the message.
        if (!name.equals("selector"))
            throw new XmlPullParserException(parser.getPositionDescription() + ": invalid color state list tag " + name);
        return parseColorStateList(resources, parser, attrs, theme);
    }

    /**
     * Without a theme, plain resource lookup is used, so theme attribute references in item values
     * are not resolved.
     */
    private static TypedArray obtainAttributes(Resources resources, Resources.Theme theme, AttributeSet attrs, int[] styleable)
    {
        if (theme == null)
            return resources.obtainAttributes(attrs, styleable);
        return theme.obtainStyledAttributes(attrs, styleable, 0, 0);
    }

    private static ColorStateList parseColorStateList(Resources resources, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme)
        throws IOException, XmlPullParserException
    {
        // Only item tags at this depth, one level below the selector, are read; deeper tags are
        // ignored.
        int innerDepth = 1 + parser.getDepth();
        // Initial capacity is 20. Each append receives the current count, its returned array
        // replaces the old one, and both arrays are copied down to count at the end.
        int[][] stateSpecList = new int[20][];
        int[] colorList = new int[stateSpecList.length];
        int count = 0;
        while (true)
        {
            int type = parser.next();
            if (type == XmlPullParser.END_DOCUMENT)
                break;
            int depth = parser.getDepth();
            // An END_TAG shallower than the item level means the selector itself has closed.
            if ((depth < innerDepth) && (type == XmlPullParser.END_TAG))
                break;
            if ((type == XmlPullParser.START_TAG) && (depth <= innerDepth) && (parser.getName().equals("item")))
            {
                TypedArray array = obtainAttributes(resources, theme, attrs, R.styleable.ColorStateListItem);
                // An item without a color falls back to magenta.
                int baseColor = array.getColor(R.styleable.ColorStateListItem_android_color, Color.MAGENTA);
                float alphaMod = 1.0F;
                // The platform alpha attribute takes precedence over the app's own alpha
                // attribute. With neither, the modifier stays 1 and the color keeps its alpha.
                if (array.hasValue(R.styleable.ColorStateListItem_android_alpha))
                    alphaMod = array.getFloat(R.styleable.ColorStateListItem_android_alpha, 1.0F);
                else if (array.hasValue(R.styleable.ColorStateListItem_alpha))
                    alphaMod = array.getFloat(R.styleable.ColorStateListItem_alpha, 1.0F);
                // Released before the loop over raw attributes, which reads attrs directly rather
                // than the TypedArray.
                array.recycle();
                int stateCount = 0;
                int attributeCount = attrs.getAttributeCount();
                int[] stateSpec = new int[attributeCount];
                int index = 0;
                while (index < attributeCount)
                {
                    int stateResId = attrs.getAttributeNameResource(index);
                    // Color and alpha attributes are skipped, so only state attributes enter the
                    // spec.
                    if ((stateResId != android.R.attr.color) && (stateResId != android.R.attr.alpha)
                            && (stateResId != R.attr.alpha))
                    {
                        // states set to false are stored as negative ids
                        if (!attrs.getAttributeBooleanValue(index, false))
                            stateResId = -stateResId;
                        stateSpec[stateCount] = stateResId;
                        stateCount++;
                    }
                    index++;
                }
                // Cuts the spec to the states actually found. For example, an item with a color
                // and state_pressed set to false yields a one-element spec holding the negated
                // pressed id.
                int[] trimmedStateSpec = StateSet.trimStateSet(stateSpec, stateCount);
                int color = applyAlpha(baseColor, alphaMod);
                // Both lists are appended at the same index, count, so each color stays paired
                // with its spec.
                colorList = GrowingArrayUtils.append(colorList, count, color);
                stateSpecList = GrowingArrayUtils.append(stateSpecList, count, trimmedStateSpec);
                count++;
            }
        }
        // A selector with no items yields empty arrays.
        int[] colors = new int[count];
        int[][] stateSpecs = new int[count][];
        System.arraycopy(colorList, 0, colors, 0, count);
        System.arraycopy(stateSpecList, 0, stateSpecs, 0, count);
        return new ColorStateList(stateSpecs, colors);
    }
}
