// Stand-in for androidx.emoji's EmojiTextView, which no registry serves: only the members this
// app uses. It is a plain TextView; emoji are drawn with the platform's own font.
package androidx.emoji.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiTextView extends TextView {

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
