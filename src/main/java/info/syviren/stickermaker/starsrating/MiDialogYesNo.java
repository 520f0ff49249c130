/*
 * Shows a modal yes/no dialog with a message and an icon from resource ids. Each button press goes
 * to the subclass's accionesYes or accionesNo, and then the dialog dismisses itself. The
 * constructor shows it already.
 */
package info.syviren.stickermaker.starsrating;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import info.sylarel.stickermaker.R;

public abstract class MiDialogYesNo extends Dialog {

    public MiDialogYesNo(Context context, int idMensaje, int idImagen) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

        lp.copyFrom(getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Together with FLAG_DIM_BEHIND below, the screen behind the dialog is dimmed to half.
        lp.dimAmount = 0.5f;
        show();
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setContentView(R.layout.dialog_yes_no);
        // Back presses and outside taps are ignored, so only the two buttons close the dialog.
        setCancelable(false);

        ImageView ivIcon = findViewById(R.id.ivIcon);
        ivIcon.setBackgroundResource(idImagen);

        TextView tvMensaje = findViewById(R.id.tvMensaje);
        tvMensaje.setTextColor(Color.BLACK);
        tvMensaje.setText(idMensaje);

        Button btYes = findViewById(R.id.btYes);
        Button btNo = findViewById(R.id.btNo);

        btYes.setOnClickListener(view -> {
            // The subclass action runs while the dialog is still showing; dismissal follows.
            accionesYes();
            dismiss();
        });

        btNo.setOnClickListener(view -> {
            accionesNo();
            dismiss();
        });
    }

    public abstract void accionesYes();
    public abstract void accionesNo();
}
