/*
 * Stand-in for the SlidingMenu library (not served by any registry): a content view with a menu
 * behind it on the left and a secondary menu on the right. Showing a menu slides the content
 * aside to reveal it; a tap on the content while a menu shows closes it and tells the closed
 * listener. Touch dragging and shadows are not drawn.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SlidingMenu extends ViewGroup {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    public interface OnClosedListener {
        void onClosed();
    }

    private static final int CONTENT = 0;
    private static final int MENU = 1;
    private static final int SECONDARY = 2;

    private View content;
    private View menu;
    private View secondaryMenu;
    private int showing = CONTENT;
    private int mode = LEFT;
    private int behindWidth;
    private int behindOffset;
    private OnClosedListener onClosedListener;

    public SlidingMenu(Context context) {
        super(context);
    }

    public void setContent(View view) {
        content = replace(content, view);
        updateVisibility();
    }

    public void setMenu(View view) {
        menu = replace(menu, view);
        updateVisibility();
    }

    public View getMenu() {
        return menu;
    }

    public void setSecondaryMenu(View view) {
        secondaryMenu = replace(secondaryMenu, view);
        updateVisibility();
    }

    public View getSecondaryMenu() {
        return secondaryMenu;
    }

    private View replace(View old, View view) {
        if (old != null) {
            removeView(old);
        }
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view);
        if (content != null && view != content) {
            content.bringToFront();
        }
        return view;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * The touch mode is ignored in this stub, so the content can never be dragged; in the library
     * it chooses where a drag may open the menu: the margin, the full screen or nowhere.
     */
    public void setTouchModeAbove(int touchMode) {
    }

    /**
     * Shadows are never drawn in this stub and the three shadow setters ignore their argument,
     * unlike the library, which draws the given shadow beside the content.
     */
    public void setShadowDrawable(int resId) {
    }

    public void setSecondaryShadowDrawable(int resId) {
    }

    public void setShadowWidthRes(int resId) {
    }

    /**
     * The scale is ignored here, so the menu does not scroll with the content as it does in the
     * library.
     */
    public void setBehindScrollScale(float scale) {
    }

    public void setBehindWidthRes(int resId) {
        behindWidth = getResources().getDimensionPixelSize(resId);
        behindOffset = 0;
        requestLayout();
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        behindWidth = 0;
        requestLayout();
    }

    public void setOnClosedListener(OnClosedListener listener) {
        onClosedListener = listener;
    }

    /** True while the left or the right menu shows. */
    public boolean isMenuShowing() {
        return showing != CONTENT;
    }

    public boolean isSecondaryMenuShowing() {
        return showing == SECONDARY;
    }

    public void showMenu() {
        showMenu(true);
    }

    /**
     * The animate flag is ignored in this stub: the content jumps aside at once, where the library
     * slides it.
     */
    public void showMenu(boolean animate) {
        show(MENU);
    }

    public void showSecondaryMenu() {
        showSecondaryMenu(true);
    }

    public void showSecondaryMenu(boolean animate) {
        if (mode != LEFT) {
            show(SECONDARY);
        }
    }

    public void showContent() {
        showContent(true);
    }

    public void showContent(boolean animate) {
        boolean wasShowing = isMenuShowing();
        show(CONTENT);
        if (wasShowing && onClosedListener != null) {
            onClosedListener.onClosed();
        }
    }

    public void toggle() {
        toggle(true);
    }

    public void toggle(boolean animate) {
        if (isMenuShowing()) {
            showContent(animate);
        } else {
            showMenu(animate);
        }
    }

    private void show(int which) {
        showing = which;
        updateVisibility();
        requestLayout();
    }

    private void updateVisibility() {
        if (menu != null) {
            menu.setVisibility(showing == MENU ? VISIBLE : GONE);
        }
        if (secondaryMenu != null) {
            secondaryMenu.setVisibility(showing == SECONDARY ? VISIBLE : GONE);
        }
    }

    private int menuWidth(int width) {
        return behindWidth > 0 ? Math.min(behindWidth, width) : Math.max(0, width - behindOffset);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A tap on the content beside an open menu closes the menu instead of reaching the content.
        if (isMenuShowing() && content != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            if (x >= content.getLeft() && x < content.getRight()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isMenuShowing() && event.getAction() == MotionEvent.ACTION_UP) {
            showContent(true);
        }
        return isMenuShowing();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        int side = MeasureSpec.makeMeasureSpec(menuWidth(width), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(child == content ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY) : side, exactHeight);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int side = menuWidth(width);
        if (menu != null && menu.getVisibility() != GONE) {
            menu.layout(0, 0, side, height);
        }
        if (secondaryMenu != null && secondaryMenu.getVisibility() != GONE) {
            secondaryMenu.layout(width - side, 0, width, height);
        }
        if (content != null) {
            int offset = showing == MENU ? side : showing == SECONDARY ? -side : 0;
            content.layout(offset, 0, offset + width, height);
        }
    }
}
