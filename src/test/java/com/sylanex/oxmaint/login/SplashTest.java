/*
 * Checks Splash without any backend. Clicking a language button stores that language code in
 * SharedValue. After recreation, the chosen button carries the end compound drawable as its mark
 * and the resources' locale follows it. The continue button opens WelcomeActivity.
 */
package com.sylanex.oxmaint.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.material.button.MaterialButton;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.util.SharedValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void flagStoresLanguageAndMarksItAfterRecreate() {
        ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).setup();
        Splash splash = controller.get();
        // Index 2 of getCompoundDrawables is the right-hand drawable; a non-null value there is
        // the selection mark.
        assertNotNull("English is marked by default", ((MaterialButton) splash.findViewById(R.id.btn1)).getCompoundDrawables()[2]);

        splash.findViewById(R.id.btn5).performClick();
        // btn5 stores "fr" under the "language" preference.
        assertEquals("fr", new SharedValue(splash).getValue("language", null));

        // Recreation makes Splash apply the stored language, which is why the mark and the locale
        // are checked only on the new instance.
        controller.recreate();
        Splash recreated = controller.get();
        assertNotNull(((MaterialButton) recreated.findViewById(R.id.btn5)).getCompoundDrawables()[2]);
        assertNull(((MaterialButton) recreated.findViewById(R.id.btn1)).getCompoundDrawables()[2]);
        assertEquals("fr", recreated.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void continueOpensWelcome() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        splash.findViewById(R.id.btn_continue).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
