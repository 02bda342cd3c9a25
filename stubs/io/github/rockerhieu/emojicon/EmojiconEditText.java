// Stand-in for the Emojicon library's EmojiconEditText (io.github.rockerhieu:emojicon): a plain
// EditText; the keyboard and the system font handle the emoji characters.
package io.github.rockerhieu.emojicon;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * Emoji stay plain text, unlike the library, which draws them as image spans.
 */
public class EmojiconEditText extends AppCompatEditText {

    public EmojiconEditText(Context context) {
        super(context);
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
