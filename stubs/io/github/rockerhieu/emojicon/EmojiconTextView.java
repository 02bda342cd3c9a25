// Stand-in for the Emojicon library's EmojiconTextView (io.github.rockerhieu:emojicon): a plain
// TextView; the system font draws the emoji characters itself.
package io.github.rockerhieu.emojicon;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Emoji stay plain text, unlike the library's image spans.
 */
public class EmojiconTextView extends AppCompatTextView {

    public EmojiconTextView(Context context) {
        super(context);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
