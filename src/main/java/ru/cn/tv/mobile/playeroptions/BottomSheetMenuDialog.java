/*
 * A bottom sheet that lists menu items and reports the tapped position to an
 * OnItemSelectedListener. It is built through the newInstance factories, either from plain strings
 * with a preselected index or from OptionType values mapped to fixed icons and titles. Items and
 * listener live in fields, not in the arguments bundle. When shown, and again after a
 * configuration change, the sheet is forced fully expanded at its content's height, so it opens
 * without a collapsed stage.
 */
package ru.cn.tv.mobile.playeroptions;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.annimon.stream.Stream;

import java.util.List;

import ru.onlain.tv.mobile.moe.R;

public class BottomSheetMenuDialog extends BottomSheetDialogFragment implements BottomSheetAdapter.OnItemClickListener {

    /**
     * -1 means no selection, and the adapter then shows no marker.
     */
    private int selectedIndex = -1;

    public enum OptionType {
        QUALITY_TYPE,
        AUDIO_TYPE,
        SUBTITLE_TYPE,
        COMPLAIN_TYPE,
        UNKNOWN_TYPE
    }

    public interface OnItemSelectedListener {
        void onItemSelectedClicked(int itemId);
    }

    private List<BottomSheetItem> menuItems;
    private OnItemSelectedListener onItemSelectedListener;

    public static BottomSheetMenuDialog newInstance(int selectedIndex, List<String> items) {
        // Image resource 0 makes text rows, which show the selection marker at selectedIndex.
        List<BottomSheetItem> menuItems = Stream.of(items).map(item -> new BottomSheetItem(0, item)).toList();
        BottomSheetMenuDialog dialog = BottomSheetMenuDialog.newInstance(menuItems);
        dialog.selectedIndex = selectedIndex;
        return dialog;
    }

    public static BottomSheetMenuDialog newInstance(final Context context, final OptionType... options) {

        // The order of options sets the positions later passed to onItemSelectedClicked, so
        // callers map clicks by that order.
        List<BottomSheetItem> menuItems = Stream.of(options).map(option -> {
            switch (option){
                case QUALITY_TYPE:
                    String quality_title = context.getString(R.string.string_7f0f018a);
                    return new BottomSheetItem(R.drawable.drawable_7f08033f, quality_title);
                case AUDIO_TYPE:
                    String audio_title = context.getString(R.string.string_7f0f0187);
                    return new BottomSheetItem(R.drawable.drawable_7f080333, audio_title);
                case SUBTITLE_TYPE:
                    String subtitles_title = context.getString(R.string.string_7f0f018c);
                    return new BottomSheetItem(R.drawable.drawable_7f080340, subtitles_title);
                case COMPLAIN_TYPE:
                    String complain_title = context.getString(R.string.string_7f0f0188);
                    return new BottomSheetItem(R.drawable.drawable_7f080335, complain_title);
                default:
                    return null;
            }
        }).toList();

        // The selection stays -1, so icon rows show no marker.
        return BottomSheetMenuDialog.newInstance(menuItems);
    }

    private static BottomSheetMenuDialog newInstance(List<BottomSheetItem> items) {

        // The bundle is empty and the items live only in the field, so they do not survive
        // recreation.
        Bundle arguments = new Bundle();
        BottomSheetMenuDialog dialog = new BottomSheetMenuDialog();
        dialog.setArguments(arguments);
        dialog.menuItems = items;

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog the system recreates has neither items nor listener, so it closes unshown.
        if (menuItems == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // The window is widened to full size before the sheet is expanded again for the new
            // configuration.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            expandDialog();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Expansion waits until the dialog is shown, when the sheet container and the content
        // height exist.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                expandDialog();
            }
        });
        return dialog;
    }

    private void expandDialog() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            FrameLayout bottomSheet = (FrameLayout) dialog.findViewById(R.id.design_bottom_sheet);
            View view = getView();
            if (bottomSheet != null && view != null) {
                // Minimum and peek height both equal the content height, and with collapsing
                // skipped and hiding off, the sheet stays fully expanded until it is dismissed.
                bottomSheet.setMinimumHeight(view.getHeight());
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                behavior.setPeekHeight(view.getHeight());
                behavior.setSkipCollapsed(true);
                behavior.setHideable(false);
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Matches the dismissal in onCreate for a recreated instance.
        if (menuItems == null) {
            return null;
        }
        final View view = inflater.inflate(R.layout.layout_7f0c00e6, container, false);
        getArguments();

        final BottomSheetAdapter adapter = new BottomSheetAdapter(menuItems, this);
        // Passed on as given, and -1 leaves the adapter without a selection.
        adapter.setSelection(selectedIndex);

        RecyclerView optionList = (RecyclerView) view.findViewById(R.id.id_7f090050);
        optionList.setLayoutManager(new LinearLayoutManager(getContext()));
        optionList.setAdapter(adapter);

        return view;
    }

    @Override
    public void onItemClick(int item) {
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelectedClicked(item);
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }
}
