package com.drarilia.lingtong.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A second tap on the same button within a second is a fast double click; another button or a later tap is not. */
@RunWith(RobolectricTestRunner.class)
public class ButtonUtilsTest {

    @Test
    public void secondTapWithinASecondIsIgnored() {
        assertFalse(ButtonUtils.isFastDoubleClick(1));
        assertTrue(ButtonUtils.isFastDoubleClick(1));
        assertFalse(ButtonUtils.isFastDoubleClick(2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(ButtonUtils.isFastDoubleClick(2));
    }
}
