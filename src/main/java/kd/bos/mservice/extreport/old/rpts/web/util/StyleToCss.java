/*
 * Converts a Style into the StyleModel and BorderStyle objects sent to the web view, caching each
 * result in BeanFactory's style map under the Style's hashCode. getCssStyle copies font, colors,
 * alignment, wrapping, indentation and rotation, and getCssBorder builds color, pen and width for
 * each of the four sides. Alignment codes and pen styles become CSS words through static lookup
 * maps filled once when the class loads.
 */
package kd.bos.mservice.extreport.old.rpts.web.util;

import com.dornemex.cosmic.ctrl.extcommon.util.ObjectCache;
import com.dornemex.cosmic.ctrl.kdf.util.style.PenStyle;
import com.dornemex.cosmic.ctrl.kdf.util.style.Style;
import com.dornemex.cosmic.ctrl.kdf.util.style.StyleParser;
import com.dornemex.cosmic.ctrl.kdf.util.style.Styles;

import java.util.HashMap;
import java.util.Map;

import kd.bos.mservice.extreport.old.rpts.web.model.BorderStyle;
import kd.bos.mservice.extreport.old.rpts.web.model.StyleModel;

public class StyleToCss {
    /**
     * On a cache hit the stored StyleModel is returned without reading the style again, so any two
     * styles with the same hashCode share one model. On a miss the new model is stored under that
     * id.
     */
    public static StyleModel getCssStyle(Style style) {
        int id = style.hashCode();
        StyleModel cssStyle = BeanFactory.getStyleMap().getStyle(id);

        if (null == cssStyle) {
            cssStyle = new StyleModel();

            cssStyle.setFontName(style.getFontName());
            cssStyle.setFontSize(style.getFontSize());
            cssStyle.setBold(style.isBold());
            cssStyle.setItalic(style.isItalic());
            cssStyle.setUnderLine(style.isUnderline());
            cssStyle.setLineThrough(style.isStrikeThrough());


            cssStyle.setColor(StyleParser.colorToHex(style.getFontColor()));
            cssStyle.setBackgroundColor(StyleParser.colorToHex(style.getBackground()));


            // The alignment's integer value is looked up in textAlign, and a value missing from
            // the map yields null; for example, value 2 gives "center".
            cssStyle.setTextAlign(textAlign.get(Integer.valueOf(style.getHorizontalAlign().getValue())));

            // verticalMap holds only the values 1 to 3, so any other value, including 0, gives
            // null.
            cssStyle.setVerticalAlign(verticalMap.get(Integer.valueOf(style.getVerticalAlign().getValue())));

            cssStyle.setWrapText(style.isWrapText());

            cssStyle.setIndentation(style.getIndentation());
            cssStyle.setRotation(style.getRotation());
            cssStyle.setId(id);
            BeanFactory.getStyleMap().putStyle(id, cssStyle);
        }

        return cssStyle;
    }

    /**
     * Border styles have their own cache in the style map but use the same hashCode key as
     * getCssStyle.
     */
    public static BorderStyle getCssBorder(Style style) {
        int id = style.hashCode();
        BorderStyle cssBorder = BeanFactory.getStyleMap().getBorderStyle(id);

        if (null == cssBorder) {
            cssBorder = new BorderStyle();

            cssBorder.setLeftColor(StyleParser.colorToHex(style.getBorderColor(Styles.Position.LEFT)));

            // A line style named "TrigramHollow" becomes CSS "double". Otherwise the pen style is
            // looked up in borderKeys, and an unmapped pen gives null. The width is always taken
            // from the line style.
            String leftName = getBorderLineStyleName(style, Styles.Position.LEFT);
            if ((leftName != null) && (leftName.equals("TrigramHollow")))
                cssBorder.setLeftPen("double");
            else {
                cssBorder.setLeftPen(borderKeys.get(style.getBorderPenStyle(Styles.Position.LEFT)));
            }
            cssBorder.setLeftWidth(style.getBorderLineStyle(Styles.Position.LEFT).getWidth());

            cssBorder.setRightColor(StyleParser.colorToHex(style.getBorderColor(Styles.Position.RIGHT)));
            String rightName = getBorderLineStyleName(style, Styles.Position.RIGHT);
            if ((rightName != null) && (rightName.equals("TrigramHollow")))
                cssBorder.setRightPen("double");
            else {
                cssBorder.setRightPen(borderKeys.get(style.getBorderPenStyle(Styles.Position.RIGHT)));
            }
            cssBorder.setRightWidth(style.getBorderLineStyle(Styles.Position.RIGHT).getWidth());

            cssBorder.setTopColor(StyleParser.colorToHex(style.getBorderColor(Styles.Position.TOP)));
            String topName = getBorderLineStyleName(style, Styles.Position.TOP);
            if ((topName != null) && (topName.equals("TrigramHollow")))
                cssBorder.setTopPen("double");
            else {
                cssBorder.setTopPen(borderKeys.get(style.getBorderPenStyle(Styles.Position.TOP)));
            }
            cssBorder.setTopWidth(style.getBorderLineStyle(Styles.Position.TOP).getWidth());

            cssBorder.setBottomColor(StyleParser.colorToHex(style.getBorderColor(Styles.Position.BOTTOM)));
            String bottomName = getBorderLineStyleName(style, Styles.Position.BOTTOM);
            if ((bottomName != null) && (bottomName.equals("TrigramHollow")))
                cssBorder.setBottomPen("double");
            else {
                cssBorder.setBottomPen(borderKeys.get(style.getBorderPenStyle(Styles.Position.BOTTOM)));
            }
            cssBorder.setBottomWidth(style.getBorderLineStyle(Styles.Position.BOTTOM).getWidth());

            cssBorder.setId(id);
            BeanFactory.getStyleMap().putBorderStyle(id, cssBorder);
        }

        return cssBorder;
    }

    private static String getBorderLineStyleName(Style style, Styles.Position position) {
        return style.getBorderLineStyle(position).getName();
    }

    /**
     * textAlign is created at its declaration, which runs before the static block because it
     * appears first; the other two maps are created inside the block.
     */
    private static Map<Integer, String> textAlign = new HashMap();
    private static Map<Integer, String> verticalMap;
    private static Map<Object, String> borderKeys;

    static {
        // Codes 0 and 1 both map to "left".
        textAlign.put(ObjectCache.getInteger(0), "left");
        textAlign.put(ObjectCache.getInteger(1), "left");
        textAlign.put(ObjectCache.getInteger(2), "center");
        textAlign.put(ObjectCache.getInteger(3), "right");

        verticalMap = new HashMap();

        verticalMap.put(ObjectCache.getInteger(1), "top");
        verticalMap.put(ObjectCache.getInteger(2), "middle");
        verticalMap.put(ObjectCache.getInteger(3), "bottom");

        borderKeys = new HashMap();

        // borderKeys holds Position sides and PenStyle values as keys in one map; each lookup in
        // getCssBorder passes a pen style.
        borderKeys.put(Styles.Position.LEFT, "border-left");
        borderKeys.put(Styles.Position.RIGHT, "border-right");
        borderKeys.put(Styles.Position.TOP, "border-top");
        borderKeys.put(Styles.Position.BOTTOM, "border-bottom");

        // PS_SOLID and PS_CONTINUOUS both render as "solid".
        borderKeys.put(PenStyle.PS_SOLID, "solid");
        borderKeys.put(PenStyle.PS_DOT, "dotted");
        // CSS has no dash-dot border styles, so PS_DASHDOT and PS_DASHDOTDOT are approximated as
        // dotted and dashed.
        borderKeys.put(PenStyle.PS_CONTINUOUS, "solid");
        borderKeys.put(PenStyle.PS_DASH, "dashed");
        borderKeys.put(PenStyle.PS_DASHDOTDOT, "dashed");
        borderKeys.put(PenStyle.PS_DASHDOT, "dotted");
    }
}
