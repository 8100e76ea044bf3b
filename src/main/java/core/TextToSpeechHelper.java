/*
 * Wraps the platform text-to-speech engine so that text is spoken only after the engine has
 * initialised and speech has been switched on. The constructor starts the engine with this object
 * as its init listener; onInit sets US English and marks it ready on success.
 */
package core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

public class TextToSpeechHelper implements TextToSpeech.OnInitListener{
	
	private TextToSpeech tts;
	private boolean ready=false;
	
	private boolean speechEnabled=false;
	
	public TextToSpeechHelper(Context context) {
		tts=new TextToSpeech(context, this);
	}
	
	public void setSpeechEnabled(boolean isEnabled) {
		this.speechEnabled=isEnabled;
	}
	
	@SuppressLint("NewApi")
	public void speak(String text) {
		if(ready && speechEnabled) {
			String release= Build.VERSION.RELEASE;
		      // Releases whose version string starts with "5" use the four-argument speak and
		      // others the three-argument one; QUEUE_FLUSH drops any speech still queued.
		      if(release.startsWith("5"))
		      {
		              tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
		      }
		      else
		      {
		              tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
		      }
		}
	}

	@Override
	public void onInit(int status) {
		 if (status == TextToSpeech.SUCCESS) {
	            tts.setLanguage(Locale.US);
	            ready = true;
		 } else {
             ready = false;
         }
	}

}
