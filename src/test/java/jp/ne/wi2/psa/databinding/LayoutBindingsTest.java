/*
 * Scans the class path for this package's compiled *Binding classes and calls each one's static
 * inflate(LayoutInflater) by reflection. The inflater is themed with AppTheme. Every public
 * instance field of the result must be non-null. Failures are gathered across all bindings, so one
 * run reports every broken layout.
 */
package jp.ne.wi2.psa.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeSet;
import jp.ne.wi2.psa.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every binding class in the build inflates its layout from the aapt-built resources under the
 * app's theme, and finds each view it binds: a layout that loses a view, or holds it under another
 * type, fails here with the binding's name.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutBindingsTest {

    @Test
    public void everyBindingInflatesAndFindsEachBoundView() throws Exception {
        // The theme wrapper lets theme attributes in the layouts resolve against AppTheme.
        LayoutInflater inflater = LayoutInflater.from(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        List<String> bindings = bindingClassNames();
        // Stops the loop below from passing with nothing checked when the scan finds no classes.
        assertFalse("no binding classes found", bindings.isEmpty());

        List<String> failures = new ArrayList<>();
        for (String name : bindings) {
            Class<?> type = Class.forName(name);
            try {
                // The receiver is null because inflate is static. An exception thrown while
                // inflating arrives wrapped in InvocationTargetException, and its cause is
                // recorded.
                Object binding = type.getMethod("inflate", LayoutInflater.class).invoke(null, inflater);
                for (Field field : type.getFields()) {
                    // getFields returns public fields only; static ones are skipped, so only bound
                    // views are checked.
                    if (!Modifier.isStatic(field.getModifiers()) && field.get(binding) == null) {
                        failures.add(type.getSimpleName() + "." + field.getName() + " is null");
                    }
                }
            } catch (InvocationTargetException e) {
                failures.add(type.getSimpleName() + ": " + e.getCause());
            }
        }
        // Comparing with an empty list prints every failure at once, and the message gives how
        // many bindings were tried.
        assertEquals(bindings.size() + " bindings", Collections.emptyList(), failures);
    }

    /** The compiled *Binding classes of this package (main classes only). */
    private static List<String> bindingClassNames() throws Exception {
        String pkg = LayoutBindingsTest.class.getPackage().getName();
        TreeSet<String> names = new TreeSet<>();
        // One URL is returned for each class path root holding this package's directory, such as
        // the main and the test class outputs.
        Enumeration<URL> dirs = LayoutBindingsTest.class.getClassLoader().getResources(pkg.replace('.', '/'));
        while (dirs.hasMoreElements()) {
            URL dir = dirs.nextElement();
            // Only file: URLs are listed; any other protocol, and a null from list(), yields no
            // names.
            String[] files = "file".equals(dir.getProtocol()) ? new File(dir.toURI()).list() : null;
            for (String file : files == null ? new String[0] : files) {
                if (file.endsWith("Binding.class")) {
                    // For example, CustomProgressDialogBinding.class becomes
                    // jp.ne.wi2.psa.databinding.CustomProgressDialogBinding.
                    // CustomProgressDialogBindingTest.class does not end in Binding.class, so it
                    // is left out.
                    names.add(pkg + "." + file.substring(0, file.length() - ".class".length()));
                }
            }
        }
        return new ArrayList<>(names);
    }
}
