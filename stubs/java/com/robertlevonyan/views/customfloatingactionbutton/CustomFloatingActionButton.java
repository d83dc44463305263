// Stand-in for CustomFloatingActionButton by Robert Levonyan (not served): an image button whose fab clicks reach the listener.
package com.robertlevonyan.views.customfloatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

public class CustomFloatingActionButton extends ImageButton {

    public interface OnFabClickListener {
        void onFabClick(View view);
    }

    public CustomFloatingActionButton(Context context) {
        super(context);
    }

    public CustomFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFabClickListener(final OnFabClickListener listener) {
        if (listener == null) {
            setOnClickListener(null);
            return;
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onFabClick(view);
            }
        });
    }
}
