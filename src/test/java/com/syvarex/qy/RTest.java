/*
 * Checks under Robolectric that the generated R class matches the packaged resources: every
 * constant resolves to an entry of its own type, name and package, and no IDs exist past them. It
 * also checks that every string, color, drawable and layout loads, that the themes carry their
 * window flags, and that two styleables read their attributes. All tests share one application
 * context and its Resources. themeFlag wraps that context in a style to read a single boolean
 * attribute.
 */
package com.syvarex.qy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources res = context.getResources();

    @Test
    public void everyConstantNamesItsResource() throws Exception {
        for (Class<?> type : R.class.getClasses()) {
            // R.styleable fields are int arrays and attribute indexes rather than resource IDs, so
            // they cannot be checked this way.
            if (type == R.styleable.class) {
                continue;
            }
            int last = 0;
            for (Field field : type.getFields()) {
                int id = field.getInt(null);
                assertEquals(field.toString(), type.getSimpleName(), res.getResourceTypeName(id));
                // Resource names with dots become underscores in R field names, so the style
                // QSGame.Dialog appears as R.style.QSGame_Dialog.
                assertEquals(field.toString(), field.getName(), res.getResourceEntryName(id).replace('.', '_'));
                assertEquals(field.toString(), "com.syvarex.qy", res.getResourcePackageName(id));
                last = Math.max(last, id);
            }
            // IDs within a type are numbered consecutively, so an entry at the largest constant
            // plus one would be a resource with no R field.
            int next = last + 1;
            assertThrows(type.getSimpleName() + " holds more than R names",
                    Resources.NotFoundException.class, () -> res.getResourceName(next));
        }
        // no type beyond style, the last one that R names
        for (int type = 0x09; type <= 0xff; type++) {
            // A resource ID packs the package into the top byte, the type into the next byte and
            // the entry into the low 16 bits. Type 0x09 therefore gives 0x7f090000, the first
            // entry of that type.
            int first = 0x7f000000 | type << 16;
            assertThrows(Resources.NotFoundException.class, () -> res.getResourceName(first));
        }
    }

    @Test
    public void everyResourceLoads() throws Exception {
        for (Field field : R.string.class.getFields()) {
            String text = res.getString(field.getInt(null));
            // Rejecting text equal to the field name catches strings left as their own key.
            assertFalse(field.getName(), text.isEmpty() || text.equals(field.getName()));
        }
        for (Field field : R.color.class.getFields()) {
            // No assertion is needed here, because getColor throws NotFoundException for a missing
            // color.
            res.getColor(field.getInt(null), null);
        }
        for (Field field : R.drawable.class.getFields()) {
            assertNotNull(field.getName(), res.getDrawable(field.getInt(null), null));
        }
        assertNotNull(res.getDrawable(R.mipmap.ic_launcher, null));
        assertEquals(0xFF666666, res.getColor(R.color.qs_gray_6, null));
        assertEquals(0, res.getColor(R.color.qs_transparent, null));

        LayoutInflater inflater = LayoutInflater.from(context);
        FrameLayout parent = new FrameLayout(context);
        // Passing the parent with attachToRoot false lets root layout params resolve without
        // adding each view to it.
        for (Field field : R.layout.class.getFields()) {
            assertNotNull(field.getName(), inflater.inflate(field.getInt(null), parent, false));
        }
    }

    @Test
    public void stylesApplyTheirFrameworkThemes() {
        assertTrue(themeFlag(R.style.QSGame_Dialog, android.R.attr.windowIsFloating));
        assertTrue(themeFlag(R.style.QSGame_AgeTips_Dialog, android.R.attr.windowIsFloating));
        assertTrue(themeFlag(R.style.QSGame_Theme_FullScreen, android.R.attr.windowFullscreen));
        assertFalse(themeFlag(R.style.QSGame_Theme_FullScreen, android.R.attr.windowIsTranslucent));
        assertTrue(themeFlag(R.style.QSGame_Theme_Translucent_FullScreen, android.R.attr.windowFullscreen));
        assertTrue(themeFlag(R.style.QSGame_Theme_Translucent_FullScreen, android.R.attr.windowIsTranslucent));
    }

    private boolean themeFlag(int style, int attr) {
        // The style is applied as a theme over the app context, and false is returned when the
        // attribute is absent. The finally block recycles the array even if reading it throws.
        TypedArray values = new ContextThemeWrapper(context, style).obtainStyledAttributes(new int[] {attr});
        try {
            return values.getBoolean(0, false);
        } finally {
            values.recycle();
        }
    }

    @Test
    public void styleablesReadTheirAttributes() {
        // The attribute set is built without a view, and delSrc is checked by its resolved
        // drawable ID rather than by loading the drawable.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.dotColor, "#ff0000")
                .addAttribute(R.attr.delSrc, "@drawable/qs_delete")
                .build();
        TypedArray dotted = context.obtainStyledAttributes(attrs, R.styleable.DottedLine);
        assertEquals(0xFFFF0000, dotted.getColor(R.styleable.DottedLine_dotColor, 0));
        dotted.recycle();
        TypedArray edit = context.obtainStyledAttributes(attrs, R.styleable.ETWithDelete);
        assertEquals(R.drawable.qs_delete, edit.getResourceId(R.styleable.ETWithDelete_delSrc, 0));
        edit.recycle();
    }
}
