/*
 * Keeps at most one Presentation on a secondary screen through a shared instance: show replaces
 * any earlier one, setProgress updates its progress bar while it is up, and hide dismisses it.
 * Presentation is a Dialog, so these calls belong on the UI thread.
 */
package sk.meldelor.qrpay_lib;

import android.app.Activity;
import android.app.Presentation;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * The amount and the QR code on the first presentation display (a customer-facing screen); nothing
 * happens when there is none.
 */
public class PresentationDisplay {
    private static PresentationDisplay instance;
    private Presentation presentation;

    public static synchronized PresentationDisplay getInstance() {
        if (instance == null) {
            instance = new PresentationDisplay();
        }
        return instance;
    }

    public void show(Activity activity, long amountInCents, Bitmap qrBitmap, boolean confirmationRequired) {
        // Dismissing first means repeated calls never stack presentations.
        hide();
        DisplayManager displayManager = (DisplayManager) activity.getSystemService(Context.DISPLAY_SERVICE);
        Display[] displays = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        if (displays.length == 0)
            return;
        // Only the first presentation display is used.
        presentation = new Presentation(activity, displays[0]);
        // The amount uses the locale's decimal sign; e.g. 1234 cents shows as "12,34 €" in a
        // Slovak locale.
        presentation.setContentView(R.layout.layout_presentation);
        ((TextView) presentation.findViewById(R.id.presentation_amount))
                .setText(String.format(Locale.getDefault(), "%.2f €", amountInCents / 100.0));
        ((ImageView) presentation.findViewById(R.id.presentation_qr)).setImageBitmap(qrBitmap);
        // The bar is shown only while confirmation is awaited; INVISIBLE keeps its space in the
        // layout.
        presentation.findViewById(R.id.presentation_progress)
                .setVisibility(confirmationRequired ? View.VISIBLE : View.INVISIBLE);
        presentation.show();
    }

    public void setProgress(int max, int progress) {
        // Calls before show or after hide are ignored.
        if (presentation == null)
            return;
        ProgressBar progressBar = presentation.findViewById(R.id.presentation_progress);
        progressBar.setMax(max);
        progressBar.setProgress(progress);
    }

    public void hide() {
        if (presentation != null) {
            presentation.dismiss();
            presentation = null;
        }
    }
}
