/*
 * Describes one mask: the expression that triggers it, how rendering reacts to that expression,
 * and two lists of mask layers, one for the expression state and one for the normal state. Both
 * enums are set together from text tags through setExpressionAndMaskRenderType.
 */
package bridaria.com.facemaskingsdk.datamodel;

import java.util.ArrayList;

public class FaceMaskItem {
    private ExpressionType expressionType = ExpressionType.NO_EXPRESSION;
    public MaskRenderType maskRenderType = MaskRenderType.NO_EXPRESSION;
    public ArrayList<MaskProperty> expressionMaskPropertyArray;
    public ArrayList<MaskProperty> normalMaskPropertyArray;
    public String expressionLabel = " ";

    public ExpressionType getExpressionType() {
        return expressionType;
    }

    /**
     * Only "mouth" and "eye" are matched, ignoring case; any other tag keeps the current value.
     */
    private void setExpressionType(String expressionTypeStrg) {
        if (expressionTypeStrg.equalsIgnoreCase("mouth")) {
            expressionType = ExpressionType.MOUTH_OPEN;
        } else if (expressionTypeStrg.equalsIgnoreCase("eye")) {
            expressionType = ExpressionType.EYE_BLINK;
        }
    }

    /**
     * Matching ignores case, and an unrecognized tag leaves maskRenderType unchanged.
     */
    private void setMaskRenderType(String maskRenderTypeStrg) {
        if (maskRenderTypeStrg.equalsIgnoreCase("expression_changemask")) {
            maskRenderType = MaskRenderType.ON_EXPRESSION_CHANGE_MASK;
        } else if (maskRenderTypeStrg.equalsIgnoreCase("expression_onecycle")) {
            maskRenderType = MaskRenderType.ON_EXPRESSION_ONE_CYCLE;
        } else if (maskRenderTypeStrg.equalsIgnoreCase("changemaskpermanently")) {
            maskRenderType = MaskRenderType.ON_EXPRESSION_CHANGE_MASK_PARMANENTLY;
        }
    }

    /**
     * If either argument is "no_expression", both fields are reset, so ("eye", "no_expression")
     * gives NO_EXPRESSION twice. Otherwise each tag is parsed on its own, so ("Mouth",
     * "expression_onecycle") gives MOUTH_OPEN and ON_EXPRESSION_ONE_CYCLE. A null argument throws
     * NullPointerException.
     */
    public void setExpressionAndMaskRenderType(String expressionTypeStrg, String maskRenderTypeStrg) {
        if (expressionTypeStrg.equalsIgnoreCase("no_expression") || maskRenderTypeStrg.equalsIgnoreCase("no_expression")) {
            expressionType = ExpressionType.NO_EXPRESSION;
            maskRenderType = MaskRenderType.NO_EXPRESSION;
        } else {
            setExpressionType(expressionTypeStrg);
            setMaskRenderType(maskRenderTypeStrg);
        }
    }

    public MaskRenderType getMaskRenderType() {
        return maskRenderType;
    }


    public enum MaskRenderType {
        NO_EXPRESSION,
        ON_EXPRESSION_ONE_CYCLE,
        ON_EXPRESSION_CHANGE_MASK,
        ON_EXPRESSION_CHANGE_MASK_PARMANENTLY;

    }

    public enum ExpressionType {
        NO_EXPRESSION,
        MOUTH_OPEN,
        EYE_BLINK;
    }

}
