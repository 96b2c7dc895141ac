/*
 * Stand-in for the ShowCaseView guide library, which no reachable registry serves: a dimmed layer
 * over the activity that shows a title and a text at the target view. With DismissType.targetView,
 * a tap on the target runs the target's click, closes the guide and calls the listener; other
 * taps are swallowed.
 */
package smartdevelop.ir.eram.showcaseviewlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

public class GuideView extends FrameLayout {
    private final View target;
    private final DismissType dismissType;
    private final GuideListener listener;
    private final LinearLayout messageBox;

    private GuideView(Builder builder) {
        super(builder.context);
        target = builder.target;
        dismissType = builder.dismissType;
        listener = builder.listener;
        // The dimmed layer covers the target as well; the ShowCaseView library cuts the target out
        // of it and draws an indicator, which this stub does not.
        setBackgroundColor(Color.argb(170, 0, 0, 0));
        messageBox = new LinearLayout(builder.context);
        messageBox.setOrientation(LinearLayout.VERTICAL);
        messageBox.setBackgroundColor(Color.WHITE);
        messageBox.setPadding(24, 16, 24, 16);
        messageBox.addView(text(builder.title, builder.titleTextSize));
        messageBox.addView(text(builder.contentText, builder.contentTextSize));
        addView(messageBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView text(String value, int size) {
        TextView textView = new TextView(getContext());
        textView.setText(value);
        textView.setTextSize(size);
        textView.setTextColor(Color.BLACK);
        return textView;
    }

    public void show() {
        ViewGroup root = ((Activity) getContext()).getWindow().getDecorView().findViewById(android.R.id.content);
        root.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Gravity.center: the message is centred on the target, just below it
        Rect rect = targetRect();
        int x = Math.max(0, Math.min(rect.centerX() - messageBox.getWidth() / 2, getWidth() - messageBox.getWidth()));
        int y = rect.bottom + messageBox.getHeight() > getHeight() ? rect.top - messageBox.getHeight() : rect.bottom;
        messageBox.layout(x, y, x + messageBox.getWidth(), y + messageBox.getHeight());
    }

    private Rect targetRect() {
        int[] targetAt = new int[2];
        int[] ownAt = new int[2];
        target.getLocationInWindow(targetAt);
        getLocationInWindow(ownAt);
        int left = targetAt[0] - ownAt[0];
        int top = targetAt[1] - ownAt[1];
        return new Rect(left, top, left + target.getWidth(), top + target.getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Unless the dismiss type was set to targetView, no touch closes the guide, and every
        // touch is still swallowed by returning true.
        if (event.getAction() == MotionEvent.ACTION_UP && dismissType == DismissType.targetView
                && targetRect().contains((int) event.getX(), (int) event.getY())) {
            target.performClick();
            dismiss();
        }
        return true;
    }

    private void dismiss() {
        ((ViewGroup) getParent()).removeView(this);
        if (listener != null) {
            listener.onDismiss(target);
        }
    }

    public static class Builder {
        private final Context context;
        private View target;
        private String title;
        private String contentText;
        private int titleTextSize;
        private int contentTextSize;
        private DismissType dismissType;
        private GuideListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentText(String contentText) {
            this.contentText = contentText;
            return this;
        }

        public Builder setGuideListener(GuideListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The gravity is ignored; onLayout places the message the same way whatever is passed,
         * whereas the library also offers an automatic placement.
         */
        public Builder setGravity(Gravity gravity) {
            return this;
        }

        public Builder setDismissType(DismissType dismissType) {
            this.dismissType = dismissType;
            return this;
        }

        public Builder setTargetView(View target) {
            this.target = target;
            return this;
        }

        public Builder setContentTextSize(int size) {
            this.contentTextSize = size;
            return this;
        }

        public Builder setTitleTextSize(int size) {
            this.titleTextSize = size;
            return this;
        }

        public GuideView build() {
            return new GuideView(this);
        }
    }
}
