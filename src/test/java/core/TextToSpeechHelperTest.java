/*
 * Checks that TextToSpeechHelper speaks only after its engine reports a successful init and only
 * while speech is enabled. The test drives it by calling the init listener the helper gave its
 * engine, which it reaches through ShadowTextToSpeech.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class TextToSpeechHelperTest {

    private final TextToSpeechHelper helper = new TextToSpeechHelper(RuntimeEnvironment.getApplication());
    /**
     * Field order matters: the helper is built first, so the last engine created is the helper's.
     */
    private final ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());

    @Test
    public void speaksOnceTheEngineIsReady() {
        helper.setSpeechEnabled(true);
        helper.speak("too early");
        // Nothing is spoken before init reports success, even with speech on.
        assertNull(engine.getLastSpokenText());

        // The engine's init is reported by hand as a success.
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        helper.speak("Alert sent");

        assertEquals("Alert sent", engine.getLastSpokenText());
    }

    @Test
    public void staysQuietWhenSpeechIsOff() {
        // Speech is never enabled in this test, so an initialised engine must still stay silent.
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        helper.speak("Alert sent");

        assertNull(engine.getLastSpokenText());
    }
}
