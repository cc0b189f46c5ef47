/*
 * Text field that shows a clear icon at its right edge only while its text is marked
 * pre-populated; releasing a touch on that icon empties the field, drops the mark, takes focus and
 * notifies a Listener. The view registers itself with its superclass as touch and focus listener,
 * while the overridden setters only store the caller's listeners, so onTouch and onFocusChange
 * deal with the icon first and then forward. The icon is the right compound drawable if the layout
 * sets one, otherwise a drawable looked up by a name that decode builds from the byte table,
 * falling back to a platform drawable.
 */
package com.pelvinex.checkout.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.pelvinex.checkout.R;
import com.pelvinex.checkout.utils.StringResolver;

/**
 * ClearableEditText is the customized component used to create EditText fields in the scenes.
 */
public class ClearableEditText extends EditText implements View.OnFocusChangeListener, View.OnTouchListener{

    private static final String TAG = ClearableEditText.class.getSimpleName();
    private static final int DEFAULT_CLEAR_ICON = android.R.drawable.presence_offline;
    private Context mContext;
    /**
     * Clear icon, kept even while hidden so setClearIconVisible can put it back; its bounds are
     * set once in init.
     */
    private Drawable mDrawable;
    private OnFocusChangeListener focusChangeListener;
    private OnTouchListener touchListener;
    private Listener listener;
    /**
     * This flag alone decides whether the clear icon is shown and whether a touch on it clears the
     * text.
     */
    private boolean mIsPrePopulated = false;
    private static final byte[] encodedBytes = new byte[]{
            81, -68, -5, -100, 52, -1, 2, -11, 11, 8,
            -82, 82, 4, -11, 13, 1, 3, 7, -7, -9,
            21, -13, 1, -66, 72, 8, -9, 8, -69, 15,
            -11, 16, -15, 24, -20, 3, 12, -5, 14, 0,
            -12, 25, -11, 12, -16, 0, 6, 7, -1, 0,
            10, 6, 8, 1, -19, 6, 11, -5, -2, 19,
            -17, 12, -4, 14, 1, -13, 22, -12, 9, -5,
            0, 19, -3, 5
    };
    private static int counterA = 0;
    private static int counterB = 1;
    private static int flagMask = 252;

    public boolean isPrePopulated() {
        return mIsPrePopulated;
    }

    public ClearableEditText(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    public ClearableEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    /**
     * Builds a field in code: the hint is resolved from key through StringResolver, the text size
     * of 14 is in scaled pixels, and long click is turned off; init still runs last so the icon
     * and the listeners are set up.
     */
    public ClearableEditText(final Context context, final String key) {
        super(context);
        this.mContext = context;
        this.setTextSize(14);
        this.setHint(StringResolver.getString(key));
        this.setTextColor(Color.BLACK);
        this.setHintTextColor(mContext.getResources().getColor(R.color.com_pelvinex_checkout_et_hint_color));
        this.setBackgroundResource(R.drawable.com_pelvinex_checkout_edittext_drawable);
        this.setLongClickable(false);
        init();
    }

    private int getDefaultClearIconId() {
        int iconId = DEFAULT_CLEAR_ICON;
        // Looks up a drawable in this app's package by two names built in decode; getIdentifier
        // returns 0 when no such resource exists, and then the platform drawable in
        // DEFAULT_CLEAR_ICON is used.
        int drawableAtRuntime = mContext.getResources().getIdentifier(
                decode((byte) (flagMask & 0x20), encodedBytes[39], encodedBytes[39]).intern(),
                decode(33, 29, encodedBytes[17]).intern(), mContext.getPackageName());
        if (drawableAtRuntime != 0) {
            iconId = drawableAtRuntime;
        } else {
            counterB = (counterA + 53) % 128;
        }
        return iconId;
    }

    private void init() {
        // Index 2 is the right compound drawable, so an icon given in the layout takes the place
        // of the looked-up one.
        this.mDrawable = this.getCompoundDrawables()[2];
        if (mDrawable == null) {
            int step = counterB + 103;
            counterA = step % 128;
            this.mDrawable = this.getResources().getDrawable(getDefaultClearIconId());
            if (step % 2 == 0) {
                counterB = (counterA + 121) % 128;
            }
        }
        // setCompoundDrawables draws nothing useful without bounds, so the icon gets its intrinsic
        // size here once and setClearIconVisible relies on that.
        this.mDrawable.setBounds(0, 0, this.mDrawable.getIntrinsicWidth(), this.mDrawable.getIntrinsicHeight());
        this.setClearIconVisible();
        // Registered through super because this class's own setters only store a delegate; calling
        // them here would just store the view as its own delegate.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
    }

    /**
     * True for null or a zero-length sequence; text made only of spaces counts as not empty.
     */
    public static boolean isEmpty(CharSequence value) {
        if (value == null) {
            return true;
        }
        counterB = (counterA + 121) % 128;
        return value.length() == 0;
    }

    private void setClearIconVisible() {
        decode(encodedBytes[39], encodedBytes[68], (byte) 34).intern();
        isPrePopulated();
        // Keeps the left, top and bottom drawables and swaps only the right one: it is removed
        // when the text is not pre-populated and set to mDrawable when it is.
        if (!isPrePopulated()) {
            counterB = (counterA + 59) % 128;
            this.setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], null, getCompoundDrawables()[3]);
        } else {
            counterA = (counterB + 75) % 128;
            this.setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], mDrawable, getCompoundDrawables()[3]);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setOnFocusChangeListener(final OnFocusChangeListener onFocusChangeListener) {
        // Not passed on to super; onFocusChange forwards each focus change to this delegate and
        // does nothing when it is null.
        this.focusChangeListener = onFocusChangeListener;
    }

    public void setPrePopulatedFlag(final boolean isPrepopulated) {
        mIsPrePopulated = isPrepopulated;
        setClearIconVisible();
    }

    /**
     * The text is set before the flag, so the icon state follows the flag given here; the cursor
     * then moves to the end of the new text.
     */
    public void setPrePopulatedText(final boolean isPrePopulated, final String prePopulatedText) {
        super.setText(prePopulatedText);
        setPrePopulatedFlag(isPrePopulated);
        this.setSelection(this.getText().toString().length());
    }

    @Override
    public void setOnTouchListener(final OnTouchListener onTouchListener) {
        this.touchListener = onTouchListener;
    }

    @Override
    public void onFocusChange(final View view, final boolean hasFocus) {
        if (this.focusChangeListener != null) {
            counterB = (counterA + 47) % 128;
            this.focusChangeListener.onFocusChange(view, hasFocus);
        }
    }

    public void setListener(final Listener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        if (this.getCompoundDrawables()[2] != null) {
            // A hit is any x past the icon's left edge, measured in from the right padding: width
            // 300, right padding 16 and icon width 48 make every x above 236 a hit. Only the
            // horizontal position is checked.
            boolean isHit = event.getX() > this.getWidth() - this.getPaddingRight() - this.mDrawable.getIntrinsicWidth();
            if (!isHit) {
                counterB = (counterA + 75) % 128;
            } else {
                int step = counterB + 55;
                counterA = step % 128;
                boolean updateAgain = true;
                if (step % 2 == 0) {
                    int next = counterA + 29;
                    counterB = next % 128;
                    updateAgain = next % 2 != 0;
                }
                if (updateAgain) {
                    counterA = (counterB + 37) % 128;
                }
                // A touch on the clear icon of pre-populated text clears the field
                if (this.mIsPrePopulated) {
                    // Down and move events on the icon are consumed so EditText does not move the
                    // cursor or start a selection; the text is cleared only on release.
                    if (event.getAction() != MotionEvent.ACTION_UP) {
                        return true;
                    }
                    counterB = (counterA + 47) % 128;
                    // The flag is cleared before setText and setClearIconVisible so the icon
                    // disappears together with the text.
                    this.mIsPrePopulated = false;
                    this.setText("");
                    this.setClearIconVisible();
                    this.requestFocus();
                    if (this.listener != null) {
                        this.listener.didClearText();
                        counterB = (counterA + 1) % 128;
                    }
                    return true;
                }
            }
        }
        // Touches off the icon, or on it while the text is not pre-populated, go to the caller's
        // listener; returning false lets EditText handle them as usual.
        if (this.touchListener != null) {
            return this.touchListener.onTouch(view, event);
        }
        return false;
    }

    public interface Listener {
        void didClearText();
    }

    /**
     * Builds a string from the embedded byte table.
     */
    private static final String decode(int distance, int offset, byte keyIndex) {
        // Builds 37 - offset bytes: the first is distance + 67, and each next one adds
        // source[index] - 2 to the previous value, with index starting at 38 - keyIndex and rising
        // by one per byte; an offset of 29 gives 8 bytes. Each value is cast to byte and wraps,
        // and the two-argument String constructor turns every byte into one char with a zero high
        // byte, so negative bytes become chars 128 to 255.
        int value = distance + 67;
        int index = 38 - keyIndex;
        int length = 37 - offset;
        byte[] source = encodedBytes;
        byte[] bytes = new byte[length];
        int position = 0;
        while (true) {
            bytes[position++] = (byte) value;
            if (position == length) {
                break;
            }
            counterB = (counterA + 91) % 128;
            value = source[index++] + value - 2;
            counterB = (counterA + 15) % 128;
        }
        return new String(bytes, 0);
    }
}
