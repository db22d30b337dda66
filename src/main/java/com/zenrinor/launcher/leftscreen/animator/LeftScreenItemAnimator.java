/*
 * Runs the left screen's card animations for a RecyclerView. animateAdd and animateRemove only
 * queue holders; runPendingAnimations then starts every queued slide at once, moving each holder
 * from a pending list into a running list. A holder leaves its running list when its slide ends or
 * when endAnimation cuts it short, and finish reports it to RecyclerView. Once all four lists are
 * empty, the animator reports itself idle.
 */
package com.zenrinor.launcher.leftscreen.animator;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * The left screen's cards: an added card slides in from the right and a removed one slides out to
 * the right, both with the given interpolator; moves and changes are shown at once.
 */
public class LeftScreenItemAnimator extends SimpleItemAnimator {
    private final Interpolator interpolator;
    /**
     * Pending lists are filled by animateAdd and animateRemove and drained by
     * runPendingAnimations; running lists hold holders whose slide has started but not yet been
     * reported finished.
     */
    private final List<RecyclerView.ViewHolder> pendingAdds = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> pendingRemoves = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> runningAdds = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> runningRemoves = new ArrayList<>();

    public LeftScreenItemAnimator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        // Parks the new card one root-view width to the right before it is drawn, so the later
        // slide to 0 brings it in from off-screen.
        holder.itemView.setTranslationX(holder.itemView.getRootView().getWidth());
        pendingAdds.add(holder);
        return true;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        pendingRemoves.add(holder);
        return true;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        // Reported finished at once and false returned, so RecyclerView schedules no
        // runPendingAnimations call for it and the view simply appears at its new place.
        dispatchMoveFinished(holder);
        return false;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                                 int fromLeft, int fromTop, int toLeft, int toTop) {
        dispatchChangeFinished(oldHolder, true);
        // The second dispatch is skipped when the change reuses one holder, so that holder is not
        // reported twice.
        if (newHolder != null && newHolder != oldHolder) {
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }

    @Override
    public void runPendingAnimations() {
        for (final RecyclerView.ViewHolder holder : pendingRemoves) {
            runningRemoves.add(holder);
            final View view = holder.itemView;
            view.animate().translationX(view.getWidth()).setInterpolator(interpolator)
                    .setDuration(getRemoveDuration()).withEndAction(new Runnable() {
                @Override
                public void run() {
                    // The translation is reset once the card has slid out, so the view is not
                    // shown shifted if RecyclerView reuses it.
                    view.setTranslationX(0);
                    finish(holder, false);
                }
            }).start();
        }
        for (final RecyclerView.ViewHolder holder : pendingAdds) {
            runningAdds.add(holder);
            holder.itemView.animate().translationX(0).setInterpolator(interpolator)
                    .setDuration(getAddDuration()).withEndAction(new Runnable() {
                @Override
                public void run() {
                    finish(holder, true);
                }
            }).start();
        }
        // The lists are cleared only after both loops, because clearing inside the loops would
        // change the lists being iterated.
        pendingRemoves.clear();
        pendingAdds.clear();
    }

    private void finish(RecyclerView.ViewHolder holder, boolean added) {
        // remove returns false when the holder was already reported, for example by endAnimation,
        // so nothing is dispatched a second time.
        if (added ? !runningAdds.remove(holder) : !runningRemoves.remove(holder)) {
            return;
        }
        if (added) {
            dispatchAddFinished(holder);
        } else {
            dispatchRemoveFinished(holder);
        }
        // After the last holder in any list is reported, RecyclerView hears that all animations
        // are over.
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
        // Cancelling skips the end action, so the translation reset and the dispatch below stand
        // in for it.
        item.itemView.animate().cancel();
        item.itemView.setTranslationX(0);
        if (pendingAdds.remove(item)) {
            dispatchAddFinished(item);
        } else if (pendingRemoves.remove(item)) {
            dispatchRemoveFinished(item);
        } else {
            // A running holder is told apart by runningAdds. For example, a holder in
            // runningRemoves gives false, and finish reports a remove. A holder in neither list
            // stops at finish's guard.
            finish(item, runningAdds.contains(item));
        }
    }

    @Override
    public void endAnimations() {
        // Each loop walks a copy because endAnimation removes the holder from the list being
        // walked.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingAdds)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingRemoves)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(runningAdds)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(runningRemoves)) {
            endAnimation(holder);
        }
        dispatchAnimationsFinished();
    }

    @Override
    public boolean isRunning() {
        return !pendingAdds.isEmpty() || !pendingRemoves.isEmpty() || !runningAdds.isEmpty()
                || !runningRemoves.isEmpty();
    }
}
