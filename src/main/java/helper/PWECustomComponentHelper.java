package helper;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.mellalix.payment.kit.R;

import custom_ui_components.loader.PWELoader;
import custom_ui_components.loader.PWELoaderAnimation;
import custom_ui_components.loader.PWELoaderFactory;

public class PWECustomComponentHelper {
    public Context context;

    public PWECustomComponentHelper(Context context) {
        this.context = context;
    }

    /** A modal, transparent dialog holding only the loader. */
    public Dialog getPWELoader(Context context, int style) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        PWELoader loader = new PWELoader(context);
        PWELoaderAnimation animation = PWELoaderFactory.create(style);
        animation.setColor(context.getResources().getColor(R.color.pwe_loader_color));
        loader.setIndeterminateDrawable(animation);
        dialog.setContentView(loader);
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }
}
