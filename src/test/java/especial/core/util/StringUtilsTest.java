package especial.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.selbedex.android.util.FontChanger;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    @Test
    public void emptyValuesAndJoinSkipNulls() {
        assertTrue(StringUtils.isEmpty(" null "));
        assertTrue(StringUtils.isEmpty("   "));
        assertFalse(StringUtils.isEmpty("a"));
        assertEquals("a,b", StringUtils.join(Arrays.asList("a", null, "b"), ","));
        assertEquals("12 Mar 2016", StringUtils.parseDate("2016-03-12T10:20:30+05:30"));
    }

    @Test
    public void missingFontIsNotCached() {
        assertNull(FontChanger.getTypeface("fonts/none.otf", RuntimeEnvironment.getApplication()));
    }
}
