/*
 * Checks under Robolectric that XmlHandler still reads attribute values when attribute-only tags
 * are written as start and end pairs instead of self-closing tags. The helper loads an asset
 * whole, rewrites its self-closing tags and gives the parser a new in-memory stream. The test then
 * checks one mask's width, its landmark count and one landmark, and the first banner's bounding
 * rect.
 */
package com.bridaria.ringstudio.parser;

import android.content.Context;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Scanner;

import bridaria.com.facemaskingsdk.datamodel.FaceMaskItem;
import bridaria.com.facemaskingsdk.datamodel.LandMark;
import bridaria.com.facemaskingsdk.datamodel.MaskProperty;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class XmlHandlerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The asset with each attribute-only tag written as a start and an end tag. */
    private InputStream withEndTags(String asset) throws Exception {
        // The \\A delimiter matches only at the start of input, so next() returns the whole asset
        // as one token.
        String xml = new Scanner(context.getAssets().open(asset), "UTF-8").useDelimiter("\\A").next();
        // For example, <tag a="1"/> becomes <tag a="1"></tag>.
        return new ByteArrayInputStream(xml.replaceAll("<(\\w+)([^>]*)/>", "<$1$2></$1>").getBytes("UTF-8"));
    }

    @Test
    public void attributeTagsWithEndTagsReadTheirAttributes() throws Exception {
        FaceMaskItem mask = new XmlHandler().parseFaceMask(withEndTags("masks/bunny.xml"));
        MaskProperty carrot = mask.expressionMaskPropertyArray.get(0);
        assertEquals(256, carrot.width);
        assertEquals(92, carrot.landMarks.size());
        LandMark chin = carrot.landMarks.get(8);
        assertEquals(8, chin.landMarkIndex);
        assertEquals(128, chin.xCord);
        assertEquals(232, chin.yCord);

        RectF rect = new XmlHandler().parseBannerItems(withEndTags("frames/sparkle.xml")).get(0).boundingRect;
        assertEquals(new RectF(60, 5, 95, 30), rect);
    }
}
