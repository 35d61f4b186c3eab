package com.iqiyi.cola.competitionroom.view;

import com.airbnb.epoxy.ae;
import com.airbnb.epoxy.ag;
import com.airbnb.epoxy.ah;
import com.airbnb.epoxy.ai;
import com.airbnb.epoxy.l;
import com.airbnb.epoxy.o;
import com.airbnb.epoxy.q;
import com.airbnb.epoxy.s;
import com.airbnb.epoxy.v;
import com.iqiyi.cola.R;

/**
 * Epoxy model for one rule row. Setters store values on RuleItemModel, and every setter calls g()
 * before it writes.
 */
public class CompetitionRuleItemView extends RuleItemModel
        implements v<RuleItemHolder>, CompetitionRuleItemViewBuilder {

    @Override
    public q a(long id) {
        // Both id overloads return this model, so id calls chain with the other setters.
        return setId(id);
    }

    @Override
    public q a(CharSequence idText) {
        return setIdText(idText);
    }

    @Override
    public CompetitionRuleItemViewBuilder withTitle(String title) {
        return setTitle(title);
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
        return setContent(content);
    }

    private ae<CompetitionRuleItemView, RuleItemHolder> boundListener;
    private ag<CompetitionRuleItemView, RuleItemHolder> unboundListener;
    private ai<CompetitionRuleItemView, RuleItemHolder> visibilityChangedListener;
    private ah<CompetitionRuleItemView, RuleItemHolder> visibilityStateChangedListener;

    // Creates the holder for this model
    @Override
    protected o j() {
        return newHolder();
    }

    @Override
    public void a(l epoxyController) {
        super.a(epoxyController);
        b(epoxyController);
    }

    @Override
    public void a(s modelToBind, RuleItemHolder object, int position) {
        a("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void a(RuleItemHolder object, int position) {
        // The bound listener runs before the during-bind check, so a change it makes falls inside
        // that check.
        if (boundListener != null) {
            boundListener.a(this, object, position);
        }

        a("The model was changed during the bind call.", position);
    }

    @Override
    public void b(RuleItemHolder object) {
        // The superclass unbinds first, and the listener then sees the holder after that.
        super.b(object);
        if (unboundListener != null) {
            unboundListener.a(this, object);
        }
    }

    @Override
    public void a(int position, RuleItemHolder object) {
        // The listener is told before the superclass. The visibility-state call below keeps the
        // same order.
        if (visibilityChangedListener != null) {
            visibilityChangedListener.a(this, object, position);
        }
        super.a(position, object);
    }

    @Override
    public void a(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, RuleItemHolder object) {
        if (visibilityStateChangedListener != null) {
            visibilityStateChangedListener.a(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.a(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
    }

    public CompetitionRuleItemView setTitle(String title) {
        g();
        this.title = title;
        return this;
    }

    public CompetitionRuleItemView setContent(String content) {
        g();
        this.content = content;
        return this;
    }

    public CompetitionRuleItemView setIsTop(boolean istop) {
        g();
        // The istop value is stored through setFirst and read back with isFirst.
        super.setFirst(istop);
        return this;
    }

    public CompetitionRuleItemView setId(long id) {
        // The id setters do not call g() here and leave that to super.a.
        super.a(id);
        return this;
    }

    public CompetitionRuleItemView setIdText(CharSequence idText) {
        super.a(idText);
        return this;
    }

    protected com.iqiyi.cola.competitionroom.view.RuleItemHolder newHolder() {
        return new RuleItemHolder();
    }

    // Layout used by this model
    @Override
    protected int d() {
        return R.layout.competition_home_rule_item;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof CompetitionRuleItemView)) return false;
        // Listeners count only as present or absent. Only title and content are compared, so two
        // rows that differ only in istop are equal. hashCode must use the same fields.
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
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (content != null ? !content.equals(that.content) : that.content != null) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // This uses the same fields as equals, so istop does not change the hash.
        int result = super.hashCode();
        result = 31 * result + (boundListener != null ? 1 : 0);
        result = 31 * result + (unboundListener != null ? 1 : 0);
        result = 31 * result + (visibilityChangedListener != null ? 1 : 0);
        result = 31 * result + (visibilityStateChangedListener != null ? 1 : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (content != null ? content.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // istop is printed even though equals ignores it.
        return "CompetitionRuleItemView_{"
                + "title=" + title
                + ", content=" + content
                + ", istop=" + isFirst()
                + "}" + super.toString();
    }
}
