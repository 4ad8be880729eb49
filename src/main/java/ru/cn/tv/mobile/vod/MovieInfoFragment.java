/*
 * Shows a movie's details from a MovieInfoViewModel. onCreateView inflates the layout, caches the
 * views, wires the listeners and subscribes to the view model, and each delivered value goes
 * through setMovieInfo. setMovieInfo fills every field through setTextOrHide, so empty data
 * collapses its view. The expand flag is shared by showDescription, hideDescription,
 * toggleDescription and onDescriptionLayouted: they switch the description between 3 and 50 lines
 * and swap the indicator icon. The view fields are assigned only in onCreateView, so the public
 * hideDescription and setVodContentProviderName must not run before it.
 */
package ru.cn.tv.mobile.vod;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

import ru.cn.mvvm.view.ViewModels;
import ru.cn.view.TextViewEx;
import ru.onlain.tv.mobile.moe.R;

public class MovieInfoFragment extends Fragment {
    /**
     * True while the description is expanded to 50 lines, false while it is collapsed to 3.
     */
    private boolean expand;
    private View wrapper;
    private LinearLayout movieBottomInfoLayout;
    private TextView movieTitle;
    private TextView movieTags;
    private TextView movieDuration;

    private TextView movieDirector;
    private TextView movieActors;
    private TextViewEx movieDescription;
    private TextView vodContentProvider;
    private ImageView expandIndicator;
    private View expandLine;
 
    private CharSequence makeActorsText(String[] actors) {
        // Returning null makes setTextOrHide hide the actors view.
        if(actors == null || actors.length == 0){
            return null;
        }

        // The label and the names get separate colour spans, and the result is label, space, then
        // names.
        String label = getResources().getString(R.string.actors);
        SpannableString result = new SpannableString(label);
        int color = Color.parseColor("#8A8F97");
        result.setSpan(new ForegroundColorSpan(color), 0, result.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Only the first five names are kept, so seven actors show as five comma-separated names.
        // copyOfRange makes a new array, so the caller's array is untouched.
        if (actors.length > 5) {
            actors = Arrays.copyOfRange(actors, 0, 5);
        }
        String actorsText = TextUtils.join(", ", actors);

        SpannableString actorsSS = new SpannableString(actorsText);
        int actorsColor = Color.parseColor("#313A49");
        actorsSS.setSpan(new ForegroundColorSpan(actorsColor), 0, actorsSS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return TextUtils.concat(result, " ", actorsSS);
    }

    private CharSequence makeDirectorsText(String[] directors) {
        // Null or empty returns null, so the directors view is hidden.
        if(directors == null || directors.length == 0){
            return null;
        }

        String label = getResources().getString(R.string.director);
        SpannableString result = new SpannableString(label);
        int color = Color.parseColor("#8A8F97");
        result.setSpan(new ForegroundColorSpan(color), 0, result.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Only the first director is kept, so the join below yields that single name with no
        // comma.
        if (directors.length > 1) {
            directors = Arrays.copyOfRange(directors, 0, 1);
        }
        String directorsText = TextUtils.join(", ", directors);

        SpannableString directorsSS = new SpannableString(directorsText);
        int directorsColor = Color.parseColor("#313A49");
        directorsSS.setSpan(new ForegroundColorSpan(directorsColor), 0, directorsSS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return TextUtils.concat(result, " ", directorsSS);
    }

    private String makeDurationText(long duration) {
        // Zero returns null so the duration view hides.
        if(duration == 0) {
            return null;
        }
        // The value is treated as seconds and truncated to whole minutes, so 150 gives "2"
        // followed by the minutes label.
        String durationText = Long.toString(duration / 60);
        String labelText = getContext().getResources().getString(R.string.minutes);

        return durationText + " " + labelText;
    }

    private String makeTagsText(MovieInfo info){

        String val = new String();

        // The year comes first when present, followed by at most the first two tags. For year
        // "2010" and tags {"Drama","Comedy","War"} the result is "2010, Drama, Comedy", and with
        // no year it is "Drama, Comedy". tags must be non-null here.
        if (info.year != null && !info.year.isEmpty()) {
            val += info.year;
        }

        for (int i = 0; i < info.tags.length; ++i) {
            if (i >= 2) {
                break;
            }
            // A separator goes in only once something precedes the tag, so the text never starts
            // with a comma.
            if (!val.isEmpty()) {
                val += ", ";
            }
            val += info.tags[i];
        }

        return val;
    }

    /**
     * Called by the description view after layout, it shows the expand indicator and line only
     * when the text has more lines than currently fit.
     */
    private void onDescriptionLayouted(TextView tv) {
        // This is skipped while expanded: with 50 lines most text would fit, and the collapse
        // control would vanish.
        if (expand) {
            return;
        }
        int viz = (tv.getLineCount() > tv.getMaxLines()) ? View.VISIBLE : View.GONE;

        expandIndicator.setVisibility(viz);
        expandLine.setVisibility(viz);
    }

    private void setMovieInfo(MovieInfo info) {
        // A null value hides the whole info block.
        if (info == null) {
            wrapper.setVisibility(View.GONE);
            return;
        }

        setTextOrHide(movieTitle, info.title);
        setTextOrHide(movieTags, makeTagsText(info));

        { // Duration
            setTextOrHide(movieDuration, makeDurationText(info.duration));
        }

        setTextOrHide(movieDescription, info.description);

        { // Bottom section
            wrapper.setVisibility(View.VISIBLE);

            setTextOrHide(movieDirector, makeDirectorsText(info.directors));
            setTextOrHide(movieActors, makeActorsText(info.actors));

            // These checks mirror the null or empty tests in makeDirectorsText and makeActorsText,
            // so the bottom row hides only when both views are hidden.
            boolean containsDirectorInfo = (info.directors != null && info.directors.length != 0);
            boolean containsActorsInfo = (info.actors != null && info.actors.length != 0);

            int viz = (containsDirectorInfo || containsActorsInfo) ? View.VISIBLE : View.GONE;
            movieBottomInfoLayout.setVisibility(viz);
        }
    }

    private void setTextOrHide(TextView view, CharSequence text) {
        // Null or empty text hides the view and leaves its old text in place.
        if (text != null && text.length() != 0) {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    private void showDescription(int animeTime) {
        // Below Jelly Bean the duration is forced to zero, so maxLines is set directly instead of
        // animated.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            animeTime = 0;
        }

        if (animeTime == 0) {
            movieDescription.setMaxLines(50);
        } else {
            // With a single target value, ObjectAnimator starts from the view's current maxLines.
            ObjectAnimator.ofInt(movieDescription, "maxLines", 50).setDuration(animeTime).start();
        }

        expandIndicator.setImageResource(R.drawable.ic_action_up);
        expand = true;
    }

    private void toggleDescription() {
        // Both directions use a 200 ms animation.
        if (expand) {
            hideDescription(200);
        } else {
            showDescription(200);
        }
    }

    /**
     * Public so callers can collapse the description, and passing 0 collapses it at once.
     */
    public void hideDescription(int animeTime) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            animeTime = 0;
        }

        if (animeTime == 0) {
            movieDescription.setMaxLines(3);
        } else {
            ObjectAnimator.ofInt(movieDescription, "maxLines", 3).setDuration(animeTime).start();
        }
        
        expandIndicator.setImageResource(R.drawable.ic_action_down);
        expand = false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vod_info, null);

        wrapper = view.findViewById(R.id.id_movie_info_wrapper);
        // Stays hidden until setMovieInfo receives a non-null value.
        wrapper.setVisibility(View.GONE);
        
        movieTitle = (TextView) view.findViewById(R.id.id_movie_title);
        movieTags = (TextView) view.findViewById(R.id.id_movie_tags);
        
        { // Duration
            movieDuration = (TextView) view.findViewById(R.id.id_duration);
        }

        movieDescription = (TextViewEx) view.findViewById(R.id.id_movie_desc);
        vodContentProvider = (TextView) view.findViewById(R.id.id_vod_content_provider_name);

        { // Extendable about
            expandIndicator = (ImageView) view.findViewById(R.id.id_about_expand_indicator);
            expandLine = view.findViewById(R.id.id_line);
            expand = false;
        }

        // One listener is shared, so tapping the description or the indicator toggles the same
        // state.
        View.OnClickListener onClickListener = v -> toggleDescription();

        { // Bottom section
            movieBottomInfoLayout = (LinearLayout) view.findViewById(R.id.id_movie_bottom_info);
            movieDirector = (TextView) view.findViewById(R.id.id_movie_director);
            movieActors = (TextView) view.findViewById(R.id.id_movie_actors);
        }

        movieDescription.setOnClickListener(onClickListener);
        movieDescription.setOnLayoutListener(this::onDescriptionLayouted);
        expandIndicator.setOnClickListener(onClickListener);
        
        MovieInfoViewModel movieInfoViewModel = ViewModels.get(getActivity(), MovieInfoViewModel.class);

        // Each value the LiveData delivers, including null, is routed to setMovieInfo with the
        // fragment as lifecycle owner.
        movieInfoViewModel.info().observe(this, info -> setMovieInfo(info));

        return view;
    }

    public void setVodContentProviderName(String vodContentProviderName) {
        // A null or empty name hides the provider label.
        setTextOrHide(vodContentProvider, vodContentProviderName);
    }

}
