/*
 * Stand-in for the PickImage library's dialog (not on Maven Central): offers the sources set up
 * (camera, gallery), opens the one tapped through the platform's intents and returns the image
 * picked, scaled to the maximum size, to the result listener.
 */
package com.vansuita.pickimage.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.io.IOException;
import java.io.InputStream;

import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.enums.EPickType;
import com.vansuita.pickimage.listeners.IPickCancel;
import com.vansuita.pickimage.listeners.IPickResult;

public class PickImageDialog extends DialogFragment {

    private static final int REQUEST_CAMERA = 301;
    private static final int REQUEST_GALLERY = 302;

    private PickSetup setup;
    private IPickResult resultCallback;
    private IPickCancel cancelCallback;
    private TextView status;

    public static PickImageDialog build(PickSetup setup) {
        PickImageDialog picker = new PickImageDialog();
        picker.setup = setup;
        return picker;
    }

    public PickImageDialog setOnPickResult(IPickResult resultCallback) {
        this.resultCallback = resultCallback;
        return this;
    }

    public PickImageDialog setOnPickCancel(IPickCancel cancelCallback) {
        this.cancelCallback = cancelCallback;
        return this;
    }

    public PickImageDialog show(FragmentManager fragmentManager) {
        show(fragmentManager, "image_picker");
        return this;
    }

    private static Intent intentFor(EPickType source) {
        // No output Uri is put on the camera intent here, so the camera app returns only a small
        // preview bitmap in the "data" extra, while PickImage has the camera write the full photo
        // to a file.
        if (source == EPickType.CAMERA) return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (setup == null) setup = new PickSetup();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(requireContext());
        title.setText(setup.title);
        title.setTextSize(20);
        root.addView(title);
        LinearLayout buttons = new LinearLayout(requireContext());
        buttons.setOrientation(setup.buttonOrientation);
        for (final EPickType source : setup.pickTypes) {
            Button button = new Button(requireContext());
            button.setText(source == EPickType.CAMERA ? "Camera" : "Gallery");
            int icon = source == EPickType.CAMERA ? android.R.drawable.ic_menu_camera : android.R.drawable.ic_menu_gallery;
            int gravity = Gravity.getAbsoluteGravity(setup.iconGravity, View.LAYOUT_DIRECTION_LTR);
            button.setCompoundDrawablesWithIntrinsicBounds(
                    gravity == Gravity.LEFT ? icon : 0, gravity == Gravity.TOP ? icon : 0,
                    gravity == Gravity.RIGHT ? icon : 0, gravity == Gravity.BOTTOM ? icon : 0);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the intent at once in this stub, with no runtime permission request,
                    // whereas PickImage first asks for the camera and storage permissions it
                    // needs.
                    startActivityForResult(intentFor(source),
                            source == EPickType.CAMERA ? REQUEST_CAMERA : REQUEST_GALLERY);
                }
            });
            buttons.addView(button);
        }
        root.addView(buttons);
        status = new TextView(requireContext());
        root.addView(status);
        Button cancel = new Button(requireContext());
        cancel.setText(setup.cancelText);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelCallback != null) cancelCallback.onCancelClick();
                dismiss();
            }
        });
        root.addView(cancel);
        dialog.setContentView(root);
        if (dialog.getWindow() != null) dialog.getWindow().setDimAmount(setup.dimAmount);
        return dialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY) return;
        if (resultCode != Activity.RESULT_OK || data == null) return;
        if (status != null) status.setText(setup.progressText);
        Bitmap bitmap = null;
        if (data.getData() != null) {
            bitmap = read(data.getData());
        } else if (data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
            bitmap = (Bitmap) data.getExtras().get("data");
        }
        if (bitmap == null) return;
        if (resultCallback != null) resultCallback.onPickResult(new PickResult(scaled(bitmap)));
        dismissAllowingStateLoss();
    }

    private Bitmap read(Uri uri) {
        try (InputStream in = requireContext().getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null || !setup.flip) return bitmap;
            try (InputStream exifIn = requireContext().getContentResolver().openInputStream(uri)) {
                int orientation = new ExifInterface(exifIn).getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                        : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                        : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
                if (degrees == 0) return bitmap;
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        } catch (IOException e) {
            return null;
        }
    }

    private Bitmap scaled(Bitmap bitmap) {
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (setup.maxSize <= 0 || longest <= setup.maxSize) return bitmap;
        float scale = (float) setup.maxSize / longest;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
