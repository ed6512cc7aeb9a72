/*
 * Lists FsItemTb records, with an optional document-creation header at position 0 and an optional
 * footer after the data. Adapter positions are shifted past the header before the base class binds
 * a row, and bindItem fills in name, time, star, icon and the visibility of row extras. The
 * header's CreateEntryHolder hosts a pager of CreateDocPagerAdapter with dot indicators. Choosing
 * a shortcut maps its label to a document type, logs an analytics event and starts
 * CreateDocActivity.
 */
package app.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.AutoHeightViewPager;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;
import com.iflytek.sparkdoc.home.activity.CreateDocActivity;

import app.session.UserManager;
import app.util.ActivityTransitionUtils;
import app.util.Analytics;
import app.util.CommonUtils;
import app.util.DateTimeUtils;
import app.util.FileUtils2;
import app.util.StringUtils;

import io.realm.Realm;

import java.util.List;

public class FsListAdapter extends BaseFsListAdapter<FsItemTb> {
    /**
     * When true, one row is added at position 0 and every data row moves down by one.
     */
    public boolean showCreateHeader = false;
    /**
     * Chosen to differ from the base class's 0 (item) and 1 (footer) view types.
     */
    private static final int CREATE_VIEW_TYPE = 3;

    @Override
    public String getAdapterName() {
        return "FsListAdapter";
    }

    @Override
    public int getItemCount() {
        // For example, 4 items with both header and footer give 6 rows: header at 0, items at 1 to
        // 4, footer at 5.
        int count = getData().size();
        if (showFooter) count++;
        if (showCreateHeader) count++;
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // With a header the footer moves to contentSize + 1; for 4 items and a header that is
        // position 5, and without a header it is position 4.
        if (showFooter) {
            int contentSize = getData().size();
            if (showCreateHeader) {
                if (position == 0) return CREATE_VIEW_TYPE;
                if (position == contentSize + 1) return 1;
            } else {
                if (position == contentSize) return 1;
            }
            return 0;
        }
        // Without a footer only the header position needs a special type; every other position is
        // a data row.
        if (showCreateHeader && position == 0) return CREATE_VIEW_TYPE;
        return 0;
    }

    @Override
    public void setData(List<FsItemTb> data) {
        super.setData(data);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            int contentSize = getData().size();
            // Lists of two items or fewer get a different bottom tip string from longer lists.
            int tipString = contentSize <= 2 ? R.string.str_item_bottom_tip1 : R.string.str_item_bottom_tip;
            footerHolder.tipView.setText(tipString);
            return;
        }

        // The header needs no binding per position; its pager and indicators are set up once in
        // the holder's constructor.
        if (holder instanceof CreateEntryHolder) return;
        // The create header occupies position 0 when shown
        int dataIndex = showCreateHeader ? position - 1 : position;
        // The base class uses this shifted index both to fetch the item and in the click
        // callbacks, so listeners receive the data index, not the adapter position.
        super.onBindViewHolder(holder, dataIndex);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == CREATE_VIEW_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_create_view, parent, false);
            return new CreateEntryHolder(view);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void bindItem(FsItemTb item, FsItemHolder holder) {
        // Item belongs to a closed Realm: detach listeners and skip binding
        Realm realm = item.getRealm();
        // Only a non-null Realm that reports closed skips binding; otherwise binding goes ahead.
        if (realm != null && realm.isClosed()) {
            holder.itemView.setOnClickListener(null);
            holder.moreContainer.setOnClickListener(null);
            holder.starContainer.setOnClickListener(null);
            return;
        }

        Integer fileType = item.getFileType();
        // These views are reset to visible on every bind because a recycled holder may have been
        // hidden by an anonymous row earlier.
        holder.timeView.setVisibility(View.VISIBLE);
        holder.moreContainer.setVisibility(View.VISIBLE);
        if (showPcIcon) {
            // The PC marker shows only when docType is null and fileType is non-null and not 8;
            // for example, docType null with fileType 1 shows it, and fileType 8 hides it.
            holder.pcContainer.setVisibility(item.getDocType() != null || fileType == null || fileType == 8 ? View.GONE : View.VISIBLE);
        }

        // A fid containing "Anonymity" hides the more button, PC marker and time, overriding the
        // settings above.
        if (item.getFid().contains("Anonymity")) {
            holder.moreContainer.setVisibility(View.GONE);
            holder.pcContainer.setVisibility(View.GONE);
            holder.timeView.setVisibility(View.GONE);
        }

        String name = FileUtils2.getDocumentTitle(item.getDocType(), item.getName());
        // getEmptyText is a base-class hook; a non-empty result replaces the plain title,
        // otherwise the plain title is shown.
        CharSequence highlighted = getEmptyText(name);
        holder.nameView.setText(!StringUtils.isEmpty(highlighted) ? highlighted : name);
        boolean isGuest = UserManager.getInstance().isGuest();
        // Guests see the creation time and other users the modification time.
        Long time = isGuest ? item.getCreateTime() : item.getModifyTime();
        holder.timeView.setText(DateTimeUtils.friendlyDate(time));
        holder.starView.setBackgroundResource(item.isCollection() ? R.drawable.main_star_hi : R.drawable.main_star);
        // fileType 8 gets the ppt icon; null or any other value gets the note icon.
        if (fileType != null && fileType == 8) {
            holder.iconView.setImageResource(R.drawable.ic_fs_ppt);
        } else {
            holder.iconView.setImageResource(R.drawable.ic_fs_note);
        }
    }

    /**
     * Header row holding a paged set of creation shortcuts with a dot indicator under them.
     */
    public static class CreateEntryHolder extends RecyclerView.ViewHolder {
        public final Context context;
        public AutoHeightViewPager pager;
        public LinearLayout indicatorLayout;

        public CreateEntryHolder(@NonNull View itemView) {
            super(itemView);
            this.context = itemView.getContext();
            // Pager and indicator are looked up inside the ll_main_create container, not directly
            // on the item root.
            initViews(itemView.findViewById(R.id.ll_main_create));
        }

        public final void initViews(View root) {
            pager = root.findViewById(R.id.vp_main_create);
            indicatorLayout = root.findViewById(R.id.ll_main_create_indicatorLayout);
            // Two dots, matching CreateDocPagerAdapter.getCount(); buildIndicators marks the first
            // one active to match the pager's starting page.
            buildIndicators(2);

            pager.setAdapter(new CreateDocPagerAdapter(context, this::onCreateTypeSelected));
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageSelected(int pos) {
                    CreateEntryHolder.this.updateIndicator(pos);
                }
            });
        }

        public final void buildIndicators(int count) {
            indicatorLayout.removeAllViews();
            for (int i = 0; i < count; i++) {
                ImageView dot = new ImageView(context);
                dot.setImageResource(i == 0 ? R.drawable.shape_indicator_linear_active : R.drawable.shape_indicator_linear_inactive);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                // A 6dp right margin spaces the dots apart.
                lp.setMargins(0, 0, CommonUtils.dpToPx(6.0F), 0);
                dot.setLayoutParams(lp);
                indicatorLayout.addView(dot);
            }
        }

        public final void updateIndicator(int selectedIndex) {
            // Only the dot whose index equals selectedIndex is active; an index out of range
            // leaves all dots inactive.
            for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
                ImageView dot = (ImageView) indicatorLayout.getChildAt(i);
                dot.setImageResource(i == selectedIndex ? R.drawable.shape_indicator_linear_active : R.drawable.shape_indicator_linear_inactive);
            }
        }

        /**
         * Matches the label against the same string resources the pager used for its titles; a
         * label that matches none leaves docType empty, so nothing is logged or opened.
         */
        private void onCreateTypeSelected(String title) {
            String mainPoint = "";
            int labelId = -1;
            String docType = "";
            if (TextUtils.equals(title, context.getString(R.string.str_experience))) {
                mainPoint = "str_event_create_experience";
                labelId = R.string.str_event_create_experience;
                docType = "create_doc_experience_fragment";
            } else if (TextUtils.equals(title, context.getString(R.string.str_invite))) {
                mainPoint = "str_event_create_invite";
                labelId = R.string.str_event_create_invite;
                docType = "create_doc_invite_fragment";
            } else if (TextUtils.equals(title, context.getString(R.string.str_instruct))) {
                mainPoint = "str_event_create_instruct";
                labelId = R.string.str_event_create_instruct;
                docType = "create_doc_instruction_fragment";
            } else if (TextUtils.equals(title, context.getString(R.string.str_notification))) {
                mainPoint = "str_event_create_notification";
                labelId = R.string.str_event_create_notification;
                docType = "create_doc_notification_fragment";
            } else if (TextUtils.equals(title, context.getString(R.string.str_report))) {
                mainPoint = "str_event_create_report";
                labelId = R.string.str_event_create_report;
                docType = "create_doc_report_fragment";
            } else if (TextUtils.equals(title, context.getString(R.string.str_speaker))) {
                mainPoint = "str_event_create_speaker";
                labelId = R.string.str_event_create_speaker;
                docType = "create_doc_speaker_fragment";
            } else if (TextUtils.equals(title, context.getString(R.string.str_research_report))) {
                mainPoint = "str_event_create_research_report";
                labelId = R.string.str_event_create_research_report;
                docType = "create_doc_research_report_fragment";
            } else if (TextUtils.equals(title, context.getString(R.string.str_common_doc))) {
                mainPoint = "str_event_create_common_doc";
                labelId = R.string.str_event_create_common_doc;
                docType = "create_doc_common_doc_fragment";
            }

            if (StringUtils.isNotEmpty(docType)) {
                Analytics.trackEventSimple(mainPoint, labelId, "1.0.0");
                openCreateDoc(docType);
            }
        }

        public final void openCreateDoc(String type) {
            Intent intent = new Intent(context, CreateDocActivity.class);
            // CreateDocActivity receives the chosen type under the "key_doc_type" extra.
            intent.putExtra("key_doc_type", type);
            ActivityTransitionUtils.startActivityWithAnimation(context, intent);
        }
    }
}
