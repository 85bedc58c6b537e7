/*
 * Colors an activity's status and navigation bars from color resources and picks light or dark bar
 * icons from each color's luminance. From Lollipop on, the window colors the bars itself. On
 * KitKat, the status bar is made translucent, a colored view of status-bar height is placed in the
 * decor view, and the content's child view groups are set to fit system windows.
 */
package com.transsion.passort.lib;

import android.content.Context;
import android.os.Build;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class StatusBarUtil {
    /**
     * Id given to the drawn status bar view, so a later call on KitKat finds and recolors it
     * instead of adding another.
     */
    public static int FAKE_STATUS_BAR_VIEW_ID = android.R.id.statusBarBackground;

    public static void setStatusBarColor(AppCompatActivity activity, int colorRes, int navColorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Translucent status must be cleared for setStatusBarColor to take effect.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup decorViewGroup = (ViewGroup) activity.getWindow().getDecorView();
            View fakeStatusBarView = decorViewGroup.findViewById(FAKE_STATUS_BAR_VIEW_ID);
            if (fakeStatusBarView != null) {
                if (fakeStatusBarView.getVisibility() == View.GONE) {
                    fakeStatusBarView.setVisibility(View.VISIBLE);
                }
                fakeStatusBarView.setBackgroundColor(activity.getResources().getColor(colorRes));
            } else {
                // No such view exists yet, so one sized to the status bar height is added.
                decorViewGroup.addView(createStatusBarView(activity,colorRes));
            }
            // Without fitting system windows, the content would be drawn under the translucent
            // bar.
            setRootView(activity);
        }

        int vis = activity.getWindow().getDecorView().getSystemUiVisibility();

        // A light background calls for dark icons through the light-status flag, which only takes
        // effect from API 23.
        if (isLightColor(activity.getResources().getColor(colorRes))) {
            vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setNavigationBarColor(activity.getResources().getColor(navColorRes));
        }
        // The navigation icon flag is set on every version but only takes effect from API 26,
        // while the navigation color itself is applied only from Lollipop.
        if (isLightColor(activity.getResources().getColor(navColorRes))) {
            vis |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        } else {
            vis &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(vis);
    }

    public static View createStatusBarView(AppCompatActivity activity, int colorRes) {
        // 绘制一个和状态栏一样高的矩形
        View statusBarView = new View(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,getStatusBarHeight(activity));
        statusBarView.setLayoutParams(layoutParams);
        statusBarView.setBackgroundColor(activity.getResources().getColor(colorRes));
        statusBarView.setId(FAKE_STATUS_BAR_VIEW_ID);
        return statusBarView;
    }

    /**
     * getIdentifier returns 0 when the platform dimension is missing, and getDimensionPixelSize
     * then throws Resources.NotFoundException.
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }

    /**
     * 让内容区域下的 ViewGroup 适配系统窗口并裁剪到内边距
     */
    public static void setRootView(AppCompatActivity activity) {
        ViewGroup rootView = activity.findViewById(android.R.id.content);
        int count = rootView.getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = rootView.getChildAt(i);
            if (childView instanceof ViewGroup) {
                childView.setFitsSystemWindows(true);
                ((ViewGroup) childView).setClipToPadding(true);
            }
        }
    }

    /**
     * 判断颜色是深色还是浅色
     *
     * @return true 浅色, false 深色
     */
    public static boolean isLightColor(int color) {
        // Relative luminance above 0.5 counts as light: white gives 1.0, while mid gray 0x808080
        // gives about 0.22 and counts as dark.
        return ColorUtils.calculateLuminance(color) > 0.5;
    }
}
