/*
 * Holds one banner's data: an id, a numeric tag, a clickable flag, an image URL, an action string
 * and a closable flag, kept in public fields that setters also write. Equality, hashing and the
 * text form all use id, tag, clickable, pictureUrl and action, so two banners that differ only in
 * closeAble compare equal. The mask constructor fills in defaults and backs the no-argument
 * constructor.
 */
package app.util;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

import java.util.Objects;

public final class CommonBanner extends BaseVo {

    public String id;

    /**
     * 对象携带数据标识
     */
    public Long tag;

    /**
     * 是否可点击
     */
    public boolean clickable;

    public String pictureUrl;

    public String action;

    /** Whether the user may close the banner (DtoNewBanner.closeAble). */
    public Boolean closeAble;

    public final void setCloseAble(Boolean closeAble) {
        this.closeAble = closeAble;
    }

    public final String getAction() {
        return action;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CommonBanner)) {
            return false;
        }
        CommonBanner that = (CommonBanner) other;
        // Each reference field is compared with Objects.equals, so two null ids count as equal and
        // a null never throws; clickable is a primitive and is compared with !=.
        if (!Objects.equals(this.id, that.id)) {
            return false;
        }
        if (!Objects.equals(this.tag, that.tag)) {
            return false;
        }
        if (this.clickable != that.clickable) {
            return false;
        }
        if (!Objects.equals(this.pictureUrl, that.pictureUrl)) {
            return false;
        }
        if (!Objects.equals(this.action, that.action)) {
            return false;
        }
        return true;
    }

    public final boolean isClickable() {
        return clickable;
    }

    public final String getPictureUrl() {
        return pictureUrl;
    }

    public final Long getTag() {
        return tag;
    }

    public final void setAction(String action) {
        this.action = action;
    }

    public final void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public final void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public final String getId() {
        return id;
    }

    public final void setTag(Long tag) {
        this.tag = tag;
    }

    @Override
    public int hashCode() {
        // id, pictureUrl and action may be null here, as equals also accepts nulls.
        int result = Objects.hashCode(this.id) * 31;
        Long l = this.tag;
        // Folds the fields in the same order equals checks them, multiplying by 31 between steps,
        // so equal banners hash alike; with every reference field null and clickable true the
        // running value goes 0, 0, 1, 31, 961, giving 961.
        return ((((((result + (l == null ? 0 : l.hashCode())) * 31) + (this.clickable ? 1 : 0)) * 31) + Objects.hashCode(this.pictureUrl)) * 31) + Objects.hashCode(this.action);
    }

    public final void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "CommonBanner(id=" + this.id + ", tag=" + this.tag + ", clickable=" + this.clickable + ", pictureUrl=" + this.pictureUrl + ", action=" + this.action + ")";
    }


    public CommonBanner(String id, Long tag, boolean clickable, String pictureUrl, String action) {
        super();
        this.id = id;
        this.tag = tag;
        this.clickable = clickable;
        this.pictureUrl = pictureUrl;
        this.action = action;
    }

    // mask 的每一位表示对应参数使用默认值
    public CommonBanner(String id, Long tag, boolean clickable, String pictureUrl, String action, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // With mask 31 (1+2+4+8+16) every argument is replaced, giving id "", tag null, clickable
        // false, pictureUrl "" and action ""; mask 2 alone keeps the passed values but sets tag to
        // null. The marker argument is not read.
        this((mask & 1) != 0 ? "" : id, (mask & 2) != 0 ? null : tag, (mask & 4) != 0 ? false : clickable, (mask & 8) != 0 ? "" : pictureUrl, (mask & 16) != 0 ? "" : action);
    }

    public CommonBanner() {
        // Mask 31 discards all the passed nulls, so a new banner has empty strings rather than
        // nulls for id, pictureUrl and action; no constructor sets closeAble, so it stays null.
        this(null, null, false, null, null, 31, null);
    }
}
