/*
 * Checks that PanoramicGsonParser.parseDescriptor rejects a JSON array with no element and reports
 * the count in its message.
 */
package com.calvevel.panoramic;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calvevel.panoramic.model.PanoramicGsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PanoramicViewTest {

    @Test
    public void refusesADescriptorAnswerThatIsNotOneElement() {
        try {
            PanoramicGsonParser.parseDescriptor("[]");
            fail();
        } catch (IllegalArgumentException expected) {
            // The message must contain the element count, 0 here.
            assertTrue(expected.getMessage().contains("0"));
        }
    }
}
