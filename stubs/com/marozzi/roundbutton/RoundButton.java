// Stand-in for the round button library, which no registry here serves: a plain button
// that shows its state as its text, with only the members that the app calls.
package com.marozzi.roundbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class RoundButton extends Button {
    public enum ResultState { SUCCESS }

    public RoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAnimation() {
        setText("WORKING");
    }

    public void setResultState(ResultState state) {
        setText(state.name());
    }
}
