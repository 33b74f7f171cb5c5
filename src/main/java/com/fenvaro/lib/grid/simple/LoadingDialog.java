/*
 * A title-less dialog using the progress theme; its content is inflated from the progress layout
 * when the dialog is created, and touches outside it do not dismiss it.
 */
package com.fenvaro.lib.grid.simple;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

public class LoadingDialog extends Dialog {
    private Context context;
    private LayoutInflater inflater;

    public LoadingDialog(Context context) {
        super(context, R.style.ProgressDialogTheme);
        this.context = context;
        // Window features must be requested before content is set, and the content is set later,
        // in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(context);
        setContentView(inflater.inflate(R.layout.progress_dialog, null));
    }

    @Override
    public View onCreatePanelView(int featureId) {
        return super.onCreatePanelView(featureId);
    }

}
