/*
 * Holds one rule row's title, content and top flag as an Epoxy model built on RuleItemModel. The
 * values are set either through chained setters or through the with* methods of
 * CompetitionRuleItemViewBuilder, which forward to those setters. After addTo registers the model,
 * Epoxy's debug checks in handlePreBind and handlePostBind compare its hashCode against the value
 * recorded when it was added, so state should change only before that point. Listeners are called
 * only when non-null, and newHolder and getDefaultLayout supply the holder and layout.
 */
package com.iqiyi.cola.competitionroom.view;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.iqiyi.cola.R;

/**
 * Epoxy model for one rule row. Setters store values on RuleItemModel, and every setter calls onMutation()
 * before it writes.
 */
public class CompetitionRuleItemView extends RuleItemModel
        implements GeneratedModel<RuleItemHolder>, CompetitionRuleItemViewBuilder {

    /**
     * Each with* method returns the setter's result typed as the builder. withIsTop and withIdText
     * go to setIsTop and setIdText, and the builder offers no numeric id.
     */
    @Override
    public CompetitionRuleItemViewBuilder withTitle(String title) {
        return title(title);
    }

    @Override
    public CompetitionRuleItemViewBuilder withIsTop(boolean istop) {
        return setIsTop(istop);
    }

    @Override
    public CompetitionRuleItemViewBuilder withIdText(CharSequence idText) {
        return setIdText(idText);
    }

    @Override
    public CompetitionRuleItemViewBuilder withContent(String content) {
        return content(content);
    }

    /**
     * These listeners stay null unless set, and each callback below checks for null before calling
     * one.
     */
    private OnModelBoundListener<CompetitionRuleItemView, RuleItemHolder> boundListener;
    private OnModelUnboundListener<CompetitionRuleItemView, RuleItemHolder> unboundListener;
    private OnModelVisibilityStateChangedListener<CompetitionRuleItemView, RuleItemHolder> visibilityChangedListener;
    private OnModelVisibilityChangedListener<CompetitionRuleItemView, RuleItemHolder> visibilityStateChangedListener;

    // Creates the holder for this model
    @Override
    protected RuleItemHolder createNewHolder() {
        return newHolder();
    }

    @Override
    public void addTo(EpoxyController epoxyController) {
        super.addTo(epoxyController);
        // After the superclass adds the model, Epoxy records its current hashCode so that the
        // validate calls below can detect later changes.
        addWithDebugValidation(epoxyController);
    }

    @Override
    public void handlePreBind(EpoxyViewHolder modelToBind, RuleItemHolder object, int position) {
        // Runs before binding, and reports the message with the position if the hashCode differs
        // from the value recorded in addTo.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void handlePostBind(RuleItemHolder object, int position) {
        if (boundListener != null) {
            // The listener runs after binding, and the check that follows also catches changes the
            // listener or the bind made to this model.
            boundListener.onModelBound(this, object, position);
        }

        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public void unbind(RuleItemHolder object) {
        // The superclass unbind runs before the listener is told, while the visibility callbacks
        // below notify the listener first.
        super.unbind(object);
        if (unboundListener != null) {
            unboundListener.onModelUnbound(this, object);
        }
    }

    @Override
    public void onVisibilityStateChanged(int position, RuleItemHolder object) {
        if (visibilityChangedListener != null) {
            visibilityChangedListener.onVisibilityStateChanged(this, object, position);
        }
        super.onVisibilityStateChanged(position, object);
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, RuleItemHolder object) {
        if (visibilityStateChangedListener != null) {
            visibilityStateChangedListener.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
    }

    public CompetitionRuleItemView title(String title) {
        onMutation();
        // Strings are assigned directly and may be null; equals, hashCode and toString all handle
        // null.
        this.title = title;
        return this;
    }

    public CompetitionRuleItemView content(String content) {
        onMutation();
        this.content = content;
        return this;
    }

    public CompetitionRuleItemView setIsTop(boolean istop) {
        // The top flag is stored through setFirst and read back with getFirst, which equals,
        // hashCode and toString use.
        onMutation();
        super.setFirst(istop);
        return this;
    }

    public CompetitionRuleItemView setId(long id) {
        // The id setters do not call onMutation() here and leave that to super.id.
        super.id(id);
        return this;
    }

    public CompetitionRuleItemView setIdText(CharSequence idText) {
        // Epoxy turns this text into the model's long id by hashing it, so equal texts give equal
        // ids.
        super.id(idText);
        return this;
    }

    protected com.iqiyi.cola.competitionroom.view.RuleItemHolder newHolder() {
        // Returns a fresh, unbound holder on every call.
        return new RuleItemHolder();
    }

    // Layout used by this model
    @Override
    protected int getDefaultLayout() {
        return R.layout.competition_home_rule_item;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof CompetitionRuleItemView)) return false;
        // Listeners count only as present or absent. Title, content and istop are compared.
        // hashCode must use the same fields.
        if (!super.equals(o)) return false;
        CompetitionRuleItemView that = (CompetitionRuleItemView) o;
        if ((boundListener == null) != (that.boundListener == null))
            return false;
        if ((unboundListener == null) != (that.unboundListener == null))
            return false;
        if ((visibilityChangedListener == null) != (that.visibilityChangedListener == null))
            return false;
        if ((visibilityStateChangedListener == null) != (that.visibilityStateChangedListener == null))
            return false;
        // Title and content are compared null-safely, so null matches only null.
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (content != null ? !content.equals(that.content) : that.content != null) return false;
        if (getFirst() != that.getFirst()) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // This uses the same fields as equals, istop included.
        int result = super.hashCode();
        // Each step multiplies by 31, with int overflow wrapping. With all listeners null, the
        // first four steps turn the superclass hash h into h times 31 to the fourth.
        result = 31 * result + (boundListener != null ? 1 : 0);
        result = 31 * result + (unboundListener != null ? 1 : 0);
        result = 31 * result + (visibilityChangedListener != null ? 1 : 0);
        result = 31 * result + (visibilityStateChangedListener != null ? 1 : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (content != null ? content.hashCode() : 0);
        result = 31 * result + (getFirst() ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // istop is printed along with title and content.
        return "CompetitionRuleItemView_{"
                + "title=" + title
                + ", content=" + content
                + ", istop=" + getFirst()
                + "}" + super.toString();
    }
}
