/*
 * Describes a dismissible card with a title, an icon type and two labelled actions. Clicking a
 * button runs the matching PromptAction and passes it this prompt, and removeHighlightCard takes
 * the card out of its container view.
 */
package app.medicalid.profile.ui;

import android.view.View;
import android.view.ViewGroup;

import app.medicalid.R;

import androidx.transition.TransitionManager;

public class Prompt {

    /**
     * Settings for building a prompt. Only type and title are set by the constructor; the actions
     * and labels are assigned afterwards.
     */
    public static class PromptConfig {

        public String title;
        public PromptType type;
        public PromptAction primaryAction;
        public String primaryLabel;
        public PromptAction secondaryAction;
        public String secondaryLabel;

        public PromptConfig(PromptType type, String title) {
            this.title = title;
            this.type = type;
        }

    }

    public enum PromptType {
        INFORMATION(R.drawable.ic_info_black_36dp),
        QUESTION(R.drawable.ic_help_circle_black_36dp);

        /**
         * Drawable resource shown as the prompt's icon.
         */
        public int iconRes;

        PromptType(int res) {
            this.iconRes = res;
        }
    }

    public static abstract class PromptAction {
        public abstract void perform(Prompt prompt);
    }

    /**
     * The constructor does not set container or anchor. Until both are assigned,
     * removeHighlightCard does nothing.
     */
    public ViewGroup container;
    public ViewGroup anchor;

    public PromptType type;
    /**
     * Position of the card among container's children.
     */
    public int index;

    public String title;
    public PromptAction primaryAction;
    public String primaryLabel;
    public PromptAction secondaryAction;
    public String secondaryLabel;

    public Prompt(String title, PromptAction primaryAction, String primaryLabel, PromptAction secondaryAction, String secondaryLabel, PromptType type) {
        this.title = title;
        this.primaryAction = primaryAction;
        this.primaryLabel = primaryLabel;
        this.secondaryAction = secondaryAction;
        this.secondaryLabel = secondaryLabel;
        this.type = type;
    }

    public void removeHighlightCard() {
        // The child at index is removed only if it is tagged HIGHLIGHT_CARD. If a different view
        // sits at that index, the layout is left unchanged.
        if (container != null && anchor != null
        && container.getChildCount() > 0) {
            Object tag = container.getChildAt(index).getTag();
            if (tag != null && tag.equals("HIGHLIGHT_CARD")) {
                // A null transition means the default transition animates the removal.
                TransitionManager.beginDelayedTransition(container, null);
                container.removeViewAt(index);
            }
        }
    }

    public void onPrimaryClicked(View view) {
        primaryAction.perform(this);
    }

    public void onSecondaryClicked(View view) {
        secondaryAction.perform(this);
    }
}
