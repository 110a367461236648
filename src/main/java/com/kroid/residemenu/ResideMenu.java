/*
 * Builds its own overlay views in the constructor: a full-size shade and a scrolling panel of nine
 * text entries, each tagged with its index. attachToActivity moves the activity's first content
 * child into this frame beneath both overlays and puts the frame in its place. openMenu and
 * closeMenu need that step, since they animate that child. openMenu sizes and places the panel,
 * scales the content around a pivot at the edge away from the panel and notifies the listener;
 * closeMenu undoes all of it. A click on an entry or on the shade closes the menu, and an entry
 * also runs its MasterAct_IWK screen action.
 */
package com.kroid.residemenu;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evrenex.iwaseet.R;
import com.landeTra.MasterAct_IWK;

/**
 * Side menu of MasterAct_IWK. It wraps the activity's layout; while open the layout is scaled
 * towards the far side, a panel of entries covers the freed side ("0" left, "1" right) and a tap
 * on the rest closes it. While closed, a horizontal swipe that starts at the edge of an enabled
 * side opens that side.
 */
public class ResideMenu extends FrameLayout implements View.OnClickListener {

    public static interface OnMenuListener {
        void openMenu();

        void closeMenu();
    }

    /**
     * An entry's index here becomes its tag and picks its case in onClick, so inserting a label
     * shifts the action of every label after it.
     */
    private static final int[] LABELS = {R.string.menu_home, R.string.slideINDIVIDUAL, R.string.slideCOMPANY,
            R.string.menu_auction, R.string.menu_offers, R.string.menu_post, R.string.menu_inbox,
            R.string.menu_search, R.string.menu_more};

    private View content;
    private final View shade;
    private final ScrollView panel;
    private OnMenuListener menuListener;
    /**
     * scaleValue is the content scale while open, and the panel takes the remaining width
     * fraction: 0.5 gives a panel half the screen wide. downX and downY hold the ACTION_DOWN point
     * for the swipe test.
     */
    private float scaleValue = 0.5f, downX, downY;
    private boolean opened, swipeLeft = true, swipeRight = true;
    /**
     * "0" or "1" while the current gesture started inside an enabled edge strip, null otherwise.
     */
    private String swipeSide;
    /**
     * edge is the strip width in pixels, 24 dp, so 72 px at density 3. slop is the system's
     * minimum travel before a move counts as a drag.
     */
    private final int edge, slop;

    public ResideMenu(Activity activity) {
        super(activity);
        float dp = getResources().getDisplayMetrics().density;
        edge = (int) (24 * dp);
        slop = ViewConfiguration.get(activity).getScaledTouchSlop();
        shade = new View(activity);
        // The shade has no tag, so in onClick its click only closes the menu.
        shade.setOnClickListener(this);
        shade.setVisibility(GONE);
        panel = new ScrollView(activity);
        panel.setBackgroundColor(ContextCompat.getColor(activity, R.color.app_primary_dark));
        panel.setVisibility(GONE);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(0, (int) (56 * dp), 0, 0);
        for (int i = 0; i < LABELS.length; i++) {
            TextView t = new TextView(activity);
            t.setText(LABELS[i]);
            t.setTextColor(Color.WHITE);
            t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            t.setPadding((int) (16 * dp), (int) (14 * dp), (int) (16 * dp), (int) (14 * dp));
            StateListDrawable bg = new StateListDrawable();
            bg.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(ContextCompat.getColor(activity, R.color.app_accent)));
            t.setBackground(bg);
            // The index tag that onClick's switch reads.
            t.setTag(i);
            t.setOnClickListener(this);
            list.addView(t, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        panel.addView(list);
    }

    /**
     * Call once, after the activity's layout is set and before openMenu or closeMenu, which use
     * content. The add order puts the shade above the content and the panel above the shade, so
     * the shade catches taps on the scaled layout but not on the entries.
     */
    public void attachToActivity(Activity activity) {
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        content = root.getChildAt(0);
        root.removeView(content);
        addView(content);
        addView(shade, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(panel);
        root.addView(this, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setMenuListener(OnMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    public void setSwipeDirectionDisable(String side) {
        setSwipe(side, false);
    }

    public void setSwipeDirectionEnable(String side) {
        setSwipe(side, true);
    }

    /**
     * Any side other than "1" is treated as left.
     */
    private void setSwipe(String side, boolean on) {
        if (side.equals("1"))
            swipeRight = on;
        else
            swipeLeft = on;
    }

    public boolean isOpened() {
        return opened;
    }

    /**
     * Needs attachToActivity and setMenuListener first, since it uses content and calls the
     * listener. Example: a 1080 px width and scaleValue 0.5 give a 540 px panel. For side "1" the
     * pivot is x 0, so the layout shrinks into the left half and the panel fills the right half.
     */
    public void openMenu(String side) {
        boolean right = side.equals("1");
        int w = getResources().getDisplayMetrics().widthPixels;
        panel.setLayoutParams(new LayoutParams((int) (w * (1 - scaleValue)), LayoutParams.MATCH_PARENT,
                right ? Gravity.RIGHT : Gravity.LEFT));
        content.setPivotX(right ? 0 : w);
        // A pivot at mid height keeps the shrunk layout centred vertically.
        content.setPivotY(content.getHeight() / 2f);
        content.animate().scaleX(scaleValue).scaleY(scaleValue).setDuration(250);
        shade.setVisibility(VISIBLE);
        panel.setVisibility(VISIBLE);
        opened = true;
        menuListener.openMenu();
    }

    public void closeMenu() {
        content.animate().scaleX(1f).scaleY(1f).setDuration(250);
        shade.setVisibility(GONE);
        panel.setVisibility(GONE);
        opened = false;
        menuListener.closeMenu();
    }

    @Override
    public void onClick(View v) {
        // Closing comes first, so any click, on an entry or on the shade, leaves the menu closed
        // before the screen changes.
        closeMenu();
        if (v.getTag() == null)
            return;
        // Relies on the static activity reference having been set.
        MasterAct_IWK m = MasterAct_IWK.tempMaster;
        switch ((Integer) v.getTag()) {
            case 0: m.fireHomeK(); break;
            case 1: m.fireIndividualK(); break;
            case 2: m.fireCompanyK(); break;
            case 3: m.fireAuctionK(); break;
            case 4: m.fireOffersK(); break;
            // The post screen is opened with the "sale" argument.
            case 5: m.fireAddPostK("sale"); break;
            case 6: m.fireInboxKD(); break;
            case 7: m.fireSearch_MenuKD(); break;
            case 8: m.fireMoreK(false); break;
        }
    }

    /**
     * Sees every touch before the wrapped layout. An edge swipe of an enabled side cancels the
     * touch for the layout and opens that side.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Swipes are checked only while closed; when open, touches go straight to the shade and
        // the panel.
        if (!opened) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = ev.getX();
                downY = ev.getY();
                // The left strip is tested first, so a touch that falls in both strips on a very
                // narrow view picks left.
                swipeSide = swipeLeft && downX < edge ? "0" : swipeRight && downX > getWidth() - edge ? "1" : null;
            } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && swipeSide != null) {
                // The sign flip makes dx the travel away from the starting edge on either side. A
                // right-edge start at x 1070 that moves to 1000 gives dx 70.
                float dx = (ev.getX() - downX) * (swipeSide.equals("0") ? 1 : -1);
                // Opens only when the drag passes the slop and is more horizontal than vertical,
                // so vertical scrolls near an edge stay with the layout.
                if (dx > slop && dx > Math.abs(ev.getY() - downY)) {
                    // A copy marked ACTION_CANCEL tells the wrapped views the gesture has ended,
                    // so they drop their half-handled touch. The copy is recycled once dispatched.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    openMenu(swipeSide);
                    // Cleared so the rest of this gesture cannot open the menu again.
                    swipeSide = null;
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
