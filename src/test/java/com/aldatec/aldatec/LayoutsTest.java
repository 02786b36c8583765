/*
 * Inflates every layout that the app's R.layout class declares, under a Material Light theme, and
 * fails with the name of any layout that yields null.
 */
package com.aldatec.aldatec;

import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        // The theme wrapper lets attributes that the layouts take from the theme resolve during
        // inflation.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), android.R.style.Theme_Material_Light);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Reflection over R.layout's public fields means that a newly added layout is covered
        // without changing this test.
        for (Field layout : R.layout.class.getFields()) {
            // A FrameLayout parent with attachToRoot false gives each root view layout params,
            // without adding it to that parent.
            assertNotNull(layout.getName(), inflater.inflate(layout.getInt(null), new FrameLayout(context), false));
        }
    }
}
