/*
 * Shows a single informing message with a title, description and image, filled from the view
 * model's LiveData. The view model is obtained in onCreate and the three views are looked up in
 * onViewCreated. setContractor forwards a contractor id so the view model can build a new message,
 * which then arrives in setInforming.
 */
package ru.cn.tv.stb.informing;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ru.cn.mvvm.view.ViewModels;
import ru.onlain.tv.mobile.moe.R;

public class InformingFragment extends Fragment {

    private TextView titleView;
    private TextView descriptionView;
    private ImageView imageView;

    private InformingViewModel viewModel;

    /**
     * Called by the LiveData observer and writes into the views found in onViewCreated; imageId is
     * used as a drawable resource id.
     */
    private void setInforming(Informing informing) {
        titleView.setText(informing.title);
        descriptionView.setText(informing.description);
        imageView.setImageResource(informing.imageId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = ViewModels.get(this, InformingViewModel.class);
        viewModel.informings().observe(this, this::setInforming);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_7f0c00aa, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = (TextView) view.findViewById(R.id.id_7f090124);
        descriptionView = (TextView) view.findViewById(R.id.id_7f090122);
        imageView = (ImageView) view.findViewById(R.id.id_7f090123);
    }

    /**
     * Must be called after onCreate, because viewModel is assigned there.
     */
    public void setContractor(long contractorId) {
        viewModel.setContractor(contractorId);
    }
}
