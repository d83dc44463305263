/*
 * Resolves themes and colors for media-router UI from the attributes of a context's theme.
 * getThemeStyle picks one of four MediaRouter styles from two tests: whether the theme is light,
 * and whether white on colorPrimary reaches a 3.0 contrast ratio. The context methods wrap the
 * caller's context in ContextThemeWrapper layers built from that choice. applySliderColor reads
 * the Integer tag that applyHeaderColors stores, so the header must be colored first.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.app.MediaRouteVolumeSlider;
import android.support.v7.mediarouter.R;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;

public final class MediaRouterThemes {

    public static Context getMediaRouterThemedContext(Context context) {
        int themeId = getThemeStyle(context);
        Context contextThemeWrapper = new ContextThemeWrapper(context, themeId);
        // Resolved through the wrapper, so a mediaRouteTheme set by the chosen style adds a second
        // wrapper on top. When the attribute is missing, the first wrapper is returned unchanged.
        int mediaRouteTheme = resolveThemeAttribute(contextThemeWrapper, R.attr.mediaRouteTheme);
        if (mediaRouteTheme != 0) {
            contextThemeWrapper = new ContextThemeWrapper(contextThemeWrapper, mediaRouteTheme);
        }

        return contextThemeWrapper;
    }

    public static Context getDialogThemedContext(Context context, int parentTheme, boolean isAlertDialog) {
        int dialogThemeId = parentTheme;
        // A parentTheme of 0 falls back to the context's dialogTheme, or to alertDialogTheme when
        // isAlertDialog is true.
        if (parentTheme == 0) {
            dialogThemeId = resolveThemeAttribute(
                context,
                !isAlertDialog ?
                    android.support.v7.appcompat.R.attr.dialogTheme :
                    android.support.v7.appcompat.R.attr.alertDialogTheme
            );
        }

        Context contextThemeWrapper = new ContextThemeWrapper(context, dialogThemeId);
        int mediaRouteTheme = resolveThemeAttribute(contextThemeWrapper, R.attr.mediaRouteTheme);
        if (mediaRouteTheme != 0) {
            // The style is chosen from the dialog-themed wrapper, so the light test and contrast
            // test use the dialog theme's attributes.
            int themeId = getThemeStyle(contextThemeWrapper);
            contextThemeWrapper = new ContextThemeWrapper(contextThemeWrapper, themeId);
        }

        return contextThemeWrapper;
    }

    public static int getMediaRouterThemeId(Context context) {
        int mediaRouteTheme = resolveThemeAttribute(context, R.attr.mediaRouteTheme);
        // Returns the mediaRouteTheme resource when the theme defines one, and otherwise the
        // computed style.
        if (mediaRouteTheme == 0) {
            mediaRouteTheme = getThemeStyle(context);
        }

        return mediaRouteTheme;
    }

    public static int resolveThemeAttribute(Context context, int themeAttr) {
        TypedValue value = new TypedValue();
        // A result of 0 means the attribute did not resolve to a resource, and callers test for
        // that value.
        return context.getTheme().resolveAttribute(themeAttr, value, true) ? value.resourceId : 0;
    }

    public static float getDisabledAlpha(Context context) {
        TypedValue value = new TypedValue();
        return context.getTheme()
            .resolveAttribute(android.R.attr.disabledAlpha, value, true) ?
            value.getFloat() :
            0.5f;
    }

    public static int getForegroundColor(Context context, int themeId) {
        // A contrast of 3.0 is the cut-off. For example, if white on colorPrimary measures 4.5,
        // white is returned; if it measures 2.0, the other constant is returned. A themeId of 0
        // makes resolveColor read only the context's own theme.
        return ColorUtils.calculateContrast(
            Color.WHITE,
            resolveColor(context, themeId, android.support.v7.appcompat.R.attr.colorPrimary)
        ) >= 3.0 ? Color.WHITE : 0xDE000000;
    }

    public static int getPrimaryOrAccentColor(Context context) {
        int primary = resolveColor(context, 0, android.support.v7.appcompat.R.attr.colorPrimary);
        int background = resolveColor(context, 0, android.R.attr.colorBackground);
        // Uses colorAccent when colorPrimary has less than 3.0 contrast against colorBackground.
        // The accent itself is not checked.
        return ColorUtils.calculateContrast(primary, background) < 3.0 ?
            resolveColor(context, 0, android.support.v7.appcompat.R.attr.colorAccent) :
            primary;
    }

    public static void applyHeaderColors(Context context, View colorAccentView, View colorPrimaryView, boolean emphasizedColor) {
        int primary = resolveColor(context, 0, android.support.v7.appcompat.R.attr.colorPrimary);
        int primaryDark = resolveColor(context, 0, android.support.v7.appcompat.R.attr.colorPrimaryDark);
        // With emphasis on and the non-white foreground, the accent view becomes white and the
        // primary view takes colorPrimary instead of colorPrimaryDark.
        if (emphasizedColor && (getForegroundColor(context, 0) == 0xDE000000)) {
            primaryDark = primary;
            primary = Color.WHITE;
        }

        colorAccentView.setBackgroundColor(primary);
        colorPrimaryView.setBackgroundColor(primaryDark);
        // The tags hold the colors as boxed Integers. applySliderColor casts infoView's tag back,
        // so that view must have been colored here first.
        colorAccentView.setTag(primary);
        colorPrimaryView.setTag(primaryDark);
    }

    public static void applySliderColor(Context context, MediaRouteVolumeSlider sliderView, View infoView) {
        int color = getForegroundColor(context, 0);
        // A foreground that is not fully opaque is blended over the info view's tag color before
        // the slider uses it.
        if (Color.alpha(color) != 255) {
            color = ColorUtils.compositeColors(color, (Integer)infoView.getTag());
        }

        sliderView.setColor(color);
    }

    private static boolean isLightTheme(Context context) {
        TypedValue isLightTheme = new TypedValue();
        return context.getTheme()
            .resolveAttribute(android.support.v7.appcompat.R.attr.isLightTheme, isLightTheme, true) && isLightTheme.data != 0;
    }

    private static int resolveColor(Context context, int themeId, int attr) {
        int resolvedColor = 0;
        // A nonzero themeId is read first. A result of 0 counts as not found and falls through to
        // the context theme, which uses the referenced color resource if there is one and the raw
        // data otherwise.
        if (themeId != 0) {
            TypedArray a = context.obtainStyledAttributes(
                themeId,
                new int[]{attr}
            );
            resolvedColor = a.getColor(0, 0);
            a.recycle();
            if (resolvedColor != 0) {
                return resolvedColor;
            }
        }

        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        if (value.resourceId != 0) {
            resolvedColor = context.getResources().getColor(value.resourceId);
        } else {
            resolvedColor = value.data;
        }

        return resolvedColor;
    }

    /**
     * Light theme with non-white foreground gives Light, and light with white gives
     * Light_DarkControlPanel. Dark with non-white foreground gives LightControlPanel, and dark
     * with white gives the base MediaRouter style.
     */
    private static int getThemeStyle(Context context) {
        int themeId;
        if (isLightTheme(context)) {
            if (getForegroundColor(context, 0) == 0xDE000000) {
                themeId = R.style.Theme_MediaRouter_Light;
            } else {
                themeId = R.style.Theme_MediaRouter_Light_DarkControlPanel;
            }
        } else {
            if (getForegroundColor(context, 0) == 0xDE000000) {
                themeId = R.style.Theme_MediaRouter_LightControlPanel;
            } else {
                themeId = R.style.Theme_MediaRouter;
            }
        }

        return themeId;
    }
}
