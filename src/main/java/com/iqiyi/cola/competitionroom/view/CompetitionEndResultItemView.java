/*
 * Holds one end-of-competition rank row as an Epoxy model: values live in fields of
 * CompetitionRankModel and are set through chained setters or through the with* methods of
 * CompetitionEndResultItemViewBuilder, each of which forwards to the matching setter. Once addTo
 * has registered the model with a controller, Epoxy's debug checks in handlePreBind and
 * handlePostBind expect its hashCode to stay as recorded, so equals, hashCode and the setters must
 * cover the same state. Bound, unbound and visibility listeners are called around the superclass
 * callbacks only when non-null. newHolder and getDefaultLayout supply the holder and the row
 * layout.
 */
package com.iqiyi.cola.competitionroom.view;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Epoxy model for one end-of-competition rank row. Builder and setter methods only store values on
 * CompetitionRankModel, and every setter calls onMutation() before it writes.
 */
public class CompetitionEndResultItemView extends CompetitionRankModel
        implements GeneratedModel<CompetitionRankHolder>, CompetitionEndResultItemViewBuilder {
    /**
     * Both id overloads return this concrete type rather than the builder, so a chain can continue
     * with any setter; the numeric form goes through setId and the text form through idText.
     */
    @Override
    public CompetitionEndResultItemView id(long id) {
        return setId(id);
    }

    @Override
    public CompetitionEndResultItemView id(CharSequence idText) {
        return idText(idText);
    }

    /**
     * Every with* method forwards to the setter for the same value and returns the result typed as
     * the builder, so callers that only hold the interface still pass through onMutation().
     */
    @Override
    public CompetitionEndResultItemViewBuilder withFriendStatus(int friendStatus) {
        return friendStatus(friendStatus);
    }

    @Override
    public CompetitionEndResultItemViewBuilder withOnAddFriendClick(Function0<Unit> onAddFriendClick) {
        return onAddFriendClick(onAddFriendClick);
    }

    @Override
    public CompetitionEndResultItemViewBuilder withTitle(String title) {
        return title(title);
    }

    @Override
    public CompetitionEndResultItemViewBuilder withMale(boolean male) {
        return male(male);
    }

    @Override
    public CompetitionEndResultItemViewBuilder withOnAgreeClick(Function0<Unit> onAgreeClick) {
        return onAgreeClick(onAgreeClick);
    }

    @Override
    public CompetitionEndResultItemViewBuilder withIdText(CharSequence idText) {
        return idText(idText);
    }

    @Override
    public CompetitionEndResultItemViewBuilder withAvatar(String avatar) {
        return avatar(avatar);
    }

    @Override
    public CompetitionEndResultItemViewBuilder withChampion(boolean champion) {
        return isChampion(champion);
    }

    @Override
    public CompetitionEndResultItemViewBuilder withOnRejectClick(Function0<Unit> onRejectClick) {
        return onRejectClick(onRejectClick);
    }

    @Override
    public CompetitionEndResultItemViewBuilder withNickname(String nickname) {
        return nickname(nickname);
    }

    @Override
    public CompetitionEndResultItemViewBuilder withIsSelf(boolean isSelf) {
        return isSelf(isSelf);
    }

    @Override
    public CompetitionEndResultItemViewBuilder withForce(String force) {
        return force(force);
    }

    @Override
    public CompetitionEndResultItemViewBuilder withAddFriendLoading(boolean addFriendLoading) {
        return addFriendLoading(addFriendLoading);
    }

    @Override
    public CompetitionEndResultItemViewBuilder withAgreedLoading(boolean agreedLoading) {
        return agreedLoading(agreedLoading);
    }

    @Override
    public CompetitionEndResultItemViewBuilder withShowEffect(boolean showEffect) {
        return showEffect(showEffect);
    }

    /**
     * All four listeners start as null. equals and hashCode look only at whether each one is set,
     * so two models that hold different listener instances still compare equal and hash alike.
     */
    private OnModelBoundListener<CompetitionEndResultItemView, CompetitionRankHolder> boundListener;
    private OnModelUnboundListener<CompetitionEndResultItemView, CompetitionRankHolder> unboundListener;
    private OnModelVisibilityStateChangedListener<CompetitionEndResultItemView, CompetitionRankHolder> visibilityChangedListener;
    private OnModelVisibilityChangedListener<CompetitionEndResultItemView, CompetitionRankHolder> visibilityStateChangedListener;

    // Creates the holder for this model
    @Override
    protected CompetitionRankHolder createNewHolder() {
        return newHolder();
    }

    @Override
    public void addTo(EpoxyController epoxyController) {
        super.addTo(epoxyController);
        // After the superclass has added the model, this lets Epoxy record the current hashCode.
        // The validate calls below compare against that value to detect changes made after adding.
        addWithDebugValidation(epoxyController);
    }

    @Override
    public void handlePreBind(EpoxyViewHolder modelToBind, CompetitionRankHolder object, int position) {
        // Runs before the holder is bound, and reports the given message with the position if the
        // model's hashCode no longer matches the value recorded in addTo.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void handlePostBind(CompetitionRankHolder object, int position) {
        // The bound listener runs after binding with the holder and position, and the check that
        // follows also catches setters that the listener or the bind itself called on this model.
        if (boundListener != null) {
            boundListener.onModelBound(this, object, position);
        }

        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public void unbind(CompetitionRankHolder object) {
        // The superclass unbind runs before the listener is told, which is the reverse of the
        // visibility callbacks below, where the listener is called first.
        super.unbind(object);
        if (unboundListener != null) {
            unboundListener.onModelUnbound(this, object);
        }
    }

    @Override
    public void onVisibilityStateChanged(int position, CompetitionRankHolder object) {
        if (visibilityChangedListener != null) {
            visibilityChangedListener.onVisibilityStateChanged(this, object, position);
        }
        super.onVisibilityStateChanged(position, object);
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, CompetitionRankHolder object) {
        // The visible percentages and pixel sizes reach the listener unchanged before the
        // superclass sees them.
        if (visibilityStateChangedListener != null) {
            visibilityStateChangedListener.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
    }

    /**
     * The setters below all follow the same pattern: onMutation() first, then the value, then this for
     * chaining.
     */
    public CompetitionEndResultItemView title(String title) {
        onMutation();
        // The four String fields are assigned directly and may be null; equals, hashCode and
        // toString each handle null without throwing.
        this.title = title;
        return this;
    }

    public CompetitionEndResultItemView avatar(String avatar) {
        onMutation();
        this.avatar = avatar;
        return this;
    }

    public CompetitionEndResultItemView nickname(String nickname) {
        onMutation();
        this.nickname = nickname;
        return this;
    }

    public CompetitionEndResultItemView force(String force) {
        onMutation();
        this.force = force;
        return this;
    }

    /**
     * From here on, values go through superclass setters and are read back through getters such as
     * getMale, so equals and hashCode compare whatever those accessors return.
     */
    public CompetitionEndResultItemView male(boolean male) {
        onMutation();
        super.setMale(male);
        return this;
    }

    public CompetitionEndResultItemView isChampion(boolean champion) {
        onMutation();
        super.setChampion(champion);
        return this;
    }

    public CompetitionEndResultItemView isSelf(boolean isself) {
        onMutation();
        super.setSelf(isself);
        return this;
    }

    public CompetitionEndResultItemView showEffect(boolean showEffect) {
        onMutation();
        super.setAnimate(showEffect);
        return this;
    }

    /**
     * The status is stored through setStatus with no range check, and hashCode adds it as a raw
     * int, so any value is accepted, negative ones included.
     */
    public CompetitionEndResultItemView friendStatus(int friendStatus) {
        onMutation();
        super.setStatus(friendStatus);
        return this;
    }

    public CompetitionEndResultItemView addFriendLoading(boolean addlaoding) {
        onMutation();
        super.setAddFriendLoading(addlaoding);
        return this;
    }

    public CompetitionEndResultItemView agreedLoading(boolean agreedloading) {
        onMutation();
        super.setAgreeLoading(agreedloading);
        return this;
    }

    /**
     * Callbacks take part in equals and hashCode through their own equals. A freshly created
     * lambda object on each build usually compares unequal to the previous one, so the model
     * differs and Epoxy rebinds the row.
     */
    public CompetitionEndResultItemView onAddFriendClick(Function0<Unit> onAddFriendClick) {
        onMutation();
        super.setOnItemClick(onAddFriendClick);
        return this;
    }

    public CompetitionEndResultItemView onAgreeClick(Function0<Unit> onAgreeClick) {
        onMutation();
        super.setOnDisagreeClick(onAgreeClick);
        return this;
    }

    public CompetitionEndResultItemView onRejectClick(Function0<Unit> onRejectClick) {
        onMutation();
        super.setOnAddFriendClick(onRejectClick);
        return this;
    }

    public CompetitionEndResultItemView setId(long id) {
        // Unlike the other setters, the id setters do not call onMutation() here and leave that to super.id.
        super.id(id);
        return this;
    }

    public CompetitionEndResultItemView idText(CharSequence idText) {
        // Epoxy derives the model's long id by hashing this text, so two rows built with the same
        // text get the same id.
        super.id(idText);
        return this;
    }

    protected com.iqiyi.cola.competitionroom.view.CompetitionRankHolder newHolder() {
        // Returns a fresh, unbound holder on every call; createNewHolder relies on it.
        return new CompetitionRankHolder();
    }

    // Layout used by this model
    @Override
    protected int getDefaultLayout() {
        return com.iqiyi.cola.R.layout.competition_end_rank_item;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof CompetitionEndResultItemView)) return false;
        // Superclass state is compared first, then the four strings null-safely, the seven flag
        // and status values through getters, and the three callbacks with equals. For example, a
        // nickname of null against "A" fails, while null against null passes.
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
        if (getMale() != that.getMale()) return false;
        if (getChampion() != that.getChampion()) return false;
        if (getSelf() != that.getSelf()) return false;
        if (getAnimate() != that.getAnimate()) return false;
        if (getStatus() != that.getStatus()) return false;
        if (getAddFriendLoading() != that.getAddFriendLoading()) return false;
        if (getAgreeLoading() != that.getAgreeLoading()) return false;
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
        int result = super.hashCode();
        // Folds in the same values as equals in the same order, multiplying by 31 at each step
        // with int overflow wrapping. Booleans and present listeners count as 1 and absent ones as
        // 0, so with all listeners null the first four steps turn the superclass hash h into h
        // times 31 to the fourth.
        result = 31 * result + (boundListener != null ? 1 : 0);
        result = 31 * result + (unboundListener != null ? 1 : 0);
        result = 31 * result + (visibilityChangedListener != null ? 1 : 0);
        result = 31 * result + (visibilityStateChangedListener != null ? 1 : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (avatar != null ? avatar.hashCode() : 0);
        result = 31 * result + (nickname != null ? nickname.hashCode() : 0);
        result = 31 * result + (force != null ? force.hashCode() : 0);
        result = 31 * result + (getMale() ? 1 : 0);
        result = 31 * result + (getChampion() ? 1 : 0);
        result = 31 * result + (getSelf() ? 1 : 0);
        result = 31 * result + (getAnimate() ? 1 : 0);
        result = 31 * result + (getStatus());
        result = 31 * result + (getAddFriendLoading() ? 1 : 0);
        result = 31 * result + (getAgreeLoading() ? 1 : 0);
        result = 31 * result + (getOnItemClick() != null ? getOnItemClick().hashCode() : 0);
        result = 31 * result + (getOnDisagreeClick() != null ? getOnDisagreeClick().hashCode() : 0);
        result = 31 * result + (getOnAddFriendClick() != null ? getOnAddFriendClick().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The listeners and the three callbacks are left out, and the superclass string follows
        // the closing brace.
        return "CompetitionEndResultItemView_{"
                + "title=" + title
                + ", avatar=" + avatar
                + ", nickname=" + nickname
                + ", force=" + force
                + ", male=" + getMale()
                + ", champion=" + getChampion()
                + ", isself=" + getSelf()
                + ", showeffect=" + getAnimate()
                + ", friendstatus=" + getStatus()
                + ", isaddfriendloading=" + getAddFriendLoading()
                + ", isagreddloading=" + getAgreeLoading()
                + "}" + super.toString();
    }
}
