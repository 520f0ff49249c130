package info.syviren.stickermaker.gdpr;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import info.syviren.stickermaker.activities.LoadingActivity;
import info.syviren.stickermaker.activities.MainActivity;
import info.sylarel.stickermaker.R;

/*
    Hilo para comprobar si estamos en un país donde es obligatorio mostrar la petición para
    la elección de anuncios personalizados
 */
public class GDPRTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * This must be an Activity, because afterButtonActions casts it to finish and animate.
     */
    private Context context;

    public GDPRTask(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return GDPR.isGDPRCountry();
    }

    @Override
    protected void onPostExecute(Boolean isGDPRCountry) {
        // Outside the region personalized ads are enabled without asking, and the app goes on as
        // after a choice in the dialog. A failed check counts as inside.
        if (isGDPRCountry)
            showConsentGDPR();
        else {
            GDPR.setNonPersonalizedAds(false);
            afterButtonActions(null);
        }
    }

    private void showConsentGDPR() {
        // custom dialog
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_gdpr);
        dialog.setTitle(R.string.app_name);
        // The dialog cannot be cancelled, so one of the two buttons is the only way forward.
        dialog.setCancelable(false);
        // set the custom dialog components - text, image and button

        Button btAceptar = dialog.findViewById(R.id.btAceptar);
        Button btCancelar = dialog.findViewById(R.id.btCancelar);

        btAceptar.setOnClickListener(view -> {
            GDPR.setNonPersonalizedAds(false);
            afterButtonActions(dialog);
        });

        btCancelar.setOnClickListener(view -> {
            GDPR.setNonPersonalizedAds(true);
            afterButtonActions(dialog);
        });

        dialog.show();

        // The height is fixed at 800 pixels and applied after show.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, 800);
    }

    /**
     * The choice is recorded before the dialog closes and the activity is replaced, so the dialog
     * is not shown again on the next run. Without a dialog (outside the region) only the rest runs.
     */
    private void afterButtonActions(Dialog dialog) {
        GDPR.setGDPRShown(true);
        if (dialog != null)
            dialog.dismiss();
        LoadingActivity.initializeInterstitial(context);
        ((Activity) context).finish();
        context.startActivity(new Intent(context, MainActivity.class));
        ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
