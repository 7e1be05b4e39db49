/*
 * Shows the account welcome dialog and the login tips fragment. openCreateAccountDialog first
 * hides any tips fragment, then shows a single WelcomeLoginFragment dialog under its tag and sends
 * a display stat. showTips shows the tips fragment found under its class-name tag, or puts a new
 * one in the container. The hide methods slide the tips view out and hide the fragment when the
 * animation ends. Tips transactions commit allowing state loss and keep the fragment in the
 * manager, so showTips can reveal it again.
 */
package com.calvevel.app.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calvevel.app.R;
import com.calvevel.app.stats.StatsBuilder;
import com.calvevel.app.useraccount.WelcomeLoginFragmentListener;
import com.calvevel.app.useraccount.ui.WelcomeLoginFragment;
import com.calvevel.app.useraccount.ui.WelcomeLoginTipsFragment;

public class WelcomeAccountHelper {
    
    public static final int ACCOUNT_LOGIN = 7000;
    public static final int ACCOUNT_SIGN_IN = 7001;
    
    /**
     * Opens the Welcome dialog fragment
     */
    public static void openCreateAccountDialog(final FragmentManager fragmentManager, final Context context) {
        // No origin and no listener are given to the dialog.
        openCreateAccountDialog(fragmentManager, context, null,null);
    }
    
    /**
     * Opens the Welcome dialog fragment
     */
    public static void openCreateAccountDialog(final FragmentManager fragmentManager, final Context context, final String origin, @Nullable final WelcomeLoginFragmentListener listener) {
        // The tag lookup keeps this to one dialog: showNow adds it at once, so that a second call in
        // the same UI turn finds it. If one already exists, no new one is shown and no display stat
        // is sent, but a given listener is still set on it.
        WelcomeLoginFragment welcomeFragment = (WelcomeLoginFragment) fragmentManager
                        .findFragmentByTag(WelcomeLoginFragment.DIALOG_TAG);
        if (welcomeFragment == null) {
            // Any tips fragment is hidden, with its slide-down animation, before the dialog
            // appears.
            hideUserAccountTipsFragment(fragmentManager, context);

            welcomeFragment = WelcomeLoginFragment.newInstanceAsDialog(origin);
            welcomeFragment.showNow(fragmentManager, WelcomeLoginFragment.DIALOG_TAG);

            new StatsBuilder().sendDisplayStat(R.id.page_popin_account_not_connected);
        }

        if(listener != null) {
            welcomeFragment.setListener(listener);
        }
    }

    public static void showTips(FragmentManager manager, @IdRes int containerId) {
        WelcomeLoginTipsFragment fragment = (WelcomeLoginTipsFragment) manager.findFragmentByTag(
                WelcomeLoginTipsFragment.class.getName());
        // Animations are set before show or replace so they apply to that operation.
        final FragmentTransaction transaction = manager.beginTransaction()
                          .setCustomAnimations(R.anim.cui_enter_from_bottom, R.anim.cui_exit_slide_down);
        // A fragment found under the tag but not added is not reused; a new instance replaces the
        // container's content.
        if (fragment != null && fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.replace(containerId, WelcomeLoginTipsFragment.newInstance(), WelcomeLoginTipsFragment.class.getName());
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Only forwards to hideTips.
     */
    public static void hideTipsFragment(FragmentManager fragmentManager, WelcomeLoginTipsFragment fragment) {
        hideTips(fragmentManager, fragment);
    }

    public static void hideTips(FragmentManager fragmentManager, WelcomeLoginTipsFragment fragment) {
        // hide, not remove, keeps the fragment and its tag in the manager for showTips.
        fragmentManager.beginTransaction()
                       .setCustomAnimations(R.anim.cui_enter_from_bottom, R.anim.cui_exit_slide_down)
                       .hide(fragment)
                       .commitAllowingStateLoss();
    }

    public static void hideUserAccountTipsFragment(final FragmentManager fragmentManager, Context context) {
        // Looked up by the same class-name tag showTips uses; with no tips fragment nothing
        // happens.
        final WelcomeLoginTipsFragment tipsFragment = (WelcomeLoginTipsFragment) fragmentManager.findFragmentByTag(WelcomeLoginTipsFragment.class.getName());
            if (tipsFragment != null) {
                Animation shrinkAnimation = AnimationUtils.loadAnimation(context, R.anim.cui_exit_slide_down);
                shrinkAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The hide transaction waits for the view animation to end, so the view
                        // stays visible while it slides out.
                        WelcomeAccountHelper.hideTipsFragment(fragmentManager, tipsFragment);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                View view = tipsFragment.getView();
                if (view != null) {
                    view.startAnimation(shrinkAnimation);
                } else {
                    // With no view to animate, the fragment is hidden at once.
                    WelcomeAccountHelper.hideTips(fragmentManager, tipsFragment);
                }
            }
    }

}
