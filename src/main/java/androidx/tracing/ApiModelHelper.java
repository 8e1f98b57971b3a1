package androidx.tracing;

import android.app.job.JobInfo;
import android.content.res.loader.ResourcesLoader;
import android.net.Uri;
import android.view.ViewStructure;
import android.view.WindowInsets;
import android.view.autofill.AutofillId;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.navigation.NavigationBarItemView;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.textfield.TextInputLayout;

import dalvik.system.DelegateLastClassLoader;

/** Static wrappers around platform calls that need a newer API level. */
public final class ApiModelHelper {

    /**
     * Autofill calls need API 26.
     */
    public static AutofillId getAutofillId(TextInputLayout textInputLayout) {
        return textInputLayout.getAutofillId();
    }

    public static void setAppBarKeyboardNavigationCluster(AppBarLayout appBarLayout, boolean z) {
        appBarLayout.setKeyboardNavigationCluster(z);
    }

    public static void noop2() {
    }

    /**
     * Outline shadow colors need API 28. The int is an ARGB color.
     */
    public static void setBottomAppBarAmbientShadowColor(BottomAppBar bottomAppBar, int i) {
        bottomAppBar.setOutlineAmbientShadowColor(i);
    }

    public static void setNavigationItemDefaultFocusHighlightEnabled(NavigationBarItemView navigationBarItemView, boolean z) {
        navigationBarItemView.setDefaultFocusHighlightEnabled(z);
    }

    public static void provideAutofillStructure(TextInputLayout textInputLayout, ViewStructure viewStructure, int i) {
        textInputLayout.onProvideAutofillStructure(viewStructure, i);
    }

    public static void noop3() {
    }

    public static void setBottomAppBarSpotShadowColor(BottomAppBar bottomAppBar, int i) {
        bottomAppBar.setOutlineSpotShadowColor(i);
    }

    public static void noop() {
    }

    /**
     * ResourcesLoader exists only from API 30, so callers must check the SDK level before calling
     * this.
     */
    public static ResourcesLoader createResourcesLoader() {
        ResourcesLoader resourcesLoader = new ResourcesLoader();
        return resourcesLoader;
    }

    /**
     * TriggerContentUri needs API 24. The int holds flags such as FLAG_NOTIFY_FOR_DESCENDANTS.
     */
    public static JobInfo.TriggerContentUri createTriggerContentUri(Uri uri, int i) {
        JobInfo.TriggerContentUri triggerContentUri = new JobInfo.TriggerContentUri(uri, i);
        return triggerContentUri;
    }

    /**
     * Needs API 23. Returns null while the view is detached.
     */
    public static WindowInsets getRootWindowInsets(BaseTransientBottomBar.SnackbarBaseLayout snackbarBaseLayout) {
        return snackbarBaseLayout.getRootWindowInsets();
    }

    /**
     * DelegateLastClassLoader needs API 27. It searches the given path before asking the parent
     * loader, the reverse of the usual delegation order.
     */
    public static DelegateLastClassLoader createDelegateLastClassLoader(String str, ClassLoader classLoader) {
        DelegateLastClassLoader delegateLastClassLoader = new DelegateLastClassLoader(str, classLoader);
        return delegateLastClassLoader;
    }

}
