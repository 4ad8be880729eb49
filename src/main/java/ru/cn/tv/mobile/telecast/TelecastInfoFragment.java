/*
 * Shows one telecast's title, start time and expandable description, the contractor that supplies
 * it, and a list of telecasts from a related rubric. Ids given to the public setters are kept in
 * fields and passed to the view model in onCreate, and the view model answers through three
 * observed cursors. The header view is inflated here but never added to this fragment's own
 * layout. It is handed to a child list fragment, which shows it above its rows, and that child is
 * replaced each time a related rubric result arrives.
 */
package ru.cn.tv.mobile.telecast;

import android.animation.ObjectAnimator;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Calendar;

import ru.cn.api.catalogue.replies.Rubric;
import ru.cn.api.provider.TvContentProviderContract;
import ru.cn.api.tv.replies.Telecast;
import ru.cn.mvvm.view.ViewModels;
import ru.cn.tv.mobile.telecasts.TelecastsListFragment;
import ru.cn.utils.MaskTransformation;
import ru.cn.utils.Utils;
import ru.onlain.tv.mobile.moe.R;

public class TelecastInfoFragment extends Fragment {
    private TelecastInfoViewModel viewModel;

    private View headerView;
    private View contractorWrapper;
    private ImageView contractorImage;
    private TextView contractorName;
    private View telecastInfoWrapper;
    private TextView telecastTitle;
    private TextView telecastTime;
    private TextView telecastDescription;
    private ImageView expandIndicator;
    /**
     * True while the description is expanded to 50 lines; toggleDescription reads it to pick which
     * way to switch.
     */
    private boolean expand;
    private TextView relatedRubricTitle;
    private TextView noScheduleText;

    private View progress;

    /**
     * Last rubric delivered by the view model, or null when the telecast has none.
     */
    private Rubric relatedRubric;
    /**
     * Both ids may be set before onCreate creates the view model, so they are kept here and passed
     * on in onCreate.
     */
    private long contractorId;
    private long telecastId;
    private TelecastsListFragment.OnTelecastSelectedListener listener;
    /**
     * Current child list fragment; null until the first related rubric result arrives, then
     * replaced on every later one.
     */
    private TelecastsListFragment list;

    public Rubric getRelatedRubric() {
        return relatedRubric;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Observers are registered before any view is inflated. LiveData calls a lifecycle owner's
        // observers only once it is started, which comes after onCreateView has bound the views
        // they touch.
        viewModel = ViewModels.get(this, TelecastInfoViewModel.class);
        viewModel.contractor().observe(this, this::setContractor);
        viewModel.telecast().observe(this, this::setTelecast);
        viewModel.relatedRubric().observe(this, this::setRelatedRubric);

        // Passes on the ids stored by setters called before the view model existed.
        // setTelecast(long) stops after informing the view model here, because the fragment is not
        // visible yet.
        viewModel.setContractor(contractorId);
        setTelecast(telecastId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent because it is not part of this fragment's layout;
        // setRelatedRubric gives it to the child list as its header.
        headerView = inflater.inflate(R.layout.layout_fragment_telecast_info_header, null);

        contractorWrapper = headerView.findViewById(R.id.contractor_wrapper);
        contractorImage = (ImageView) headerView.findViewById(R.id.contractor_image);
        contractorName = (TextView) headerView.findViewById(R.id.contractor_name);

        telecastInfoWrapper = headerView.findViewById(R.id.telecast_info_wrapper);
        telecastTitle = (TextView) headerView.findViewById(R.id.telecast_title);
        telecastTime = (TextView) headerView.findViewById(R.id.telecast_time);
        telecastDescription = (TextView) headerView.findViewById(R.id.telecast_description);
        expandIndicator = (ImageView) headerView.findViewById(R. id.expand_indicator);

        // Tapping either the description or the arrow toggles between 3 and 50 lines.
        View.OnClickListener ocl = view -> this.toggleDescription();
        telecastDescription.setOnClickListener(ocl);
        expandIndicator.setOnClickListener(ocl);

        relatedRubricTitle = (TextView) headerView.findViewById(R.id.related_rubric_title);
        noScheduleText = (TextView) headerView.findViewById(R.id.no_schedule_for_channel_text);

        return inflater.inflate(R.layout.layout_fragment_telecast_info, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // noScheduleText lives in the header and stays hidden until showNoScheduleText is called.
        hideNoScheduleText();

        progress = view.findViewById(R.id.progress);
    }

    private void setContractor(Cursor cursor) {
        // An empty contractor result hides the whole contractor block.
        if (cursor.getCount() == 0) {
            contractorWrapper.setVisibility(View.GONE);
            return;
        }

        cursor.moveToFirst();

        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        // A contractor with _id 2 is hidden the same way as an empty result.
        if (id == 2) {
            contractorWrapper.setVisibility(View.GONE);
            return;
        }

        contractorWrapper.setVisibility(View.VISIBLE);

        String brandName = cursor.getString(cursor.getColumnIndex("brand_name"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String image = cursor.getString(cursor.getColumnIndex("image"));

        String contractorText = String.format(getContext().getString(R.string.telecast_channels_contractor), brandName, name);
        this.contractorName.setText(contractorText);

        // With no image the bundled logo is shown. Otherwise Picasso fits and masks the remote
        // logo and shows a placeholder while it loads.
        if (image != null) {
            RequestCreator creator = Picasso.with(getActivity()).load(image);
            creator.fit();
            creator.transform(new MaskTransformation(getActivity(), R.drawable.mask_channel_logo));
            creator.placeholder(R.drawable.channel_logo_placeholder);

            creator.into(this.contractorImage);
        } else {
            this.contractorImage.setImageResource(R.drawable.channel_logo);
        }
    }

    private void setTelecast(Cursor cursor) {
        // The progress shown by setTelecast(long) is hidden on every result, empty or not.
        progress.setVisibility(View.GONE);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            Telecast telecast = Telecast.fromJson(cursor.getString(cursor.getColumnIndex("data")));

            String title = telecast.title;
            String description = telecast.description;
            long time = telecast.date.toSeconds();

            Calendar calendar = Utils.getCalendar();
            // The telecast date is in seconds and Calendar takes milliseconds, e.g. 1,500,000,000
            // s becomes 1,500,000,000,000 ms; time is a long, so the product does not overflow.
            calendar.setTimeInMillis(1000 * time);

            telecastInfoWrapper.setVisibility(View.VISIBLE);

            this.telecastTitle.setText(title);
            this.telecastDescription.setText(description);
            // Each new telecast starts collapsed at 3 lines with no animation, which also resets
            // the arrow and the expand flag.
            this.hideDescription(0);

            String timeString = Utils.format(calendar, "d MMMM, HH:mm");
            this.telecastTime.setText(timeString);
        } else {
            telecastInfoWrapper.setVisibility(View.GONE);
        }
    }

    public void setContractor(long contractorId) {
        this.contractorId = contractorId;

        // Before onCreate the id is only stored; onCreate passes it on.
        if (this.viewModel == null) {
            return;
        }

        viewModel.setContractor(contractorId);

        // An id of 0 hides the contractor block at once instead of waiting for a cursor.
        if (contractorId == 0) {
            contractorWrapper.setVisibility(View.GONE);
        }
    }

    public void setListener(TelecastsListFragment.OnTelecastSelectedListener listener) {
        this.listener = listener;

        // The stored listener is given to lists created later in setRelatedRubric; a list that
        // already exists gets it here.
        if (this.list != null) {
            this.list.setOnSelectedListener(this.listener);
        }
    }

    public void setTelecast(long telecastId) {
        this.telecastId = telecastId;

        if (this.viewModel == null) {
            return;
        }

        viewModel.setTelecast(telecastId);

        // While the fragment is not visible only the view model is updated, and the view reset
        // below is skipped.
        if (!isVisible()) {
            return;
        }

        // Hides the rubric title and clears the old related rows so they do not show while the new
        // telecast loads; the title comes back through the list's load listener.
        relatedRubricTitle.setVisibility(View.GONE);
        if (list != null) {
            list.setListAdapter(null);
        }

        // A zero or negative id hides the info block; otherwise progress stays visible until
        // setTelecast(Cursor) hides it.
        if (telecastId <= 0) {
            telecastInfoWrapper.setVisibility(View.GONE);
        } else {
            progress.setVisibility(View.VISIBLE);
        }
    }

    private void setRelatedRubric(Cursor cursor) {
        Rubric rubric = null;
        // A null or empty cursor gives a null rubric, which still rebuilds the child list.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            rubric = Rubric.fromJson(cursor.getString(cursor.getColumnIndex("data")));
        }

        setRelatedRubric(rubric);
    }

    private void setRelatedRubric(Rubric rubric) {
        this.relatedRubric = rubric;

        if (this.relatedRubric != null) {
            this.relatedRubricTitle.setText(relatedRubric.title);

            LongSparseArray<String> filters = relatedRubric.defaultFilter();

            // The child list loads the rubric's items through a content URI built from the rubric
            // id and its default filters.
            this.list = TelecastsListFragment.newInstance(TvContentProviderContract.rubricItemsUri(relatedRubric.id, filters));
            this.list.setOnSelectedListener(listener);
            // The rubric title appears only when the list reports a load, which it does only for a
            // non-empty page.
            this.list.setOnLoadListener(() -> relatedRubricTitle.setVisibility(View.VISIBLE));
        } else {
            // Without a rubric an empty list fragment with no URI is used, so the header with the
            // telecast info still has a host.
            this.list = new TelecastsListFragment();
        }

        // Must be set before the child's onViewCreated runs, because it adds the header only if
        // one is set by then.
        this.list.setHeaderView(this.headerView);

        FragmentTransaction tran = getChildFragmentManager().beginTransaction();
        // replace keeps a single child list in the container.
        tran.replace(R.id.related_rubric_container, this.list);
        tran.commit();
    }

    private void toggleDescription() {
        if (expand) {
            hideDescription(200);
        } else {
            showDescription(200);
        }
    }

    private void showDescription(int animDuration) {
        // Below Jelly Bean the change is made at once. An ObjectAnimator given one target value
        // reads the start value through getMaxLines, which TextView has only from that level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            animDuration = 0;
        }

        if (animDuration == 0) {
            telecastDescription.setMaxLines(50);
        } else {
            // Animates maxLines from its current value to 50, e.g. over 200 ms when called from
            // toggleDescription.
            ObjectAnimator.ofInt(telecastDescription, "maxLines", 50).setDuration(animDuration).start();
        }

        expandIndicator.setImageResource(R.drawable.collapse_arrow);
        expand = true;
    }

    /**
     * Public so callers can collapse the description; a duration of 0 applies the 3-line limit at
     * once.
     */
    public void hideDescription(int animDuration) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            animDuration = 0;
        }

        if (animDuration == 0) {
            telecastDescription.setMaxLines(3);
        } else {
            ObjectAnimator.ofInt(telecastDescription, "maxLines", 3).setDuration(animDuration).start();
        }

        expandIndicator.setImageResource(R.drawable.expand_arrow);
        expand = false;
    }

    public void showNoScheduleText() {
        noScheduleText.setVisibility(View.VISIBLE);
        noScheduleText.setText(R.string.empty_schedule_masseage);
    }

    public void hideNoScheduleText() {
        noScheduleText.setVisibility(View.GONE);
    }
}
