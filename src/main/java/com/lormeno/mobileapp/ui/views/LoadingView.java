package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lormeno.mobileapp.R;

/**
 * The footer of a PaginationListView while more items exist: a spinner.
 */
public class LoadingView extends LinearLayout {

    public LoadingView(Context context) {
        super(context);
        setId(R.id.loading_view);
        setGravity(Gravity.CENTER);
        addView(new ProgressBar(context));
    }
}
