/*
 * An EmuVideo view whose soft-keyboard input goes through an ImeInputConnection bound to this
 * view.
 */
package ralrolia.magicbox.free;

import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import fentenix.dosbox.ImeInputConnection;
import fentenix.graphics.EmuVideo;

/*
 * Extends EmuVideo to handle IME.
 */
public class DosboxVideo extends EmuVideo
{
	public DosboxVideo(Context context, int width, int height)
	{
		super(context, width, height);
	}
	
	
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs)
	{
		// outAttrs is left unchanged, and each call creates a new connection.
		return new ImeInputConnection(this);
	}
}
