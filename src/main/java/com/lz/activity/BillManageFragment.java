/*
 * Shows the bill-management screen. onCreateView inflates the layout once and keeps it in
 * rootView, and initViews wires the three clickable views to this fragment. onClick then either
 * opens the host IndexActivity's left reside menu or starts the bill record or section record
 * activity.
 */
package com.lz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belleno.view.ResideMenu;
import com.lz.lzseller.R;

/**
 * 结算管理Fragment
 */
public class BillManageFragment extends Fragment implements View.OnClickListener {

    /**
     * Kept across onCreateView calls, so the inflated views and their listeners are built only
     * once per fragment instance.
     */
    private View rootView;
    private IndexActivity indexActivity;
    private ImageView slideSlipImage;
    private TextView recordText, sectionText;
    private Intent intent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a later call the cached view still belongs to its old container, and a view with a
        // parent cannot be added to another. The else branch detaches it before returning it.
        if (rootView == null) {
            // The host must be an IndexActivity, or this cast throws ClassCastException.
            indexActivity = (IndexActivity) getActivity();
            rootView = inflater.inflate(R.layout.lz_bill_manage, container, false);
            initViews();
        } else {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    private void initViews() {
        slideSlipImage = (ImageView) rootView.findViewById(R.id.left_slide_slip);
        slideSlipImage.setOnClickListener(this);
        
        recordText = (TextView) rootView.findViewById(R.id.bill_record_tv);
        recordText.setOnClickListener(this);
        
        sectionText = (TextView) rootView.findViewById(R.id.bill_section_tv);
        sectionText.setOnClickListener(this);
        
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.left_slide_slip:
                indexActivity.getResideMenu().openMenu(ResideMenu.DIRECTION_LEFT);
                break;
            case R.id.bill_record_tv:
            	// The intent is stored in a field but rebuilt on every click, so it only ever
            	// holds the last target.
            	intent = new Intent(indexActivity, BillRecordActivity.class);
            	indexActivity.startActivity(intent);
            	break;
            case R.id.bill_section_tv:
            	intent = new Intent(indexActivity, SectionRecordActivity.class);
            	indexActivity.startActivity(intent);
            	
            	break;
        }
    	

    }
}
