package custom_ui_components.loader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** The kit's spinning loader: an indeterminate bar whose drawable comes from PWELoaderFactory. */
public class PWELoader extends ProgressBar {
    public PWELoader(Context context) {
        this(context, null);
    }

    public PWELoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
