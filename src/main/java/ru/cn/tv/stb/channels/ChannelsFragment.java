/*
 * Shows the channel list for the current view mode and keeps the current channel selected in it.
 * ChannelsViewModel sends cursors through LiveData to setChannels, which unwraps them into a
 * ChannelsAdapter, reselects the remembered channel and toggles the progress, error and
 * empty-favourites views. Key navigation and channel switching move the selection and wrap around
 * the ends of the list; switching also skips denied channels. Clicks go to a
 * ChannelsFragmentListener along with the row's channel, access, contractor and purchase data.
 */
package ru.cn.tv.stb.channels;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ru.cn.api.provider.cursor.ChannelCursor;
import ru.cn.domain.KidsObject;
import ru.cn.mvvm.view.ViewModels;
import ru.cn.view.CustomListFragment;
import ru.onlain.tv.mobile.moe.R;

public class ChannelsFragment extends CustomListFragment {

    private int viewMode = 0;
    /**
     * This is the id of the channel to keep selected, and 0 means none. It outlives cursor
     * replacement so that setChannels can select it again.
     */
    private long currentChannelCnId = 0;
    /**
     * Only clicks update this value; key navigation and channel switching leave it unchanged.
     */
    private int clickedPosition;
    private ChannelsFragmentListener channelFragmentListener = null;
    private ChannelsViewModel viewModel;
    private TextView emptyFavouriteText;
    private ChannelsAdapter adapter;
    private View listErrorLayout;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ChannelsAdapter(getActivity());
        viewModel = ViewModels.get(this, ChannelsViewModel.class);
        // LiveData delivers values only while the fragment is started, which comes after
        // onViewCreated has assigned the views that setChannels uses.
        viewModel.channels().observe(this, this::setChannels);
        viewModel.setMode(KidsObject.getAgeFilterIsNeed(getContext()), viewMode);
    }

    public void setViewMode(int mode) {
        if (mode == viewMode) {
            return;
        }

        viewMode = mode;

        // Before the view exists the views touched here are skipped; they are set in
        // onViewCreated.
        if (isAdded()) {
            if (getView() != null) {
                listErrorLayout.setVisibility(View.GONE);
                emptyFavouriteText.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
            // The list is cleared at once so that rows from the old mode aren't shown while the
            // new mode loads.
            adapter.changeCursor(null);
            viewModel.setMode(KidsObject.getAgeFilterIsNeed(getContext()), mode);
        }
    }

    private long channelIdAtPosition(int position) {
        // A negative position means there is no row, and it maps to channel id 0.
        return position < 0 ? 0 : ((ChannelCursor) getListView().getItemAtPosition(position)).getChannelId();
    }

    /**
     * When a match is found the cursor is left on the matching row, otherwise it ends past the
     * last row. The switch methods below continue from that position.
     */
    private boolean moveToCurrentChannel(ChannelCursor cursor, long channelCnId) {
        boolean findCurrent = false;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            if (channelCnId == cursor.getChannelId()) {
                findCurrent = true;
                break;
            }
            cursor.moveToNext();
        }
        return findCurrent;
    }

    private void setChannels(Cursor cursor) {
        progressBar.setVisibility(View.GONE);
        listErrorLayout.setVisibility(cursor == null ? View.VISIBLE : View.GONE);

        if (cursor != null) {
            // The LiveData cursor is a CursorWrapper around a ChannelCursor. The adapter is given
            // the inner cursor because its bindView casts to ChannelCursor.
            ChannelCursor wrappedCursor = (ChannelCursor) ((CursorWrapper) cursor).getWrappedCursor();
            adapter.changeCursor(wrappedCursor);

            // The remembered channel is selected again whenever new data arrives.
            if (currentChannelCnId > 0) {
                setCurrentChannel(currentChannelCnId);
            }

            // view mode 1 shows favourite channels
            emptyFavouriteText.setVisibility(
                    viewMode == 1
                            && adapter.getCount() == 0
                            ? View.VISIBLE
                            : View.GONE
            );
        } else {
            adapter.changeCursor(null);
        }
    }

    public int getClickedPosition() {
        return clickedPosition;
    }

    public long getCurrentChannel() {
        return currentChannelCnId;
    }

    @Override
    protected int getItemHeight() {
        return 64;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.channels_list_fragment, null);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        clickedPosition = position;
        ChannelCursor cursor = (ChannelCursor) l.getItemAtPosition(position);
        long channelCnId = cursor.getChannelId();
        boolean denied = cursor.getIsDenied();
        long contId = cursor.getContractorId();
        boolean allowPurchase = cursor.allowPurchase();

        // After a click no row is left checked in the list.
        getListView().setItemChecked(position, false);

        if (channelFragmentListener != null) {
            channelFragmentListener.onChannelSelected(channelCnId, denied, contId, allowPurchase);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.retryButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar.setVisibility(View.VISIBLE);
                listErrorLayout.setVisibility(View.GONE);
                viewModel.setMode(KidsObject.getAgeFilterIsNeed(getContext()), viewMode);
            }
        });

        listErrorLayout = view.findViewById(R.id.list_error_layout);
        progressBar = (ProgressBar) view.findViewById(R.id.proggressBar);
        emptyFavouriteText = (TextView) view.findViewById(R.id.empty_favourite_text);

        setListAdapter(adapter);

        // The progress bar shows only when no error is shown and the adapter has no rows, as on
        // first creation before any cursor has arrived.
        boolean needProgressBar = !listErrorLayout.isShown() && adapter.getCount() == 0;
        progressBar.setVisibility(needProgressBar ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean selectNext() {
        // When the base class reports no move, the selection wraps to the first row; an empty list
        // gives -1 and so channel id 0. The method always returns true, so the key counts as
        // handled.
        int position = super.selectNext() ? getListView().getSelectedItemPosition() : (adapter.getCount() > 0 ? 0 : -1);
        setCurrentChannel(channelIdAtPosition(position));
        return true;
    }

    @Override
    public boolean selectPrev() {
        // When the base class reports no move, the selection wraps to the last row; an empty list
        // gives -1 and so channel id 0.
        int position = super.selectPrev() ? getListView().getSelectedItemPosition() : (adapter.getCount() > 0 ? getListView().getCount() - 1 : -1);
        setCurrentChannel(channelIdAtPosition(position));
        return true;
    }

    /**
     * The id is stored even when the list is empty, so the next setChannels selects it once rows
     * arrive. The matching row is found by a linear scan of the cursor.
     */
    public void setCurrentChannel(long currentChannelCnId) {
        this.currentChannelCnId = currentChannelCnId;
        if (adapter.getCount() > 0) {
            ChannelCursor cursor = (ChannelCursor) adapter.getCursor();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                if (this.currentChannelCnId == cursor.getChannelId()) {
                    selectPosition(cursor.getPosition());
                    break;
                }
                cursor.moveToNext();
            }
        }
    }

    public void setListener(ChannelsFragmentListener listener) {
        channelFragmentListener = listener;
    }

    /**
     * Returns the number of the next channel after channelCnId that isn't denied, wrapping to the
     * start of the list. It returns -1 if the list is empty, the channel isn't found, or no other
     * allowed channel exists. For rows A (1), B (2, denied) and C (3): from A it skips B and
     * returns 3, and from C it wraps to A and returns 1.
     */
    public int switchToNextChannel(long channelCnId) {
        int newNumber = -1;

        if (adapter.isEmpty()) {
            return newNumber;
        }

        ChannelCursor cursor = (ChannelCursor) adapter.getCursor();

        if (!moveToCurrentChannel(cursor, channelCnId)) {
            return newNumber;
        }

        //check channels below this
        while (cursor.moveToNext()) {
            if (!cursor.getIsDenied()) {
                newNumber = cursor.getNumber();
                channelCnId = cursor.getChannelId();
                setCurrentChannel(channelCnId);
                return newNumber;
            }
        }

        //check channels from start to this
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            channelCnId = cursor.getChannelId();
            // The wrap-around scan stops at the row of the stored currentChannelCnId field, not at
            // the argument. If that id isn't in the list, the scan runs to the end.
            if (channelCnId == currentChannelCnId) {
                //return if it cursor hit current channel position
                break;
            }

            if (!cursor.getIsDenied()) {
                newNumber = cursor.getNumber();
                setCurrentChannel(channelCnId);
                return newNumber;
            }
            cursor.moveToNext();
        }

        return newNumber;
    }

    /**
     * Mirrors switchToNextChannel going backwards: it looks above the channel first, then wraps
     * from the end of the list and returns -1 in the same cases.
     */
    public int switchToPrevChannel(long channelCnId) {
        int newNumber = -1;

        if (adapter.isEmpty()) {
            return newNumber;
        }

        ChannelCursor cursor = (ChannelCursor) adapter.getCursor();

        if (!moveToCurrentChannel(cursor, channelCnId)) {
            return newNumber;
        }

        //check channels above this
        while (cursor.moveToPrevious()) {
            if (!cursor.getIsDenied()) {
                newNumber = cursor.getNumber();
                channelCnId = cursor.getChannelId();
                setCurrentChannel(channelCnId);
                return newNumber;
            }
        }

        //check from end to this
        cursor.moveToLast();
        while (!cursor.isBeforeFirst()) {
            channelCnId = cursor.getChannelId();
            // As in switchToNextChannel, the scan stops at the stored currentChannelCnId field
            // rather than at the argument.
            if (channelCnId == currentChannelCnId) {
                break;
            }

            if (!cursor.getIsDenied()) {
                newNumber = cursor.getNumber();
                setCurrentChannel(channelCnId);
                return newNumber;
            }
            cursor.moveToPrevious();
        }

        return newNumber;
    }

    public interface ChannelsFragmentListener {
        /**
         * cnId receives the row's getContractorId value and allowBuy receives its allowPurchase
         * value.
         */
        void onChannelSelected(long channelCnId, boolean denied, long cnId, boolean allowBuy);
    }
}
