/*
 * Builds the category list as an in-memory MatrixCursor whose rows depend on CategoriesInfo from
 * CategoryViewModel and on the folded flag, and rebuilds it whenever either changes. Each row has
 * an item_type (0 for headers, 1 for items when expanded, 2 when folded) and a type column holding
 * a CurrentCategory.Type name, null for headers. current remembers the checked category across
 * rebuilds.
 */
package ru.cn.tv.stb.categories;

import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import ru.cn.domain.Preferences;
import ru.cn.domain.tv.CurrentCategory;
import ru.cn.mvvm.view.ViewModels;
import ru.onlain.tv.mobile.moe.R;

/**
 * The set-top screen's category column. Expanded it lists the categories under group headers;
 * folded it keeps only the category rows in their narrow layout. Moving through the rows selects a
 * category (debounced by CurrentCategory), a click sets it at once.
 */
public class CategoryFragment extends ListFragment {

    public interface CategoryFragmentListener {
        void itemClicked();
    }

    /**
     * Column order must match the Object[] rows added in group and item.
     */
    private static final String[] COLUMNS = {"_id", "item_type", "title", "image_resource", "type"};

    private CategoryViewModel viewModel;
    private CategoryAdapter adapter;
    private CategoryFragmentListener listener;
    private CategoriesInfo info = new CategoriesInfo();
    /**
     * Kept so each rebuild can check the same category again.
     */
    private CurrentCategory.Type current = CurrentCategory.Type.all;
    private boolean folded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModels.get(this, CategoryViewModel.class);
        // A failed load (null) keeps the categories offered by default.
        viewModel.categories().observe(this, categories -> {
            info = categories != null ? categories : new CategoriesInfo();
            categoryReload(current);
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.stb_categories, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If categories arrived before the view existed, categoryReload only stored info, so this
        // first build already uses it.
        adapter = new CategoryAdapter(getContext(), categories(), R.layout.stb_category_item,
                R.layout.stb_category_group, R.layout.stb_category_folded);
        setListAdapter(adapter);
        getListView().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Header rows have no type and do not change the category.
                CurrentCategory.Type type = typeAt(position);
                if (type != null) {
                    viewModel.selectCategory(type);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // A click on a header sets nothing but still notifies the listener.
        CurrentCategory.Type type = typeAt(position);
        if (type != null) {
            viewModel.setCategory(type);
        }
        if (listener != null) {
            listener.itemClicked();
        }
    }

    public void setListener(CategoryFragmentListener listener) {
        this.listener = listener;
    }

    public void setSelection(CurrentCategory.Type type) {
        // Searched by type because positions shift with headers and optional rows; e.g. all is at
        // position 1 when expanded (after the header) and 0 when folded.
        for (int position = 0; position < adapter.getCount(); position++) {
            if (type == typeAt(position)) {
                getListView().setItemChecked(position, true);
                getListView().setSelection(position);
                // A type with no row, such as hd when info lacks it, leaves the previous check in
                // place.
                return;
            }
        }
    }

    public boolean isFolded() {
        return folded;
    }

    public void expand() {
        folded = false;
        categoryReload(current);
    }

    public void fold() {
        folded = true;
        categoryReload(current);
    }

    /** Rebuilds the rows for the present fold state and checks the given category. */
    public void categoryReload(CurrentCategory.Type type) {
        current = type != null ? type : CurrentCategory.Type.all;
        // Before onViewCreated there is no adapter, so only current is kept for later rebuilds.
        if (adapter == null) {
            return;
        }
        adapter.changeCursor(categories());
        setSelection(current);
    }

    public boolean hasPrivateOffice() {
        return info.hasPrivateOffice;
    }

    public long getContractorId() {
        return info.contractorId;
    }

    private CurrentCategory.Type typeAt(int position) {
        MatrixCursor cursor = (MatrixCursor) adapter.getItem(position);
        // Header rows store null in type.
        String type = cursor == null ? null : cursor.getString(cursor.getColumnIndex("type"));
        // Only names written by item reach valueOf, so it always finds a Type constant.
        return type != null ? CurrentCategory.Type.valueOf(type) : null;
    }

    private MatrixCursor categories() {
        // Rows are added in display order: channel categories, then services.
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        group(cursor, R.string.stb_category_group_channels);
        item(cursor, CurrentCategory.Type.all, R.string.stb_category_all);
        item(cursor, CurrentCategory.Type.fav, R.string.stb_category_fav);
        if (info.hasHDChannels) {
            item(cursor, CurrentCategory.Type.hd, R.string.stb_category_hd);
        }
        if (info.hasCameras) {
            item(cursor, CurrentCategory.Type.intersections, R.string.stb_category_intersections);
        }
        // The settings can hide the adult category.
        if (info.hasPorno && !Preferences.getBoolean(getContext(), "porno_disabled")) {
            item(cursor, CurrentCategory.Type.porno, R.string.string_7f0f0168);
        }
        // collection and setting are offered in every state, whatever info says.
        item(cursor, CurrentCategory.Type.collection, R.string.stb_category_collection);
        group(cursor, R.string.stb_category_group_services);
        if (info.hasPrivateOffice) {
            item(cursor, CurrentCategory.Type.billing, R.string.stb_category_billing);
        }
        item(cursor, CurrentCategory.Type.setting, R.string.stb_category_setting);
        return cursor;
    }

    private void group(MatrixCursor cursor, int title) {
        if (!folded) {
            // Headers exist only when expanded; _id is the row count at insertion, e.g. the first
            // header gets 0.
            cursor.addRow(new Object[]{cursor.getCount(), 0, getString(title), 0, null});
        }
    }

    private void item(MatrixCursor cursor, CurrentCategory.Type type, int title) {
        // Folded rows take item_type 2 instead of 1; image_resource is always 0.
        cursor.addRow(new Object[]{cursor.getCount(), folded ? 2 : 1, getString(title), 0, type.name()});
    }
}
