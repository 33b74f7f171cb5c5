/*
 * Shows a modal message with a hint text, an optional image and two buttons, and forwards a click
 * on either button to a ViewClickListener before closing. The constructor only stores the texts
 * and image id. onCreate inflates the layout and initViews copies them into the views, so they
 * appear once the dialog is first shown.
 */
package com.fenvaro.camera10.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.filter.hdcamera.prok.R;

public class MessageDialog extends Dialog implements View.OnClickListener {
    /**
     * Must be non-null, because onClick calls it without a check.
     */
    private ViewClickListener callback;
    private TextView positiveButton;
    private TextView negativeButton;
    private TextView messageView;
    private TextView hintView;
    private ImageView hintImage;
    private String messageText;
    private String hintText;
    private String negativeText;
    private String positiveText;
    private int imageResId;

    public MessageDialog(Context context, int themeResId,String posButton, String hint, String text,
                         String negButton,int drawId,
                         ViewClickListener callback) {
        super(context, themeResId);
        this.callback = callback;
        this.hintText = hint;
        this.messageText = text;
        this.negativeText = negButton;
        this.imageResId = drawId;
        this.positiveText = posButton;
    }

    private void initViews() {
        positiveButton = (TextView) findViewById(R.id.positiveButton);
        negativeButton = (TextView) findViewById(R.id.negativeButton);
        messageView = (TextView) findViewById(R.id.text_dialog);
        hintView = (TextView) findViewById(R.id.HintText);
        hintImage = (ImageView) findViewById(R.id.himtImg);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        // A null text or a zero image id leaves whatever the layout defines for that view.
        if (this.positiveText != null) {
            this.positiveButton.setText(this.positiveText);
        }
        if (this.messageText != null) {
            this.messageView.setText(this.messageText);
        }
        if (this.negativeText != null) {
            this.negativeButton.setText(this.negativeText);
        }
        if (this.hintText != null){
            this.hintView.setText(this.hintText);
        }
        if (this.imageResId != 0){
            this.hintImage.setBackgroundResource(this.imageResId);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // The callback runs before dismiss and gets the clicked view, so it can tell the two
        // buttons apart by id.
        this.callback.onViewClicked(v);
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_normal_layo);
        // A touch outside the dialog does not cancel it.
        this.setCanceledOnTouchOutside(false);
        initViews();
    }
}
