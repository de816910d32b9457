/*
 * Adds one vertical layout to the AlertDialog builder, holding an image view above a text view.
 * The constructor builds the layout once and sets it as the dialog's custom view. Each setter then
 * fills or styles one of the two views and returns the builder, so calls can chain with the
 * inherited ones before create or show.
 */
package ir.zaldeto.abfa.abfaapp;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.bravalia.anyline.models.AnylineImage;

/**
 * Dialog builder showing a scan result: the result image above the result text.
 */
public class ResultDialogBuilder extends AlertDialog.Builder {
    private final ImageView imageView;
    private final TextView textView;

    public ResultDialogBuilder(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        imageView = new ImageView(getContext());
        // Lets the image view shrink its bounds to the bitmap's aspect ratio instead of leaving
        // blank space around it.
        imageView.setAdjustViewBounds(true);
        textView = new TextView(getContext());
        layout.addView(imageView);
        layout.addView(textView);
        setView(layout);
    }

    public ResultDialogBuilder setResultImage(AnylineImage image) {
        imageView.setImageBitmap(image.getBitmap());
        return this;
    }

    /**
     * @param unit a TypedValue.COMPLEX_UNIT_* constant
     */
    public ResultDialogBuilder setTextSize(int unit, float size) {
        textView.setTextSize(unit, size);
        return this;
    }

    public ResultDialogBuilder setTextGravity(int gravity) {
        textView.setGravity(gravity);
        return this;
    }

    public ResultDialogBuilder setText(CharSequence text) {
        textView.setText(text);
        return this;
    }
}
