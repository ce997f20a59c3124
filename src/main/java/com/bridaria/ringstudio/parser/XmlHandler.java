/*
 * Reads mask and frame configuration XML with a pull parser, using one method per element level.
 * Each helper is entered with the parser on its element's start tag and advances with next() until
 * it meets its own closing tag. It returns with the parser still on that end tag, so the caller's
 * own next() moves past it. parseFaceMask descends from mask to normal or expression, then to
 * maskresource, while parseBannerItems descends from frames to frame. Leaf values are read by
 * stepping once from a start tag onto its text event.
 */
package com.bridaria.ringstudio.parser;

import android.net.Uri;
import android.os.Environment;

import bridaria.com.facemaskingsdk.datamodel.BannerItem;
import bridaria.com.facemaskingsdk.datamodel.FaceMaskItem;
import bridaria.com.facemaskingsdk.datamodel.LandMark;
import bridaria.com.facemaskingsdk.datamodel.MaskProperty;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This class is responsible for parsing the contents of the XML configuration file
 */
public class XmlHandler {

    /**
     * Replaced with a new factory on each public parse call, so nothing from an earlier parse is
     * reused.
     */
    private XmlPullParserFactory xmlFactoryObject;


    /**
     * Expects the parser on the mask start tag. Only normal and expression children are handled,
     * and other tags and text are passed over. The loop ends at the mask end tag, matched without
     * regard to case. A repeated normal or expression child replaces the list built from the
     * earlier one.
     */
    private FaceMaskItem parseMask(XmlPullParser xmlPullParser)
            throws IOException, XmlPullParserException {
        FaceMaskItem fmItem = new FaceMaskItem();

        boolean parsing = true;

        int event = xmlPullParser.next();
        while (parsing) {
            // getName() is read on every event, but only the START_TAG and END_TAG branches use
            // it, and there the parser supplies the tag name.
            String name = xmlPullParser.getName();
            switch (event) {
                case XmlPullParser.START_TAG:
                    if (name.equalsIgnoreCase("normal")) {
                        fmItem.normalMaskPropertyArray = parseNormalMaskProperty(xmlPullParser);
                    } else if (name.equalsIgnoreCase("expression")) {
                        // The item itself is passed in so the expression parser can set its label
                        // and its expression and render types along the way.
                        fmItem.expressionMaskPropertyArray = parseExpressionMaskProperty
                                (xmlPullParser, fmItem);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (name.equalsIgnoreCase("mask")) {
                        parsing = false;
                    }
                    break;
            }
            event = xmlPullParser.next();
        }

        return fmItem;
    }

    /**
     * Collects one MaskProperty per maskresource child until the normal end tag; with no
     * maskresource children the list is empty, not null.
     */
    private ArrayList<MaskProperty> parseNormalMaskProperty(XmlPullParser xmlPullParser)
            throws XmlPullParserException, IOException {
        ArrayList<MaskProperty> maskProperties = new ArrayList<>();

        boolean parsing = true;

        int event = xmlPullParser.next();
        while (parsing) {
            String name = xmlPullParser.getName();
            switch (event) {
                case XmlPullParser.START_TAG:
                    if (name.equalsIgnoreCase("maskresource")) {
                        maskProperties.add(getMaskResource(xmlPullParser));
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (name.equalsIgnoreCase("normal")) {
                        parsing = false;
                    }
                    break;
            }
            event = xmlPullParser.next();
        }

        return maskProperties;
    }

    /**
     * Besides collecting maskresource children, reads three leaf values. expression_label goes
     * straight onto fmItem, while expression_type and maskrendertype are held locally and applied
     * together after the expression end tag. These leaf names must match exactly, unlike
     * maskresource and expression.
     */
    private ArrayList<MaskProperty> parseExpressionMaskProperty(XmlPullParser xmlPullParser,
                                                                FaceMaskItem fmItem)
            throws XmlPullParserException, IOException {
        ArrayList<MaskProperty> maskProperties = new ArrayList<>();

        boolean parsing = true;
        int event = xmlPullParser.next();

        // Both default to the string no_expression, so a missing tag still passes a defined value
        // to setExpressionAndMaskRenderType.
        String maskRenderTypeStrg = "no_expression", expressionTypeStrg = "no_expression";

        while (parsing) {
            String name = xmlPullParser.getName();

            switch (event) {
                case XmlPullParser.START_TAG:
                    if (name.equalsIgnoreCase("maskresource")) {
                        maskProperties.add(getMaskResource(xmlPullParser));
                        // This break skips the step onto text below, because getMaskResource has
                        // already consumed the whole element up to its end tag.
                        break;
                    }

                    // Steps onto the leaf's text while name still holds the start tag's name, so
                    // the checks below match the element the text belongs to. The loop's own
                    // next() then lands on that leaf's end tag, which is ignored.
                    xmlPullParser.next();

                    if (name.equals("expression_type")) {
                        expressionTypeStrg = xmlPullParser.getText().trim();
                    } else if (name.equals("expression_label")) {
                        fmItem.expressionLabel = xmlPullParser.getText().trim();
                    } else if (name.equals("maskrendertype")) {
                        maskRenderTypeStrg = xmlPullParser.getText().trim();
                    }

                    break;
                case XmlPullParser.END_TAG:
                    if (name.equalsIgnoreCase("expression")) {
                        parsing = false;
                    }
                    break;
            }
            event = xmlPullParser.next();
        }

        // Applied after the loop, so both values reflect the tags found, in whatever order they
        // appeared.
        fmItem.setExpressionAndMaskRenderType(expressionTypeStrg, maskRenderTypeStrg);

        return maskProperties;
    }

    /**
     * Fills one MaskProperty from the children of a maskresource element. Landmark and
     * triangle_indices entries are appended, so they accumulate across repeated tags, while each
     * other tag overwrites its field.
     */
    private MaskProperty getMaskResource(XmlPullParser xmlPullParser)
            throws XmlPullParserException, IOException {
        MaskProperty maskProperty = new MaskProperty();

        boolean parsing = true;
        int event = xmlPullParser.next();
        while (parsing) {
            String name = xmlPullParser.getName();

            switch (event) {
                case XmlPullParser.START_TAG:
                    // Leaf values advance onto their text. The attribute-only landmark and
                    // resolution tags stay on the start tag, where their attributes are read.
                    if (!name.equals("landmark") && !name.equals("resolution")) {
                        xmlPullParser.next();
                    }
                    // filename is matched without regard to case, but the other leaf names must
                    // match exactly.
                    if (name.equalsIgnoreCase("filename")) {
                        maskProperty.fileName = xmlPullParser.getText().trim();
                    } else if (name.equals("image_resourcetype")) {
                        maskProperty.setImageResourceType(xmlPullParser.getText().trim());
                    } else if (name.equals("rendertype")) {
                        maskProperty.setRenderType(xmlPullParser.getText().trim());
                    } else if (name.equals("gradualvisibletime")) {
                        // Parsed as a long, so the text must be a bare integer; anything else
                        // throws NumberFormatException.
                        maskProperty.setGraduallyVisibleTime
                                (Long.parseLong(xmlPullParser.getText().trim()));
                    } else if (name.equals("landmark")) {
                        // vertex, x and y are required. A missing attribute gives null from
                        // getAttributeValue, and Integer.parseInt then throws.
                        LandMark landMark = new LandMark();
                        String vertexStrg = xmlPullParser.getAttributeValue(null, "vertex");
                        String xCrd = xmlPullParser.getAttributeValue(null, "x");
                        String yCrd = xmlPullParser.getAttributeValue(null, "y");
                        landMark.landMarkIndex = Integer.parseInt(vertexStrg);
                        landMark.xCord = Integer.parseInt(xCrd);
                        landMark.yCord = Integer.parseInt(yCrd);

                        maskProperty.landMarks.add(landMark);
                    } else if (name.equals("triangle_indices")) {
                        // For the text 0,1,2 the split gives three strings, and 0, 1 and 2 are
                        // appended as Short values in that order. Only the whole text is trimmed,
                        // so a space after a comma reaches parseShort and is rejected, and each
                        // value must lie in the short range.
                        String[] triagleIndicesStringArray = xmlPullParser.getText().trim()
                                .split(Pattern.quote(","));
                        for (int i = 0; i < triagleIndicesStringArray.length; i++) {
                            Short indexTri = Short.parseShort(triagleIndicesStringArray[i]);
                            maskProperty.triagleIndices.add(indexTri);
                        }
                    } else if (name.equals("image_quantity")) {
                        maskProperty.imageQuantity = Integer.parseInt(xmlPullParser.getText().trim());
                    } else if (name.equals("blend_mode")) {
                        maskProperty.setBlendMode(xmlPullParser.getText().trim());
                    } else if (name.equals("alpha")) {
                        // Read as an integer, so a fractional alpha such as 0.5 is rejected.
                        maskProperty.alphaFactor = Integer.parseInt(xmlPullParser.getText().trim());
                    } else if (name.equals("resolution")) {
                        String widthStrg = xmlPullParser.getAttributeValue(null, "width");
                        String heightStrg = xmlPullParser.getAttributeValue(null, "height");

                        // Width and height come from the resolution tag's attributes, not its
                        // text, and must both be present as integers.
                        maskProperty.width = Integer.parseInt(widthStrg);
                        maskProperty.height = Integer.parseInt(heightStrg);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (name.equalsIgnoreCase("maskresource")) {
                        // Called only at the closing tag, once every child of the element has been
                        // applied to maskProperty.
                        maskProperty.generateCornerverticesData();
                        parsing = false;
                    }
                    break;
            }
            event = xmlPullParser.next();
        }

        return maskProperty;
    }

    /**
     * Gathers one BannerItem per frame child until the frames end tag; the result is empty, not
     * null, when no frame appears.
     */
    private ArrayList<BannerItem> parseFrames(XmlPullParser xmlPullParser)
            throws XmlPullParserException, IOException {
        ArrayList<BannerItem> bannerItems = new ArrayList<>();

        boolean parsing = true;

        int event = xmlPullParser.next();
        while (parsing) {

            String name = xmlPullParser.getName();

            switch (event) {
                case XmlPullParser.START_TAG:
                    if (name.equalsIgnoreCase("frame")) {
                        bannerItems.add(getFrame(xmlPullParser));
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (name.equalsIgnoreCase("frames")) {
                        parsing = false;
                    }
                    break;
            }
            event = xmlPullParser.next();
        }

        return bannerItems;
    }

    /**
     * Parses one frame element, advancing onto leaf text the same way as getMaskResource.
     */
    private BannerItem getFrame(XmlPullParser xmlPullParser)
            throws XmlPullParserException, IOException {
        BannerItem frame = new BannerItem();

        boolean parsing = true;

        int event = xmlPullParser.next();
        while (parsing) {
            String name = xmlPullParser.getName();

            switch (event) {
                case XmlPullParser.START_TAG:
                    // bounding_rect carries its data in attributes, so the parser stays on its
                    // start tag for it, and every other start tag steps onto its text.
                    if (!name.equals("bounding_rect")) {
                        xmlPullParser.next();
                    }
                    if (name.equalsIgnoreCase("filename")) {
                        frame.fileName = xmlPullParser.getText().trim();
                    } else if (name.equals("framerate")) {
                        frame.framerate = Integer.parseInt(xmlPullParser.getText().trim());
                    } else if (name.equals("filepath")) {
                        // The element's text is not read; filePath is set to the external storage
                        // directory whatever the tag contains.
                        frame.filePath =
                                Uri.parse(Environment.getExternalStorageDirectory().toString());
                    } else if (name.equals("bounding_rect")) {
                        String leftStrg = xmlPullParser.getAttributeValue(null, "left");
                        String topStrg = xmlPullParser.getAttributeValue(null, "top");
                        String rightStrg = xmlPullParser.getAttributeValue(null, "right");
                        String bottomStrg = xmlPullParser.getAttributeValue(null, "bottom");

                        // Edges are parsed as floats, so values such as 10.5 are accepted; a
                        // missing attribute throws, as with landmarks.
                        frame.boundingRect.left = Float.parseFloat(leftStrg);
                        frame.boundingRect.top = Float.parseFloat(topStrg);
                        frame.boundingRect.right = Float.parseFloat(rightStrg);
                        frame.boundingRect.bottom = Float.parseFloat(bottomStrg);
                    } else if (name.equals("image_resourcetype")) {
                        frame.setImageResourceType(xmlPullParser.getText().trim());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (name.equalsIgnoreCase("frame")) {
                        parsing = false;
                    }
                    break;
            }
            event = xmlPullParser.next();
        }

        return frame;
    }

    /**
     * Builds a new parser over the stream and scans from the document start for a mask start tag,
     * matched with exact case. If several mask elements appear, the last one parsed is returned;
     * if there are none, the result is null.
     */
    public FaceMaskItem parseFaceMask(InputStream inputStream)
            throws XmlPullParserException, IOException {
        xmlFactoryObject = XmlPullParserFactory.newInstance();
        XmlPullParser xmlPullParser = xmlFactoryObject.newPullParser();
        // With namespace processing off, getName() returns the tag name as written, prefix
        // included, which is what the plain name comparisons expect.
        xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        // A null encoding lets the parser detect the encoding from the stream itself.
        xmlPullParser.setInput(inputStream, null);

        FaceMaskItem faceMaskItem = null;
        int event = xmlPullParser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            String name = xmlPullParser.getName();
            switch (event) {
                case XmlPullParser.START_TAG:
                    if (name.equals("mask")) {
                        // parseMask returns with the parser on the mask end tag, so the next()
                        // below moves past it.
                        faceMaskItem = parseMask(xmlPullParser);
                    }
                    break;
            }
            event = xmlPullParser.next();
        }

        // The stream is closed here only when the scan reaches the document end; if parsing
        // throws, this close is skipped.
        inputStream.close();

        return faceMaskItem;
    }

    /**
     * Mirrors parseFaceMask for a frames element: returns the list from the last frames element,
     * or null if the document has none.
     */
    public ArrayList<BannerItem> parseBannerItems(InputStream inputStream)
            throws XmlPullParserException, IOException {
        xmlFactoryObject = XmlPullParserFactory.newInstance();
        XmlPullParser xmlPullParser = xmlFactoryObject.newPullParser();
        xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        xmlPullParser.setInput(inputStream, null);

        ArrayList<BannerItem> bannerItems = null;

        int event = xmlPullParser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            String name = xmlPullParser.getName();
            switch (event) {
                case XmlPullParser.START_TAG:
                    if (name.equals("frames")) {
                        bannerItems = parseFrames(xmlPullParser);
                    }
                    break;
            }
            event = xmlPullParser.next();
        }

        inputStream.close();

        return bannerItems;
    }
}
