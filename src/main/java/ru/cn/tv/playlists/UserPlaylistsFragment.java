/*
 * Lists the user's playlists from a cursor supplied by UserPlaylistsViewModel and lets the user
 * add playlists or act on them. onViewCreated shows a progress view and observes the view model.
 * Each emitted cursor reaches setPlaylist, which hides the progress view, swaps the adapter cursor
 * and toggles the empty text, or shows a toast when the cursor is null. Tapping a row opens
 * UserPlaylistActionDialog with that row's id, title and location. The options-menu item with id 2
 * opens UserPlaylistAddEditDialog in new mode.
 */
package ru.cn.tv.playlists;

import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import ru.cn.mvvm.view.ViewModels;
import ru.onlain.tv.mobile.moe.R;

public class UserPlaylistsFragment extends Fragment {
    private UserPlaylistsViewModel viewModel;

    private ListView list;
    private View emptyTextView;
    private UserPlaylistsAdapter adapter;
    private View progressView;

    /**
     * Receives each value emitted by the view model; a null cursor is treated as a load failure,
     * so only a toast is shown and the adapter keeps its current cursor.
     */
    private void setPlaylist(Cursor cursor) {
        progressView.setVisibility(View.GONE);

        if (cursor == null) {
            Toast.makeText(getContext(), R.string.string_7f0f00e0, Toast.LENGTH_LONG).show();
            return;
        }

        adapter.changeCursor(cursor);

        // emptyTextView is toggled here by hand, separately from the empty view the ListView
        // manages itself.
        if (cursor.getCount() < 1) {
            emptyTextView.setVisibility(View.VISIBLE);
        } else {
            emptyTextView.setVisibility(View.GONE);
        }
    }

    AdapterView.OnItemClickListener mListItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The title and location are read from the cursor the adapter returns for this
            // position, and the id supplied by the ListView becomes the playlistId argument.
            Cursor selectedPlaylist = (Cursor) adapter.getItem(position);

            UserPlaylistActionDialog.newInstance(
                    id,
                    selectedPlaylist.getString(selectedPlaylist.getColumnIndex("title")),
                    selectedPlaylist.getString(selectedPlaylist.getColumnIndex("location"))
            ).show(getChildFragmentManager(), "playlistAction");
        }
    };

    private Drawable tintedPlusIcon() {
        Drawable icon = ContextCompat.getDrawable(requireContext(), R.drawable.drawable_7f080330);
        int color = ContextCompat.getColor(requireContext(), R.color.color_7f06002f);
        // mutate keeps the color filter from reaching other users of the same drawable resource.
        Drawable mutableIcon = icon.mutate();
        mutableIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        return mutableIcon;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // Created without a cursor; setPlaylist supplies one once the view model emits.
        adapter = new UserPlaylistsAdapter(getActivity(), R.layout.layout_7f0c00d3, null);

        viewModel = ViewModels.get(this, UserPlaylistsViewModel.class);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Item id 2 is the id onOptionsItemSelected checks to open the add dialog.
        menu.add(Menu.NONE, 2, Menu.NONE, R.string.string_7f0f020c)
                .setIcon(tintedPlusIcon())
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_7f0c00d2, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 2) {
            UserPlaylistAddEditDialog.newInstance().show(getChildFragmentManager(), "addPlaylist");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        emptyTextView = view.findViewById(R.id.id_7f09027c);
        progressView = view.findViewById(R.id.id_7f0901f2);
        View emptyView = view.findViewById(R.id.id_7f0900c1);

        list = (ListView)view.findViewById(android.R.id.list);
        // The ListView shows emptyView itself whenever the adapter is empty.
        list.setEmptyView(emptyView);
        list.setOnItemClickListener(mListItemClickListener);
        list.setAdapter(adapter);

        // The progress view stays visible until the first emission reaches setPlaylist.
        progressView.setVisibility(View.VISIBLE);
        emptyTextView.setVisibility(View.GONE);

        // Observed with the view as owner, so each new view receives the latest playlists.
        viewModel.userPlaylists().observe(getViewLifecycleOwner(), this::setPlaylist);
    }
}
