/*
 * Builds two chart views from attribute sets made by Robolectric and checks the fields their
 * styling fills in. The first test passes attributes of both a parent and a subclass styleable and
 * expects each to land, so the styling steps of both constructors must run. The second leaves out
 * a required attribute and expects construction to throw with a message naming that attribute and
 * the class being styled.
 */
package com.vallalix.android.m_sense.ui.views.imageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.util.AttributeSet;

import com.vallalix.android.msense.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Barber styles a chart from its layout attributes with the view's generated $$Barbershop. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BarberStyleTest {
    /**
     * The plain application context is enough, because every value comes from the built attribute
     * set and none from a theme.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aSubclassGetsTheAttributesOfEachConstructorStyleable() {
        // Dimensions are given in px, so they need no density factor and the expected fields are
        // the plain numbers.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.barWidth, "12px")
                .addAttribute(R.attr.xAxisLabelSpaceHeight, "5px")
                .addAttribute(R.attr.circleRadius, "7px")
                .addAttribute(R.attr.defaultCircleColor, "#ff0000")
                .build();
        // BarPlot's constructor styles it with BarPlot's attributes, then BalloonPlot's with its own
        BalloonPlot balloons = new BalloonPlot(context, attrs);
        assertEquals(12, balloons.barWidth);
        assertEquals(5, balloons.xAxisLabelSpaceHeight);
        assertEquals(7f, balloons.circleRadius, 0f);
        // The string is parsed as an opaque ARGB color, giving 0xffff0000.
        assertEquals(0xffff0000, balloons.defaultCircleColor);
    }

    @Test
    public void aMissingRequiredAttributeStopsTheInflation() {
        // Only numDays is supplied, so the required onsetDay attribute is absent.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.numDays, "5").build();
        try {
            new AnalysisXlabelBar(context, attrs);
            // Reached only if the constructor returns normally, which turns a missing exception
            // into a failure.
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Missing required attribute 'onsetDay' while styling "
                    + "'com.vallalix.android.m_sense.ui.views.imageview.AnalysisXlabelBar'", e.getMessage());
        }
    }
}
