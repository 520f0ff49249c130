package info.syviren.stickermaker.starsrating;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import info.sylarel.stickermaker.R;

/**
 * _context and _minStarsPlay are set by showDebug or showIfMeetsConditions, and taken back from
 * the activity and the saved state when the dialog is rebuilt, as after a rotation.
 */
public class RatingDialog extends DialogFragment {

    private final String RATING_PREFERENCES = "rating_preferences";
    private final String KEY_HAS_BEEN_SHOWN = "keyHasBeenShown";
    private final String KEY_TIME_FIRST_RUN = "keyTimeFirst";
    private final String KEY_NUMBER_OF_EXECUTIONS = "keyNumberExecutions";

    Context _context;

    private int _minStarsPlay;

    public RatingDialog() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            _context = getActivity();
            _minStarsPlay = savedInstanceState.getInt("minStarsPlay");
        }

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_stars_rating, container, false);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog_style);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);

        Button btEnviar = view.findViewById(R.id.btEnviar);
        Button btCancelar = view.findViewById(R.id.btCancelar);
        Button btAhoraNo = view.findViewById(R.id.btAhoraNo);
        final LinearLayout llSendingStars = view.findViewById(R.id.llSendingStars);
        final RatingBar ratingBar = view.findViewById(R.id.ratingBar);

        // Evento al pulsar el boton de enviar puntuación
        btEnviar.setOnClickListener(clickedView -> {

            llSendingStars.setVisibility(View.VISIBLE);

            // Si la puntuación dada es menor al establecido, entonces se enviará un correo
            if (ratingBar.getRating() < _minStarsPlay) {
                // After 3000 ms the email offer appears. The rating dialog is dismissed either
                // way, and any failure while building the offer is ignored. If the dialog was
                // rebuilt meanwhile, as after a rotation, the rebuilt one stays for a new try.
                llSendingStars.postDelayed(() -> {
                    if (!isAdded())
                        return;
                    try {
                        // Creamos un dialog de Yes / No
                        MiDialogYesNo midYesNo = new MiDialogYesNo(getActivity(), R.string.sendUsEmail, R.drawable.ic_email) {
                            // Si se pulsa el botón Yes
                            @Override
                            public void accionesYes() {
                                // The rating is truncated to whole stars, so 3.5 is sent as 3.
                                sendEmail((int) ratingBar.getRating(), _context);
                            }

                            // Si se pulsa el botón No, no se hace nada
                            @Override
                            public void accionesNo() {
                            }
                        };
                        midYesNo.show();
                    } catch (Exception ex) {
                    }
                    dismiss();
                }, 3000);
            }
            // Si la puntuación dada es mayor o igual a la seleccionada se envía al usuario a la p
            // página de la aplicación para que pueda valorar la app en Google Play
            else {
                dismiss();
                String packageName = _context.getString(R.string.packageFree);
                // This tries the store app first and falls back to the web page when nothing
                // handles the market scheme.
                try {
                    _context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException anfe) {
                    _context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        });

        // Evento al pulsar el boton de Cancelar
        btCancelar.setOnClickListener(clickedView -> {
            // Cancel marks the dialog as shown for good, and showIfMeetsConditions then never
            // counts or shows it again.
            SharedPreferences sp = _context.getSharedPreferences(RATING_PREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();

            // No se volverá a mostrar
            editor.putBoolean(KEY_HAS_BEEN_SHOWN, true);
            editor.apply();
            dismiss();
        });

        // Evento al pulsar el boton de Ahora no
        btAhoraNo.setOnClickListener(clickedView -> {
            // "Not now" resets the count to 1 and the clock to now, so both thresholds start over.
            SharedPreferences sp = _context.getSharedPreferences(RATING_PREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();

            // Se vuelve a establecer las variables al estado inicial
            editor.putBoolean(KEY_HAS_BEEN_SHOWN, false);
            editor.putInt(KEY_NUMBER_OF_EXECUTIONS, 1);
            editor.putLong(KEY_TIME_FIRST_RUN, System.currentTimeMillis());
            editor.apply();

            dismiss();
        });

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("minStarsPlay", _minStarsPlay);
    }

    // Método que envia un email con la puntuación dada por el usuario
    final void sendEmail(int starRating, Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.email)});
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + ": " + fromRatingToStars(starRating));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.sendMail)));
    }


    /*
        Se muestra siempre el dialog, para comprobar en modo debug su funcionamiento.
     */
    public void showDebug(Context context, FragmentManager fragmentManager, int minStarsPlay) {
        _context = context;

        _minStarsPlay = minStarsPlay;

        this.show(fragmentManager, "rating_stars_dialog");

    }

    /**
     * The dialog is never shown on the first call; that call only records the baseline, whatever
     * the thresholds are.
     */
    public void showIfMeetsConditions(Context context, FragmentManager fragmentManager, int minDaysPassed, int minNumberOfExecutions, int minStarsPlay) {
        _context = context;
        _minStarsPlay = minStarsPlay;

        // Compartimos preferencias de la aplicacion.
        SharedPreferences shared = context.getSharedPreferences(RATING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();

        // Si es primera vez que se ejecuta
        if (!shared.contains(KEY_HAS_BEEN_SHOWN)) {
            editor.putBoolean(KEY_HAS_BEEN_SHOWN, false); // Cuanto ya se ha mostrado el dialog
            editor.putInt(KEY_NUMBER_OF_EXECUTIONS, 1); // Numero de ejecuciones del programa
            editor.putLong(KEY_TIME_FIRST_RUN, System.currentTimeMillis()); // Fecha de la primera vez que se ejecuta
            editor.apply();
        }

        else {
            // Si no se ha mostrado se vuelve a comprobar si se cumple las condiciones
            if (!shared.getBoolean(KEY_HAS_BEEN_SHOWN, false)) {
                // Se debe cumplir el bucle para mostrar el dialog mas de X veces y con más de X días de antigüedad
                int numTimesLaunch = shared.getInt(KEY_NUMBER_OF_EXECUTIONS, 0) + 1;
                editor.putInt(KEY_NUMBER_OF_EXECUTIONS, numTimesLaunch);
                // Seten los milisegundos a días
                final long MILLIS_TO_DAYS = 1000 * 60 * 60 * 24;
                // Días que llevamos ejecutandose
                int timeDifferenceInDays = (int) ((System.currentTimeMillis() - shared.getLong(KEY_TIME_FIRST_RUN, 0)) / MILLIS_TO_DAYS);
                // Both thresholds must be met. The flag is set before showing so it is saved in
                // the same apply below.
                if (numTimesLaunch >= minNumberOfExecutions && timeDifferenceInDays >= minDaysPassed) {
                    // Salta el diálogo y cambiamos el estado
                    editor.putBoolean(KEY_HAS_BEEN_SHOWN, true);
                    this.show(fragmentManager, "rating_stars_dialog");
                }
            }
            // A single apply saves both the incremented count and the flag.
            editor.apply();
        }
    }

    /**
     * A rating of 3 gives "★★★". A rating of 0 or less still gives one star.
     */
    private String fromRatingToStars(int rating) {
        StringBuilder sb = new StringBuilder("★");

        for (int i = 1; i < rating; i++)
            sb.append("★");

        return sb.toString();
    }
}
