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

/**
 * Epoxy model for one end-of-competition rank row. Builder and setter methods only store values on
 * CompetitionRankModel, and every setter calls g() before it writes.
 */
public class CompetitionEndResultItemView extends CompetitionRankModel
        implements v<CompetitionRankHolder>, CompetitionEndResultItemViewBuilder {
    @Override
    public q a(long id) {
        // Both id overloads return this model, so id calls can sit in the same chain as the other
        // setters.
        return setId(id);
    }

    @Override
    public q a(CharSequence idText) {
        return setIdText(idText);
    }

    @Override
    public CompetitionEndResultItemViewBuilder withFriendStatus(int friendStatus) {
        return setFriendStatus(friendStatus);
    }

    @Override
    public CompetitionEndResultItemViewBuilder withOnAddFriendClick(g.f.a.a_2<g.s> onAddFriendClick) {
        return setOnAddFriendClick(onAddFriendClick);
    }

    @Override
    public CompetitionEndResultItemViewBuilder withTitle(String title) {
        return setTitle(title);
    }

    @Override
    public CompetitionEndResultItemViewBuilder withMale(boolean male) {
        return setMale(male);
    }

    @Override
    public CompetitionEndResultItemViewBuilder withOnAgreeClick(g.f.a.a_2<g.s> onAgreeClick) {
        return setOnAgreeClick(onAgreeClick);
    }

    @Override
    public CompetitionEndResultItemViewBuilder withIdText(CharSequence idText) {
        return setIdText(idText);
    }

    @Override
    public CompetitionEndResultItemViewBuilder withAvatar(String avatar) {
        return setAvatar(avatar);
    }

    @Override
    public CompetitionEndResultItemViewBuilder withChampion(boolean champion) {
        return setChampion(champion);
    }

    @Override
    public CompetitionEndResultItemViewBuilder withOnRejectClick(g.f.a.a_2<g.s> onRejectClick) {
        return setOnRejectClick(onRejectClick);
    }

    @Override
    public CompetitionEndResultItemViewBuilder withNickname(String nickname) {
        return setNickname(nickname);
    }

    @Override
    public CompetitionEndResultItemViewBuilder withIsSelf(boolean isSelf) {
        return setIsSelf(isSelf);
    }

    @Override
    public CompetitionEndResultItemViewBuilder withForce(String force) {
        return setForce(force);
    }

    @Override
    public CompetitionEndResultItemViewBuilder withAddFriendLoading(boolean addFriendLoading) {
        return setAddFriendLoading(addFriendLoading);
    }

    @Override
    public CompetitionEndResultItemViewBuilder withAgreedLoading(boolean agreedLoading) {
        return setAgreedLoading(agreedLoading);
    }

    @Override
    public CompetitionEndResultItemViewBuilder withShowEffect(boolean showEffect) {
        return setShowEffect(showEffect);
    }

    private ae<CompetitionEndResultItemView, CompetitionRankHolder> boundListener;
    private ag<CompetitionEndResultItemView, CompetitionRankHolder> unboundListener;
    private ai<CompetitionEndResultItemView, CompetitionRankHolder> visibilityChangedListener;
    private ah<CompetitionEndResultItemView, CompetitionRankHolder> visibilityStateChangedListener;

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
    public void a(s modelToBind, CompetitionRankHolder object, int position) {
        // Passes the message for a change made between being added and being bound, together with
        // the position.
        a("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void a(CompetitionRankHolder object, int position) {
        // The bound listener runs before the during-bind check, so a change it makes falls inside
        // that check.
        if (boundListener != null) {
            boundListener.a(this, object, position);
        }

        a("The model was changed during the bind call.", position);
    }

    @Override
    public void b(CompetitionRankHolder object) {
        // The superclass unbinds first, and the listener then sees the holder after that.
        super.b(object);
        if (unboundListener != null) {
            unboundListener.a(this, object);
        }
    }

    @Override
    public void a(int position, CompetitionRankHolder object) {
        // The listener is told before the superclass handles the visibility change. The same order
        // holds for the visibility-state call below.
        if (visibilityChangedListener != null) {
            visibilityChangedListener.a(this, object, position);
        }
        super.a(position, object);
    }

    @Override
    public void a(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, CompetitionRankHolder object) {
        if (visibilityStateChangedListener != null) {
            visibilityStateChangedListener.a(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.a(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
    }

    /**
     * The setters below all follow the same pattern: g() first, then the value, then this for
     * chaining.
     */
    public CompetitionEndResultItemView setTitle(String title) {
        g();
        this.title = title;
        return this;
    }

    public CompetitionEndResultItemView setAvatar(String avatar) {
        g();
        this.avatar = avatar;
        return this;
    }

    public CompetitionEndResultItemView setNickname(String nickname) {
        g();
        this.nickname = nickname;
        return this;
    }

    public CompetitionEndResultItemView setForce(String force) {
        g();
        this.force = force;
        return this;
    }

    public CompetitionEndResultItemView setMale(boolean male) {
        g();
        super.updateMale(male);
        return this;
    }

    public CompetitionEndResultItemView setChampion(boolean champion) {
        g();
        super.updateChampion(champion);
        return this;
    }

    public CompetitionEndResultItemView setIsSelf(boolean isself) {
        g();
        super.setSelf(isself);
        return this;
    }

    public CompetitionEndResultItemView setShowEffect(boolean showEffect) {
        g();
        super.setAnimate(showEffect);
        return this;
    }

    public CompetitionEndResultItemView setFriendStatus(int friendStatus) {
        g();
        super.setStatus(friendStatus);
        return this;
    }

    public CompetitionEndResultItemView setAddFriendLoading(boolean addlaoding) {
        g();
        super.updateAddFriendLoading(addlaoding);
        return this;
    }

    public CompetitionEndResultItemView setAgreedLoading(boolean agreedloading) {
        g();
        super.setAgreeLoading(agreedloading);
        return this;
    }

    public CompetitionEndResultItemView setOnAddFriendClick(g.f.a.a_2<g.s> onAddFriendClick) {
        g();
        // The add-friend callback is stored with setOnItemClick and read back through
        // getOnItemClick.
        super.setOnItemClick(onAddFriendClick);
        return this;
    }

    public CompetitionEndResultItemView setOnAgreeClick(g.f.a.a_2<g.s> onAgreeClick) {
        g();
        // The agree callback is stored with setOnDisagreeClick and read back through
        // getOnDisagreeClick.
        super.setOnDisagreeClick(onAgreeClick);
        return this;
    }

    public CompetitionEndResultItemView setOnRejectClick(g.f.a.a_2<g.s> onRejectClick) {
        g();
        // The reject callback is stored with updateOnAddFriendClick and read back through
        // getOnAddFriendClick.
        super.updateOnAddFriendClick(onRejectClick);
        return this;
    }

    public CompetitionEndResultItemView setId(long id) {
        // Unlike the other setters, the id setters do not call g() here and leave that to super.a.
        super.a(id);
        return this;
    }

    public CompetitionEndResultItemView setIdText(CharSequence idText) {
        super.a(idText);
        return this;
    }

    protected com.iqiyi.cola.competitionroom.view.CompetitionRankHolder newHolder() {
        return new CompetitionRankHolder();
    }

    // Layout used by this model
    @Override
    protected int d() {
        return com.iqiyi.cola.R.layout.competition_end_rank_item;
    }

    /**
     * The four listeners count only as present or absent, so swapping one listener for another
     * keeps the models equal. Callbacks are compared with their own equals, so a fresh instance
     * that does not override equals makes the models differ. Any field added here must also go
     * into hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof CompetitionEndResultItemView)) return false;
        if (!super.equals(o)) return false;
        CompetitionEndResultItemView that = (CompetitionEndResultItemView) o;
        if ((boundListener == null) != (that.boundListener == null))
            return false;
        if ((unboundListener == null) != (that.unboundListener == null))
            return false;
        if ((visibilityChangedListener == null) != (that.visibilityChangedListener == null))
            return false;
        if ((visibilityStateChangedListener == null) != (that.visibilityStateChangedListener == null))
            return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (avatar != null ? !avatar.equals(that.avatar) : that.avatar != null) return false;
        if (nickname != null ? !nickname.equals(that.nickname) : that.nickname != null) return false;
        if (force != null ? !force.equals(that.force) : that.force != null) return false;
        if (isMale() != that.isMale()) return false;
        if (isChampion() != that.isChampion()) return false;
        if (isSelf() != that.isSelf()) return false;
        if (isAnimate() != that.isAnimate()) return false;
        if (getStatus() != that.getStatus()) return false;
        if (isAddFriendLoading() != that.isAddFriendLoading()) return false;
        if (isAgreeLoading() != that.isAgreeLoading()) return false;
        if (getOnItemClick() != null ? !getOnItemClick().equals(that.getOnItemClick()) : that.getOnItemClick() != null)
            return false;
        if (getOnDisagreeClick() != null ? !getOnDisagreeClick().equals(that.getOnDisagreeClick()) : that.getOnDisagreeClick() != null)
            return false;
        if (getOnAddFriendClick() != null ? !getOnAddFriendClick().equals(that.getOnAddFriendClick()) : that.getOnAddFriendClick() != null)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // This uses the same fields as equals, with listeners hashed only as present (1) or absent
        // (0), so equal models always hash alike.
        int result = super.hashCode();
        result = 31 * result + (boundListener != null ? 1 : 0);
        result = 31 * result + (unboundListener != null ? 1 : 0);
        result = 31 * result + (visibilityChangedListener != null ? 1 : 0);
        result = 31 * result + (visibilityStateChangedListener != null ? 1 : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (avatar != null ? avatar.hashCode() : 0);
        result = 31 * result + (nickname != null ? nickname.hashCode() : 0);
        result = 31 * result + (force != null ? force.hashCode() : 0);
        result = 31 * result + (isMale() ? 1 : 0);
        result = 31 * result + (isChampion() ? 1 : 0);
        result = 31 * result + (isSelf() ? 1 : 0);
        result = 31 * result + (isAnimate() ? 1 : 0);
        result = 31 * result + (getStatus());
        result = 31 * result + (isAddFriendLoading() ? 1 : 0);
        result = 31 * result + (isAgreeLoading() ? 1 : 0);
        result = 31 * result + (getOnItemClick() != null ? getOnItemClick().hashCode() : 0);
        result = 31 * result + (getOnDisagreeClick() != null ? getOnDisagreeClick().hashCode() : 0);
        result = 31 * result + (getOnAddFriendClick() != null ? getOnAddFriendClick().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Callbacks and listeners are left out, so two models can print the same text and still
        // not be equal.
        return "CompetitionEndResultItemView_{"
                + "title=" + title
                + ", avatar=" + avatar
                + ", nickname=" + nickname
                + ", force=" + force
                + ", male=" + isMale()
                + ", champion=" + isChampion()
                + ", isself=" + isSelf()
                + ", showeffect=" + isAnimate()
                + ", friendstatus=" + getStatus()
                + ", isaddfriendloading=" + isAddFriendLoading()
                + ", isagreddloading=" + isAgreeLoading()
                + "}" + super.toString();
    }
}
